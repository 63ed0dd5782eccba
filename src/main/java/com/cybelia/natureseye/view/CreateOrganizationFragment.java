/*
 * Trims and checks the form in the click handler, then passes an Organization to
 * createOrganization, which runs the API call on the io scheduler and handles the result on the
 * main thread. The button and progress bar are shared between the two steps. Sending turns the
 * button off and the spinner on. An error brings both back, while success moves to the list screen
 * and leaves the button off. onCreateView must run first, because createOrganization uses the
 * views and mAPIService bound there.
 */
package com.cybelia.natureseye.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Form for a new organization: a name and a description, sent with createOrganization. On success
 * the organization list is shown, which then holds the new organization; a failure shows a toast
 * and leaves the form as it was.
 */
public class CreateOrganizationFragment extends BottomBarFragment {

    private static final String TAG = "CreateOrganizationFrag";

    /**
     * Form views bound in onCreateView; package-private, and read both by the click handler and by
     * the subscriber callbacks of createOrganization.
     */
    EditText mOrganizationName;
    EditText mOrganizationDescription;
    Button mCreateOrganization;
    ProgressBar progressBar;
    private APIService mAPIService;

    public CreateOrganizationFragment() {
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
        View view = inflater.inflate(R.layout.fragment_create_organization, container, false);

        // The title passed under "arg_title" replaces the one the previous screen left.
        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            // The casts and lookups need an AppCompatActivity host whose support action bar has a
            // custom view containing action_bar_title.
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
            aBTextView.setText(getArguments().getString(ARG_TITLE));
        }

        // Obtained in onCreateView rather than onCreate, so createOrganization depends on the view
        // having been created.
        mAPIService = ApiUtils.getAPIService();
        mOrganizationName = view.findViewById(R.id.organization_name);
        mOrganizationDescription = view.findViewById(R.id.organization_description);
        mCreateOrganization = view.findViewById(R.id.create_organization_button);
        progressBar = view.findViewById(R.id.create_organization_progress);

        mCreateOrganization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a name of only spaces, such as "   ", count as empty: a
                // toast appears and no request is sent.
                String name = mOrganizationName.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.organization_name_missing, Toast.LENGTH_LONG).show();
                    return;
                }
                Organization organization = new Organization();
                organization.setName(name);
                // The description is trimmed but may be empty; only the name is required.
                organization.setDescription(mOrganizationDescription.getText().toString().trim());
                createOrganization(organization);
            }
        });

        return view;
    }

    /**
     * Sends the new organization. The button is disabled while the request runs, so one press
     * creates one organization.
     */
    public void createOrganization(Organization organization) {
        // Disabled on the main thread before the request is built, so a second tap cannot reach
        // this method through the button while the first request is open.
        mCreateOrganization.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // subscribeOn moves the network work to the io scheduler; observeOn delivers every
        // callback on the main thread, where the views may be changed.
        mAPIService.createOrganization(organization)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Organization>() {
                    @Override
                    public void onCompleted() {
                        // Success is handled in onNext; this callback only logs.
                        Log.i(TAG, "Create organization completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the form for a retry; the typed name and description are left
                        // as they were.
                        progressBar.setVisibility(View.GONE);
                        mCreateOrganization.setEnabled(true);
                        // The error is always recorded. The toast is skipped when getActivity
                        // returns null because the fragment is no longer attached.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.organization_create_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(Organization created) {
                        // The button is not re-enabled, since the form is about to be replaced by
                        // the list.
                        progressBar.setVisibility(View.GONE);
                        // Once detached, getString and the parent fragment manager cannot be used,
                        // so no toast is shown and no navigation happens.
                        if (getActivity() == null) {
                            return;
                        }
                        // The toast uses the name the server returned, formatted into
                        // organization_created.
                        Toast.makeText(getActivity(), getString(R.string.organization_created, created.getName()), Toast.LENGTH_LONG).show();
                        OrganizationsFragment organizationsFragment = new OrganizationsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_TITLE, getString(R.string.organizations_title));
                        organizationsFragment.setArguments(bundle);
                        // Hands the signed-in user to the list screen so that it starts with the
                        // same user.
                        organizationsFragment.setCurrentUser(getCurrentUser());
                        // Replaces the form, which was not added to the back stack either.
                        getParentFragmentManager().beginTransaction()
                                .replace(R.id.frame_fragmentholder, organizationsFragment, "tag_frag_organizations")
                                .commit();
                    }
                });
    }
}
