/*
 * Shows a paged list of users in a RecyclerView: the current organization's members when the
 * search box is empty, or users matching the typed query, with the adapter switched into invite
 * mode. The first page comes from loadFirstPage, which runs when the view is built and on every
 * text change. Further pages come from loadNextPage, which the scroll listener triggers and which
 * sends the cursor saved from the last response. The scroll listener and the RxJava subscribers
 * share the query, isLoading, isLastPage and nextIndex fields, and every request is held in
 * mSubscriptions so that a new first page or view teardown drops it. The screen is locked to
 * portrait while the fragment is resumed.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.util.PaginationScrollListener;
import com.cybelia.natureseye.view.adapter.OrganizationUsersAdapter;

import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Must be attached to a host that implements OnFragmentInteractionListener, which onAttach
 * enforces.
 */
public class OrganizationUsersFragment extends BottomBarFragment {

    private BottomBarFragment.OnFragmentInteractionListener mListener;

    private static final String TAG = "OrganizationUsrFragment";

    OrganizationUsersAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView rv;

    private static final int PAGE_START = 1;
    /**
     * True from the start of a request until its onNext or onError runs; the scroll listener reads
     * it through isLoading() so it does not ask for the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Set once a response carries no next cursor and at most 10 users; only loadFirstPage clears
     * it again.
     */
    private boolean isLastPage = false;
    /**
     * Cursor taken from the last response's getNext() and sent as the "next" parameter of the
     * following page; while null, no cursor is sent.
     */
    private String nextIndex = null;
    private String identityId = null;
    EditText mUserInviteSearch;
    /**
     * Text of the search box, taken on each change; null or empty selects the organization member
     * listing.
     */
    String query;
    User currentUser;
    private APIService mAPIService;
    /** The page requests in flight, dropped by a new first page and with the view. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public OrganizationUsersFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_organization_users, container, false);

        rv = view.findViewById(R.id.organization_users_recycler);
        mUserInviteSearch = view.findViewById(R.id.user_search);


        // Null before the watcher is attached, so the initial load in this method lists
        // organization members.
        query = null;
        mUserInviteSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit reloads from the first page, and loadFirstPage clears the earlier
                    // keystrokes' requests, so only the latest query's response fills the list.
                    query = mUserInviteSearch.getText().toString();
                    loadFirstPage();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });


        adapter = new OrganizationUsersAdapter(this, Application.getAppContext());

        linearLayoutManager = new LinearLayoutManager(Application.getAppContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(adapter);

        // The overrides below give the listener this fragment's isLastPage and isLoading flags,
        // and loadMoreItems is where it asks for more rows.
        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the last-page check so the scroll listener sees a load in progress
                // and does not fire again while this request runs; onNext and onError reset it.
                isLoading = true;
                // On the last page no request is sent, so isLoading stays true until the next
                // first-page response resets it, and scrolling asks for nothing more.
                if(!isLastPage)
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


        // Must be set before loadFirstPage below, because that call uses it right away.
        mAPIService = ApiUtils.getAPIService();
        // Shows a loading row while the first request runs; the first onNext clears the adapter,
        // footer included.
        adapter.addLoadingFooter();
        loadFirstPage();


        return view;
    }


    /**
     * An empty query switches the list back to organization members. Setting the text already
     * loads the first page; the second load drops the first one's request.
     */
    public void clearSearch() {
        mUserInviteSearch.setText("");
        loadFirstPage();
    }


