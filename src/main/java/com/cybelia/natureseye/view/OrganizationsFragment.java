package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.util.PaginationScrollListener;
import com.cybelia.natureseye.view.adapter.OrganizationsAdapter;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the organizations the current user belongs to, loading 10 at a time as the list scrolls,
 * with the user's current organization checked. Taps and long presses are handled by
 * OrganizationsAdapter: a tap makes the organization the current one, a long press offers to
 * leave it.
 */
public class OrganizationsFragment extends BottomBarFragment {

    private static final String TAG = "OrganizationsFragment";

    OrganizationsAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView rv;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String nextIndex = null;
    private APIService mAPIService;

    public OrganizationsFragment() {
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
        View view = inflater.inflate(R.layout.fragment_organizations, container, false);

        // The title passed under "arg_title" replaces the one the previous screen left.
        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            TextView aBTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            aBTextView.setText(getArguments().getString(ARG_TITLE));
        }

        rv = (RecyclerView) view.findViewById(R.id.organizations_recycler);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                if (!isLastPage)
                    loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        mAPIService = ApiUtils.getAPIService();

        // OrganizationsAdapter takes the current user once, when it is built, so the adapter is
        // made only when a user is there. If the host gave none (the user had not loaded yet, or
        // the screen was opened after creating an organization), it is fetched with the id saved
        // in "preferences".
        if (getCurrentUser() == null) {
            // Loading flag set so that no scroll asks for a page before the adapter exists.
            isLoading = true;
            SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            String restoredUserId = prefs.getString("userId", null);
            mAPIService.user(restoredUserId).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        @Override
                        public void onNext(User retrievedUser) {
                            setCurrentUser(retrievedUser);
                            continueLoading();
                        }
                    });
        } else {
            continueLoading();
        }

        return view;
    }

    /**
     * Builds the adapter for the current user and requests the first page. Requires
     * getCurrentUser() to be non-null.
     */
    public void continueLoading() {
        adapter = new OrganizationsAdapter(this, getContext());
        rv.setAdapter(adapter);
        loadFirstPage();
    }

    /**
     * Empties the list and requests the first 10 organizations of the current user. A loading row
     * is shown until the response arrives.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        isLoading = true;
        isLastPage = false;
        nextIndex = null;
        adapter.clear();
        adapter.addLoadingFooter();

        HashMap<String, String> map = new HashMap<String, String>();
        // Page size
        map.put("limit", "10");

        mAPIService.userOrganizations(getCurrentUser().getId(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrganizationsPageSubscriber(adapter));
    }

    /**
     * Requests the page after nextIndex, the cursor returned with the previous page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + nextIndex);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("limit", "10");
        map.put("next", nextIndex);

        mAPIService.userOrganizations(getCurrentUser().getId(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrganizationsPageSubscriber(adapter));
    }

    /**
     * Appends one page of organizations. Without a next cursor the page is the last one;
     * otherwise the loading row goes back so the scroll listener can request more.
     */
    private class OrganizationsPageSubscriber extends Subscriber<ItemList<Organization>> {
        private final OrganizationsAdapter pageAdapter;

        OrganizationsPageSubscriber(OrganizationsAdapter pageAdapter) {
            this.pageAdapter = pageAdapter;
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, "List user organizations completed");
        }

        @Override
        public void onError(Throwable e) {
            pageAdapter.removeLoadingFooter();
            isLoading = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        @Override
        public void onNext(ItemList<Organization> organizationItemList) {
            pageAdapter.removeLoadingFooter();
            nextIndex = organizationItemList.getNext();
            pageAdapter.addAll(organizationItemList.getItems());

            if (nextIndex == null) {
                isLastPage = true;
            } else {
                pageAdapter.addLoadingFooter();
            }
            isLoading = false;
        }
    }
}
