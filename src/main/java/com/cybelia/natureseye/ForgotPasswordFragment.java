/*
 * Shows a one-field form, checks the email on the phone and, if it passes, sends a password reset
 * request to the server over OkHttp. The click handler validates the field. requestPasswordReset
 * builds the JSON body, turns the button off and enqueues the call. Both OkHttp callbacks end in
 * showResult, which moves to the UI thread, turns the button back on and shows the outcome.
 * Because the button is off between a request and its result, a user cannot start a second reset
 * while one is running.
 */
package com.cybelia.natureseye;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.helpers.Validator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks for the user's email and requests a password reset mail for it from the server. The back
 * button in its layout calls SignInActivity.signInButton to return to sign-in.
 */
public class ForgotPasswordFragment extends Fragment {

    private EditText mEmailField;
    private Button mResetPasswordButton;
    private TextView mResetPasswordMessage;

    private final Validator validator = new Validator();

    /**
     * One client per fragment instance; each reset request is enqueued on it and answered
     * asynchronously.
     */
    private final OkHttpClient client = new OkHttpClient();

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // The views are looked up once here, and the network callbacks reach them only through
        // showResult on the UI thread.
        mEmailField = view.findViewById(R.id.resetEmailField);
        mResetPasswordButton = view.findViewById(R.id.resetPasswordButton);
        mResetPasswordMessage = view.findViewById(R.id.resetPasswordMessage);

        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid email shows a toast and sends nothing.
                if (validateForgotPasswordForm(mEmailField)) {
                    requestPasswordReset(mEmailField.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * POSTs {"email": ...} to api_base_url + /v2/password/reset/. The button is off while the
     * request runs. A 200 answer shows that the mail was sent; any other answer, or no answer,
     * shows that the request failed.
     */
    private void requestPasswordReset(String email) {
        // JSONObject escapes quotes and other special characters in the typed email, so any text
        // the validator accepts gives a valid body.
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
            // A JSON failure is only recorded; nothing is sent, and the button is still on because
            // it has not been turned off yet.
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        // The button is turned off before enqueueing so a second tap is ignored until showResult
        // turns it back on; the old message is hidden so it cannot be read as the new outcome.
        mResetPasswordButton.setEnabled(false);
        mResetPasswordMessage.setVisibility(View.GONE);

        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(getString(R.string.api_base_url) + "/v2/password/reset/")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                showResult(false);
            }

            // OkHttp calls this on a background thread; showResult moves to the UI thread.
            @Override
            public void onResponse(Call call, Response response) {
                // Only exactly 200 counts as sent; 204, any 4xx and any 5xx all show the failure
                // message, and the body is never read.
                boolean sent = response.code() == 200;
                // Closing the response releases its connection; it is not needed afterwards
                // because the status code alone decides.
                response.close();
                showResult(sent);
            }
        });
    }

    /**
     * Shows the outcome under the button and as a toast, and turns the button back on. Nothing is
     * shown once the fragment has left its activity.
     */
    private void showResult(final boolean sent) {
        // The answer can arrive after the fragment has left its activity; without this check
        // getActivity() would be null and runOnUiThread would throw.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the fragment can detach between posting
                // and running, and getString needs an attached context.
                if (getContext() == null) {
                    return;
                }
                String message = getString(sent ? R.string.reset_password_mail_sent : R.string.reset_password_failed);
                mResetPasswordButton.setEnabled(true);
                mResetPasswordMessage.setText(message);
                mResetPasswordMessage.setVisibility(View.VISIBLE);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only if the email passes the Validator; otherwise a toast asks to check it.
     */
    private boolean validateForgotPasswordForm(EditText email) {
        // A null field also fails here, because the Validator returns false for null.
        if (!validator.validateEmailField(email)) {
            try {
                Toast.makeText(getContext(), getString(R.string.check_email), Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return false;
        }
        return true;
    }
}
