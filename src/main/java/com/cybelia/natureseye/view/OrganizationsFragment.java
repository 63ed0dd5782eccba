/*
 * Shows the current user's organizations as a paged list built on PagedListFragment. onCreateView
 * sets the title and lays out the list, then hands continueLoading to withCurrentUser instead of
 * building the adapter at once. continueLoading creates the adapter, attaches it to the list and
 * starts the first page. Each page request then goes through requestPage with the current user's
 * id.
 */
package com.cybelia.natureseye.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.view.adapter.OrganizationsAdapter;

import java.util.Map;

import rx.Observable;

/**
 * Lists the organizations the current user belongs to, loading 10 at a time as the list scrolls,
 * with the user's current organization checked. Taps and long presses are handled by
 * OrganizationsAdapter: a tap makes the organization the current one, a long press offers to
 * leave it.
 */
public class OrganizationsFragment extends PagedListFragment<Organization> {

    public OrganizationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_organizations, container, false);

        showTitle();
        setUpList(view, R.id.organizations_recycler);

        // OrganizationsAdapter takes the current user once, when it is built, so the adapter is
        // made only when a user is there (the host may give none: the user had not loaded yet, or
        // the screen was opened after creating an organization).
        withCurrentUser(this::continueLoading);

        return view;
    }

    /**
     * Builds the adapter for the current user and requests the first page. Requires
     * getCurrentUser() to be non-null.
     */
    public void continueLoading() {
        // The adapter must be assigned before loadFirstPage, which clears it and adds a loading
        // row through this field; a null adapter there would throw.
        adapter = new OrganizationsAdapter(this, getContext());
        rv.setAdapter(adapter);
        loadFirstPage();
    }

    @Override
    Observable<ItemList<Organization>> requestPage(Map<String, String> params) {
        // getCurrentUser() is read on every page request, so the user must still be set when a
        // later page loads; params come from PagedListFragment, holding "size" and, after the
        // first page, "next".
        return mAPIService.userOrganizations(getCurrentUser().getId(), params);
    }
}
