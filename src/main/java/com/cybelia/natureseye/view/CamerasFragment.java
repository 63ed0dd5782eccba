/*
 * Shows the camera list of the current organization using the paging set up by PagedListFragment.
 * onCreateView clears the open camera, prepares the list and adapter, and hands the first load to
 * withCurrentUser; requestPage then supplies each page. The host activity must be an
 * OnFragmentInteractionListener, and the screen is kept in portrait while the list is resumed.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.view.adapter.CamerasAdapter;

import java.util.Map;

import rx.Observable;

/**
 * Lists the cameras of the current user's organization, loading 10 at a time as the list scrolls.
 * Tapping a row is handled by CamerasAdapter, which opens the camera's CameraFragment.
 */
public class CamerasFragment extends PagedListFragment<Camera> {

    private OnFragmentInteractionListener mListener;

    public CamerasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cameras, container, false);

        // The list is shown again, for example on Back from a camera, so no camera view is open
        // any more and a recreated activity must not reopen one.
        ((MainActivity) getActivity()).currentCamera = null;

        showTitle();
        setUpList(view, R.id.cameras_recycler);
        // The adapter gets the fragment, through which it opens a camera, and the application
        // context, which outlives this view.
        adapter = new CamerasAdapter(this, Application.getAppContext());
        rv.setAdapter(adapter);

        // Loading is handed to withCurrentUser because requestPage reads the organization id from
        // getCurrentUser.
        withCurrentUser(this::loadFirstPage);

        return view;
    }

    @Override
    Observable<ItemList<Camera>> requestPage(Map<String, String> params) {
        // The params map comes from PagedListFragment; the organization id is read on each call,
        // so a changed current user affects the next page.
        return mAPIService.organizationCameras(getCurrentUser().getCurrentOrganizationId(), params);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing at attach time shows a wrong host activity at once rather than at first use.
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
