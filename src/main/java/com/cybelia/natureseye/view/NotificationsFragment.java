package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Notification;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.util.PaginationScrollListener;
import com.cybelia.natureseye.view.adapter.NotificationsAdapter;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the signed-in user's notifications, loading 10 at a time as the list scrolls. Rows are
 * handled by NotificationsAdapter (invites are accepted or rejected, other rows open
 * NotificationFragment); swiping a row aside deletes that notification.
 */
public class NotificationsFragment extends BottomBarFragment {

    private static final String TAG = "NotificationsFragment";

    private OnFragmentInteractionListener mListener;

    NotificationsAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView rv;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String nextIndex = null;
    private APIService mAPIService;

    public NotificationsFragment() {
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
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        // The title passed under "arg_title" is shown in the action bar.
        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            TextView aBTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            aBTextView.setText(getArguments().getString(ARG_TITLE));
        }

        rv = (RecyclerView) view.findViewById(R.id.notifications_recycler);

        adapter = new NotificationsAdapter(this, Application.getAppContext());

        linearLayoutManager = new LinearLayoutManager(Application.getAppContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(adapter);

        // Swiping a row either way deletes its notification on the server; the adapter then reloads
        // the first page. The row is put back at once, so it stays in place if the delete fails.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The loading row is a blank notification without an id and cannot be deleted.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || adapter.getItem(position).getId() == null) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Notification notification = adapter.getItem(position);
                adapter.notifyItemChanged(position);
                adapter.deleteNotification(notification);
            }
        }).attachToRecyclerView(rv);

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

        // The server lists the notifications of the user the request's token belongs to.
        loadFirstPage();

        return view;
    }

    /**
     * Empties the list and requests the first 10 notifications. A loading row is shown until the
     * response arrives. NotificationsAdapter calls this after a notification was deleted.
     */
    public void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: ");
        isLoading = true;
        isLastPage = false;
        nextIndex = null;
        adapter.clear();
        adapter.addLoadingFooter();

        HashMap<String, String> map = new HashMap<String, String>();
        // Page size
        map.put("limit", "10");

        mAPIService.notifications(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotificationsPageSubscriber(adapter));
    }

    /**
     * Requests the page after nextIndex, the cursor returned with the previous page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + nextIndex);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("limit", "10");
        map.put("next", nextIndex);

        mAPIService.notifications(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NotificationsPageSubscriber(adapter));
    }

    /**
     * Appends one page of notifications. Without a next cursor the page is the last one; otherwise
     * the loading row goes back so the scroll listener can request more. The page goes to the
     * adapter that asked for it, so a late answer never lands in the list of a newer view.
     */
    private class NotificationsPageSubscriber extends Subscriber<ItemList<Notification>> {
        private final NotificationsAdapter pageAdapter;

        NotificationsPageSubscriber(NotificationsAdapter pageAdapter) {
            this.pageAdapter = pageAdapter;
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, "List notifications completed");
        }

        @Override
        public void onError(Throwable e) {
            pageAdapter.removeLoadingFooter();
            isLoading = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        @Override
        public void onNext(ItemList<Notification> notificationItemList) {
            pageAdapter.removeLoadingFooter();
            nextIndex = notificationItemList.getNext();
            pageAdapter.addAll(notificationItemList.getItems());

            if (nextIndex == null) {
                isLastPage = true;
            } else {
                pageAdapter.addLoadingFooter();
            }
            isLoading = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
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
        // Locks the screen to portrait while the list is in the foreground.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Gives orientation control back to the sensor when the list leaves the foreground.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onPause();
    }
}
