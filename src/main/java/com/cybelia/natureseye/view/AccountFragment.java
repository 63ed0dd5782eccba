/*
 * Shows and edits the signed-in user's account. The form has first name, last name, email, a
 * notifications switch and a surveys switch, plus buttons for the support chat and for the
 * notification-sound screen. onCreateView takes the user the host handed over through
 * setCurrentUser, or else fetches the user whose id is saved under "userId" in the "preferences"
 * store, and only then runs continueLoading. continueLoading fills the fields, wires every button
 * and switch, and then calls loadAccountDetails, which refreshes the form from the server and
 * hides the progress bar. Edits change the shared current user object and are sent with
 * setAccountDetails.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;


import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AccountFragment extends BottomBarFragment {
    private static final String TAG = "AccountFragment";

    Button mSupportChat;
    Button mUpdateUser;
    private Button mChangeNotificationSoundButton;
    SwitchMaterial mNotificationSwitch;
    SwitchMaterial mSurveySwitch;
    private User user;
    EditText mFirstName;
    EditText mLastName;
    EditText mEmailAddress;
    private APIService mAPIService;
    ProgressBar progressBar;
    /** The loads of the shown user, dropped with the view; saves are left to finish. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    private OnFragmentInteractionListener mListener;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty. Everything the screen needs comes from the current user,
     * either set by the host or restored in onCreateView.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Created before either branch below, because both the restore request and
        // loadAccountDetails use it.
        mAPIService = ApiUtils.getAPIService();
        progressBar = view.findViewById(R.id.account_progress);
        mFirstName = view.findViewById(R.id.firstName);
        mLastName = view.findViewById(R.id.lastName);
        mEmailAddress = view.findViewById(R.id.emailAddress);
        mNotificationSwitch = view.findViewById(R.id.notificationSwitch);
        mSurveySwitch = view.findViewById(R.id.surveySwitch);
        mSupportChat = view.findViewById(R.id.support_chat);
        mUpdateUser = view.findViewById(R.id.save_user);
        mChangeNotificationSoundButton = view.findViewById(R.id.change_notification_sound);
        user = getCurrentUser();
        // No user came from the host, as happens when the system rebuilds the fragment. The user
        // for the saved id is fetched, stored as the current user, and only then is the form
        // filled. The request joins mSubscriptions, so it stops if the view goes away first.
        if(user == null){
            SharedPreferences prefs = getActivity().getSharedPreferences("preferences",Context.MODE_PRIVATE);
            String restoredUserId = prefs.getString("userId", null);
            mSubscriptions.add(mAPIService.user(restoredUserId).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure continueLoading is not called. The fields stay empty, the
                            // buttons get no listeners and a toast tells so.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Application.getAppContext(), "Your account could not be loaded, please try again.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(User retrievedUser) {
                            user = retrievedUser;
                            // Stores the fetched user on this fragment so that continueLoading and
                            // the listeners read it through getCurrentUser.
                            setCurrentUser(user);
                            continueLoading();
                        }
                    }));
        }
        else
        {
            // The host gave a user, so the form is filled straight away. The progress bar stays
            // visible until loadAccountDetails gets an answer.
            continueLoading();
        }
        return view;
    }

    /**
     * Both callers in onCreateView run this only once the current user is known, and it reads that
     * user without a null check. A field is filled only where the value is not null, so a missing
     * name leaves whatever the EditText already shows.
     */
    public void continueLoading(){
        User user = getCurrentUser();
        if(user.getFirstName() != null) {
            mFirstName.setText(user.getFirstName());
        }
        if(user.getLastName() != null) {
            mLastName.setText(user.getLastName());
        }
        if(user.getEmail() != null) {
            mEmailAddress.setText(user.getEmail());
        }
        // The chat listener uses the user captured when continueLoading ran, the object that
        // the host shares with every tab, so it sees the saved edits.
        mSupportChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current name and email onto the chat SDK's user record before opening
                // the chat. If the SDK refuses the update, the exception is recorded and the chat
                // still opens.
                FreshchatUser freshchatUser = Freshchat.getInstance(getContext()).getUser();
                freshchatUser.setFirstName(user.getFirstName());
                freshchatUser.setLastName(user.getLastName());
                freshchatUser.setEmail(user.getEmail());
                try {
                    Freshchat.getInstance(getContext()).setUser(freshchatUser);
                } catch (MethodNotAllowedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Tags the chat user with the app's package name under AppId. A refusal is
                // recorded in the same way as the one above.
                Map<String,String> customProperties = new HashMap<>();
                customProperties.put("AppId", getContext().getPackageName());
                try {
                    Freshchat.getInstance(getContext()).setUserProperties(customProperties);
                } catch (MethodNotAllowedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                Freshchat.showConversations(getContext());
            }
        });
        mUpdateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edits the shared current user object in place, which stays the current user.
                User user = getCurrentUser();
                // Whatever the three text fields hold is taken as it is, empty strings included,
                // and the whole user is sent.
                user.setFirstName(mFirstName.getText().toString());
                user.setLastName(mLastName.getText().toString());
                user.setEmail(mEmailAddress.getText().toString());
                setAccountDetails(user);
            }
        });
        mChangeNotificationSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomBarFragment notificationSoundFragment = new ChangeNotificationSoundFragment();
                // Hands the same user object on, then replaces this screen in
                // frame_fragmentholder. The back-stack entry brings this fragment back on Back,
                // which runs onCreateView again.
                notificationSoundFragment.setCurrentUser(currentUser);
                getFragmentManager().beginTransaction()
                        .replace(R.id.frame_fragmentholder, notificationSoundFragment, "fragment_change_notification_sound")
                        .addToBackStack("change_notification_sound")
                        .commit();
            }
        });

        // Flipping the switch saves at once: the flag is set on the shared user and the whole user
        // is sent.
        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                User user = getCurrentUser();
                user.setNotificationsActive(isChecked);
                setAccountDetails(user);
            }
        });
        mSurveySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The survey choice lives only on the device under enable_surveys, not on the
                // account. loadAccountDetails reads it back with a default of true.
                SharedPreferences preferences = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("enable_surveys", b);
                editor.apply();
            }
        });
        // Called last, after the form was filled from the cached user, so the server's answer
        // overwrites those fields.
        loadAccountDetails();
    }



    /**
     * Fetches the current user's id afresh and shows the server copy in the form. The answer is
     * shown but not stored, so the shared current user keeps its own values. Either outcome hides
     * the progress bar; an error is only printed.
     */
    public void loadAccountDetails() {
        mSubscriptions.add(mAPIService.user(getCurrentUser().getId()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "List user account completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();

                    }
                    @Override
                    public void onNext(User mUser) {
                        System.out.println(mUser.getNotificationsActive());
                        progressBar.setVisibility(View.GONE);
                        mFirstName.setText(mUser.getFirstName());
                        mLastName.setText(mUser.getLastName());
                        mEmailAddress.setText(mUser.getEmail());
                        SharedPreferences preferences = getActivity().getSharedPreferences("preferences",Context.MODE_PRIVATE);
                        mSurveySwitch.setChecked(preferences.getBoolean("enable_surveys", true));
                        // A user with no stored notification preference is shown with
                        // notifications on. The null Boolean is handled here because unboxing it
                        // in setChecked would throw.
                        if(mUser.getNotificationsActive() == null){
                            mNotificationSwitch.setChecked(true);
                        }
                        else {
                            mNotificationSwitch.setChecked(mUser.getNotificationsActive());
                        }
                    }
                }));
    }
    private void getOrganizationInfo(String organizationId) {
        mAPIService.user(getCurrentUser().getId()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "List user account completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();

                    }
                    @Override
                    public void onNext(User mUser) {
                        progressBar.setVisibility(View.GONE);
                        mFirstName.setText(mUser.getFirstName());
                        mLastName.setText(mUser.getLastName());
                        mEmailAddress.setText(mUser.getEmail());
                        mNotificationSwitch.setChecked(mUser.getNotificationsActive());
                        getOrganizationInfo(mUser.getCurrentOrganizationId());
                    }
                });
    }

    /**
     * Sends the user under the current user's id. currentUser stays the object shared with the
     * host and the other screens, which already holds the edits; a failure is told in a toast.
     */
    public void setAccountDetails(User user) {
        mAPIService.updateUser(getCurrentUser().getId(),user).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toast.makeText(Application.getAppContext(), "Your account could not be saved, please try again.", Toast.LENGTH_LONG).show();
                    }

                    // The server's reply is ignored, so the form keeps what the user typed.
                    @Override
                    public void onNext(User mUser) {
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // clear, unlike unsubscribe, leaves the composite usable. This matters because coming back
        // from the back stack runs onCreateView again, which adds new requests to it.
        mSubscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement OnFragmentInteractionListener. Attaching to any other
        // context fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        if (getActivity() != null) {
            // Locks the screen to portrait while this tab is in front. onPause hands rotation back
            // to the sensor.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Undoes the portrait lock set in onResume so that other screens can rotate freely.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        super.onPause();
    }


}