    /**
     * Requests the first page for the current query, or organization members when the query is
     * empty, and shows the results in place of the rows before. The requests of the list before
     * are dropped, so their pages can't mix into this one.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        // clear() unsubscribes and removes both first-page and next-page requests, but unlike
        // unsubscribe() it leaves the composite usable for the requests added below.
        mSubscriptions.clear();
        isLoading = true;
        // A new query pages from its start, also after the list before it reached its end.
        isLastPage = false;


            HashMap<String, String> map = new HashMap<String, String>();
            // Page size as a string parameter; the "<= 10" end test in each onNext matches this
            // size.
            map.put("size", "10");
            // Read before the branch, although only the member listing uses it.
            String id = getCurrentUser().getCurrentOrganizationId();

            // A non-empty search query lists all users for inviting instead of the organization's members
            if(query !=null && !query.isEmpty()) {
                map.put("query", query);
                // Invite mode is switched when the request is sent, before any rows come back.
                adapter.setInviteMode(true);
                mSubscriptions.add(mAPIService.users(map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ItemList<User>>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "List organization users completed");
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // Paging goes on: the next scroll to the end asks again.
                                isLoading = false;
                            }

                            @Override
                            public void onNext(ItemList<User> userItemList) {

                                // The first page replaces the rows shown before, footer included.
                                adapter.clear();
                                nextIndex = userItemList.getNext();
                                List<User> list = userItemList.getItems();
                                for(int u = 0; u < list.size(); u++) {
                                    // If the current user appears on this page, their role from
                                    // the response is copied onto the object returned by
                                    // getCurrentUser().
                                    if(list.get(u).getId().equals(getCurrentUser().getId())) {
                                        getCurrentUser().setRole(list.get(u).getRole());
                                    }
                                }
                                adapter.addAll(list);

                                // Done when the page holds up to 10 users and no next cursor came
                                // back; for example 7 or 10 users with no cursor end paging.
                                // Otherwise the footer goes back so the scroll listener can
                                // request more.
                                if (userItemList.getCount() <= 10 && userItemList.getNext() == null) {
                                    isLastPage = true;
                                } else {
                                    adapter.addLoadingFooter();
                                }
                                isLoading = false;
                            }

                        }));

            }else{
                adapter.setInviteMode(false);
                mSubscriptions.add(mAPIService.organizationUsers(id, map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ItemList<User>>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "List organization users completed");
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                                // Paging goes on: the next scroll to the end asks again.
                                isLoading = false;
                            }

                            @Override
                            public void onNext(ItemList<User> userItemList) {

                                // Same steps as the search branch above, with one addition: the
                                // current user is handed to the adapter.
                                adapter.clear();
                                nextIndex = userItemList.getNext();
                                List<User> list = userItemList.getItems();
                                for(int u = 0; u < list.size(); u++) {
                                    if(list.get(u).getId().equals(getCurrentUser().getId())) {
                                        getCurrentUser().setRole(list.get(u).getRole());
                                    }
                                }
                                // Passed after the role copy above, so the adapter sees the role
                                // from this response.
                                adapter.setCurrentUser(getCurrentUser());
                                adapter.addAll(list);

                                if (userItemList.getCount() <= 10 && userItemList.getNext() == null) {
                                    isLastPage = true;
                                } else {
                                    adapter.addLoadingFooter();
                                }
                                isLoading = false;
                            }

                        }));
            }
    }

    /**
     * Appends the page that follows the saved cursor, using the same query test as loadFirstPage.
     * Nothing is cleared here, so the new rows go after the ones already shown.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + nextIndex);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("size", "10");
        // With no cursor the request carries only size and, when searching, the query.
        if(nextIndex != null) {
            map.put("next", nextIndex);
        }


        if(query !=null && !query.isEmpty()) {
            map.put("query", query);
            // Set again on each page, so the rows keep the mode that the current query selects.
            adapter.setInviteMode(true);
            mSubscriptions.add(mAPIService.users(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ItemList<User>>() {
                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "List organizations completed");
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isLoading = false;
                        }

                        @Override
                        public void onNext(ItemList<User> userItemList) {

                            // Removes the footer that the previous response put back, appends the
                            // new rows, and then adds the footer again only if more pages may
                            // follow.
                            adapter.removeLoadingFooter();
                            nextIndex = userItemList.getNext();
                            List<User> list = userItemList.getItems();
                            adapter.addAll(list);

                            // For example, 10 users with a cursor put the footer back and store
                            // the cursor, so the next scroll to the end sends it as "next"; 4
                            // users with no cursor end paging.
                            if (userItemList.getCount() <= 10 && userItemList.getNext() == null) {
                                isLastPage = true;
                            } else {
                                adapter.addLoadingFooter();
                            }
                            isLoading = false;
                        }

                    }));

        }else{
            adapter.setInviteMode(false);
            // The organization id is read from the current user again for each page.
            mSubscriptions.add(mAPIService.organizationUsers(getCurrentUser().getCurrentOrganizationId(), map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ItemList<User>>() {
                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "List organizations completed");
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            isLoading = false;
                        }

                        @Override
                        public void onNext(ItemList<User> userItemList) {

                            adapter.removeLoadingFooter();
                            nextIndex = userItemList.getNext();
                            List<User> list = userItemList.getItems();
                            // Handed over again before the append, as on the first page, but no
                            // role is copied on later pages.
                            adapter.setCurrentUser(getCurrentUser());
                            adapter.addAll(list);

                            if (userItemList.getCount() <= 10 && userItemList.getNext() == null) {
                                isLastPage = true;
                            } else {
                                adapter.addLoadingFooter();
                            }
                            isLoading = false;
                        }

                    }));
        }


    }


    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static OrganizationUsersFragment newInstance(Organization organization) {
        OrganizationUsersFragment fragment = new OrganizationUsersFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // that names the host.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Drops pending requests before the view goes, so their callbacks never reach the adapter
        // of a destroyed view.
        mSubscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Locks the host activity to portrait while this fragment is resumed; onPause releases the
        // lock.
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Gives orientation back to the sensor, undoing the portrait lock set in onResume.
        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onPause();
    }

}
