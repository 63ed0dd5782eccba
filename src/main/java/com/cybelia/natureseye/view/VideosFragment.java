/*
 * Shows the videos of the user's current organization as a paged list built on PagedListFragment.
 * The adapter is created at once, and only the first page load waits for a current user through
 * withCurrentUser. Each page request uses the user's current organization id. The host activity
 * must implement OnFragmentInteractionListener, and the screen is held in portrait while it is
 * resumed.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Video;
import com.cybelia.natureseye.view.adapter.VideosAdapter;

import java.util.Map;

import rx.Observable;

/**
 * Lists the videos of the current user's organization, loading 10 at a time as the list scrolls.
 * Tapping a row is handled by VideosAdapter: a completed video offers play and download, any other
 * video is refreshed from the server.
 */
public class VideosFragment extends PagedListFragment<Video> {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        showTitle();
        setUpList(view, R.id.videos_recycler);
        // The adapter gets the activity: its row menu is a PopupMenu on this context, and the
        // download permission request casts the context to MainActivity.
        adapter = new VideosAdapter(this, getActivity());
        rv.setAdapter(adapter);

        // loadFirstPage relies on the adapter assigned just above.
        withCurrentUser(this::loadFirstPage);

        return view;
    }

    @Override
    Observable<ItemList<Video>> requestPage(Map<String, String> params) {
        // The current organization id is read on every page request, not once when the list is
        // built.
        return mAPIService.organizationVideos(getCurrentUser().getCurrentOrganizationId(), params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to any other host fails with a RuntimeException.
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
