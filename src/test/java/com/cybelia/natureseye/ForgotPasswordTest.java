/*
 * Walks the sign-in screen's reset flow. The forgot-password button swaps in the reset form, and
 * an address without an @ is refused at once by a toast. A valid address creates one
 * password_resets record and shows the sent message. The back button then restores the sign-in
 * form.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The "forgot password" button, the reset request and the way back to sign-in. */
public class ForgotPasswordTest extends WithServer {

    @Test
    public void forgotPasswordRequestsResetAndGoesBack() throws Exception {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.findViewById(R.id.forgotPasswordButton).performClick();
        waitFor("the reset form", () -> shown(activity) instanceof ForgotPasswordFragment);

        EditText email = activity.findViewById(R.id.resetEmailField);
        // Nothing may reach the server for this address; the later count of exactly one record
        // depends on it.
        email.setText("dana.example.com");
        activity.findViewById(R.id.resetPasswordButton).performClick();
        assertEquals(activity.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());

        email.setText("dana@example.com");
        activity.findViewById(R.id.resetPasswordButton).performClick();
        TextView message = activity.findViewById(R.id.resetPasswordMessage);
        String sent = activity.getString(R.string.reset_password_mail_sent);
        waitFor("the answer", () -> sent.equals(message.getText().toString()) && message.isShown());
        assertEquals(1, server.collection("password_resets").size());
        assertEquals("dana@example.com", server.collection("password_resets").get(0).getAsJsonObject().get("email").getAsString());

        activity.findViewById(R.id.backToSignInButton).performClick();
        waitFor("the sign-in form", () -> shown(activity) instanceof SignInFragment);
        assertTrue(activity.findViewById(R.id.logInButton).isShown());
    }

    /**
     * Returns the form currently in SignInActivity's fragment_container, since the flow swaps its
     * forms there.
     */
    private static Object shown(SignInActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
