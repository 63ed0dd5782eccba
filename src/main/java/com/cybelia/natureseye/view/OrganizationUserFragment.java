/*
 * newInstance stores the tapped member in mUser and the signed-in user as this screen's current
 * user. onCreateView shows the member straight from mUser, then fetches the same id from the
 * server and shows that copy when it arrives. Both displays go through showUser, which fills the
 * three text views and turns missing values into empty text in the same way. The role always comes
 * from mUser. A failed fetch only hides the progress view and records the error, so the list copy
 * stays on screen.
 */
package com.cybelia.natureseye.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows one member of the current organization: names, email and role. Opened from
 * OrganizationUsersAdapter with {@link #newInstance}, given the member tapped and the signed-in
 * user. The role is the member's role in the organization the member list was fetched for.
 */
public class OrganizationUserFragment extends BottomBarFragment {

    private static final String TAG = "OrganizationUserFrag";

    /**
     * The member shown, as it came with the member list (with its role).
     */
    private User mUser;

    private TextView mUserName;
    private TextView mUserEmail;
    private TextView mUserRole;
    private ProgressBar progressBar;
    /**
     * Set in onCreateView, right before the single request it serves.
     */
    private APIService mAPIService;

    public OrganizationUserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param user the member to show
     * @param currentUser the signed-in user, kept as this screen's current user
     * @return A new instance of fragment OrganizationUserFragment.
     */
    public static OrganizationUserFragment newInstance(User user, User currentUser) {
        OrganizationUserFragment fragment = new OrganizationUserFragment();
        fragment.setUser(user);
        fragment.setCurrentUser(currentUser);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the member.
     */
    public void setUser(User user) {
        // Kept for the whole life of the fragment, because the role shown after the fetch is read
        // from it again.
        mUser = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_organization_user, container, false);

        mUserName = view.findViewById(R.id.organization_user_name);
        mUserEmail = view.findViewById(R.id.organization_user_email);
        mUserRole = view.findViewById(R.id.organization_user_role);
        // Shown while the server copy is being fetched; both callbacks hide it.
        progressBar = view.findViewById(R.id.organization_user_progress);

        // The copy from the list is shown at once, then replaced by the server's copy.
        showUser(mUser, mUser.getRole());

        // Requested after the first showUser, so the list copy is on screen while the request runs
        // on the io scheduler. Callbacks come back on the main thread.
        mAPIService = ApiUtils.getAPIService();
        mAPIService.user(mUser.getId()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Get organization user completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No toast is shown. The list copy stays visible, so the screen still
                        // works without the refresh.
                        progressBar.setVisibility(View.GONE);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onNext(User retrievedUser) {
                        // The progress view is hidden before the text is replaced.
                        progressBar.setVisibility(View.GONE);
                        // A single user carries no organization role, so the role from the member
                        // list is kept.
                        showUser(retrievedUser, mUser.getRole());
                    }
                });

        return view;
    }

    /**
     * Missing names and email are shown as empty text rather than "null".
     */
    private void showUser(User user, String role) {
        // Example: first name "Sam" with no last name builds "Sam ", and trim gives "Sam". When
        // both are missing, the name view is empty.
        String firstName = user.getFirstName() == null ? "" : user.getFirstName();
        String lastName = user.getLastName() == null ? "" : user.getLastName();
        mUserName.setText((firstName + " " + lastName).trim());
        mUserEmail.setText(user.getEmail() == null ? "" : user.getEmail());
        // A null role becomes an empty string before it is formatted into organization_user_role,
        // so the role line never reads "null".
        mUserRole.setText(getString(R.string.organization_user_role, role == null ? "" : role));
    }
}
