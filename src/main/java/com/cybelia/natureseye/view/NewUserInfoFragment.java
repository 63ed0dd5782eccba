/*
 * onCreateView binds the three fields, gives fillFields to withCurrentUser and sets up the save
 * handler. On a tap, the handler needs a current user and a passing validateNewUserInfoForm. It
 * then copies the trimmed values into that user and calls saveUserInfo. saveUserInfo sends the
 * update on the io scheduler. On success it stores the server's user in currentUser and calls
 * showCameras, which swaps in a CamerasFragment holding that user. On failure it turns the button
 * back on and shows a toast, so the screen is left only through a successful save.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.helpers.Validator;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shown instead of the camera list while the signed-in user's profile lacks a first name, last
 * name or email. Saving the three fields updates the user on the server and then shows the
 * cameras.
 */
public class NewUserInfoFragment extends BottomBarFragment {

    private static final String TAG = "NewUserInfoFragment";

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    EditText mFirstName;
    EditText mLastName;
    EditText mEmailAddress;
    Button mSaveButton;

    /**
     * Used only for the email field; the names are checked for emptiness in
     * validateNewUserInfoForm.
     */
    private final Validator validator = new Validator();
    private APIService mAPIService;

    public NewUserInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_user_info, container, false);
        mAPIService = ApiUtils.getAPIService();

        // MainActivity hides its progress bar only when it shows the camera list, so this screen
        // hides it.
        getActivity().findViewById(R.id.mainProgressBar).setVisibility(View.GONE);

        mFirstName = view.findViewById(R.id.firstName);
        mLastName = view.findViewById(R.id.lastName);
        mEmailAddress = view.findViewById(R.id.emailAddress);
        mSaveButton = view.findViewById(R.id.save_new_user_info);

        // The fields are filled once the user is there.
        withCurrentUser(this::fillFields);

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent before the user is known.
                if (getCurrentUser() != null && validateNewUserInfoForm()) {
                    // Edits the shared current user object in place; on success it is replaced
                    // by the server's copy.
                    User user = getCurrentUser();
                    // Values are trimmed in the same way validateNewUserInfoForm trims them, so a
                    // name that is all spaces never gets this far.
                    user.setFirstName(mFirstName.getText().toString().trim());
                    user.setLastName(mLastName.getText().toString().trim());
                    user.setEmail(mEmailAddress.getText().toString().trim());
                    saveUserInfo(user);
                }
            }
        });

        return view;
    }

    /**
     * Fills in whatever the profile already has, so only the missing parts need typing.
     */
    private void fillFields() {
        // Its only caller is the withCurrentUser call in onCreateView, and it reads getCurrentUser
        // without a null check. A profile part that is null leaves its field as inflated.
        User user = getCurrentUser();
        if (user.getFirstName() != null) {
            mFirstName.setText(user.getFirstName());
        }
        if (user.getLastName() != null) {
            mLastName.setText(user.getLastName());
        }
        if (user.getEmail() != null) {
            mEmailAddress.setText(user.getEmail());
        }
    }

    /**
     * Returns true only if both names are filled in and the email passes the Validator. At most
     * one toast appears, for the first field that fails.
     */
    private boolean validateNewUserInfoForm() {
        // The names are checked before the email. For example, an empty last name together with a
        // bad email gives only the names toast.
        if (mFirstName.getText().toString().trim().isEmpty()
                || mLastName.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.new_user_info_check_names), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!validator.validateEmailField(mEmailAddress)) {
            Toast.makeText(getContext(), getString(R.string.check_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the user under the current user's id. On success the returned user becomes the
     * current one and the camera list replaces this screen. The save button is off while the
     * request runs.
     */
    private void saveUserInfo(User user) {
        // Only onError turns the button back on, because success leaves this screen.
        mSaveButton.setEnabled(false);
        // The id is taken from the current user, which is the same object the click handler edited
        // and passed as user.
        mAPIService.updateUser(getCurrentUser().getId(), user).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Update new user info completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mSaveButton.setEnabled(true);
                        // Once detached, getContext is null and getString could not be used, so
                        // the toast is skipped. The button is still re-enabled.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getString(R.string.new_user_info_save_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(User mUser) {
                        // Assigns the inherited currentUser field, replacing the locally edited
                        // object before showCameras hands it on.
                        currentUser = mUser;
                        showCameras();
                    }
                });
    }

    /**
     * Replaces this screen with the camera list, built as MainActivity builds its Cameras tab.
     */
    private void showCameras() {
        // A response that arrives after detach still updates currentUser but does not navigate.
        if (getActivity() == null) {
            return;
        }
        BottomBarFragment fragment = new CamerasFragment();
        fragment.setCurrentUser(currentUser);
        Bundle args = new Bundle();
        // The title is fixed text here, not a string resource.
        args.putString(ARG_TITLE, "Cameras");
        fragment.setArguments(args);
        // The transaction goes through the activity's fragment manager with the tag
        // tag_frag_cameras and no back-stack entry.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, fragment, "tag_frag_cameras").commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Throwing here makes a host of the wrong type fail as soon as the fragment is
            // attached, not later.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
