/*
 * onCreateView calls the inherited showTitle and setUpList and creates a NotificationsAdapter. It
 * stores the adapter in the inherited adapter field and sets it on the inherited rv. Then it
 * attaches a swipe handler and calls loadFirstPage. requestPage supplies the notifications
 * endpoint of the inherited mAPIService for the given query parameters. The swipe callback and the
 * adapter work on the same list: the callback looks rows up by adapter position and asks the
 * adapter to delete them. onResume and onPause lock and release portrait orientation while the
 * list is in the foreground.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Notification;
import com.cybelia.natureseye.view.adapter.NotificationsAdapter;

import java.util.Map;

import rx.Observable;

/**
 * Lists the signed-in user's notifications, loading 10 at a time as the list scrolls. Rows are
 * handled by NotificationsAdapter (invites are accepted or rejected, other rows open
 * NotificationFragment); swiping a row aside deletes that notification. NotificationsAdapter
 * calls loadFirstPage after a notification was deleted.
 */
public class NotificationsFragment extends PagedListFragment<Notification> {

    /**
     * Set to the host activity in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        showTitle();
        setUpList(view, R.id.notifications_recycler);
        // The adapter is given this fragment and the application context, not the activity.
        final NotificationsAdapter notificationsAdapter = new NotificationsAdapter(this, Application.getAppContext());
        // Stored in the inherited field before setAdapter, so the field and rv refer to the same
        // adapter instance.
        adapter = notificationsAdapter;
        rv.setAdapter(adapter);

        // Swiping a row either way deletes its notification on the server; the adapter then reloads
        // the first page. The row is put back at once, so it stays in place if the delete fails.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Dragging is off: the callback has no drag flags, and onMove refuses every move.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The loading row is a blank notification without an id and cannot be deleted.
                int position = viewHolder.getAdapterPosition();
                // Returning 0 blocks swiping for this row. NO_POSITION means the holder is not
                // bound to an adapter position at the moment, for example while it is being
                // removed.
                if (position == RecyclerView.NO_POSITION || notificationsAdapter.getItem(position).getId() == null) {
                    return 0;
                }
                // Otherwise the LEFT | RIGHT directions given to the constructor apply.
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The row can lose its position between the swipe gesture and this callback, and
                // then nothing is deleted.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Notification notification = notificationsAdapter.getItem(position);
                notificationsAdapter.notifyItemChanged(position);
                notificationsAdapter.deleteNotification(notification);
            }
        }).attachToRecyclerView(rv);

        // The server lists the notifications of the user the request's token belongs to.
        loadFirstPage();

        return view;
    }

    @Override
    Observable<ItemList<Notification>> requestPage(Map<String, String> params) {
        // The params map comes from the caller unchanged; this method adds nothing to it.
        return mAPIService.notifications(params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            // The cast keeps the host activity as listener for the time the fragment is attached.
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
        // The orientation is requested before super.onResume runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        // Gives orientation control back to the sensor when the list leaves the foreground.
        if (getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // The orientation is released before super.onPause runs, so the next screen is not held in
        // portrait.
        super.onPause();
    }
}
