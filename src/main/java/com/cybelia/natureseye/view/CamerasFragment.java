package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.util.PaginationScrollListener;
import com.cybelia.natureseye.view.adapter.CamerasAdapter;

import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the cameras of the current user's organization, loading 10 at a time as the list scrolls.
 * Tapping a row is handled by CamerasAdapter, which opens the camera's CameraFragment.
 */
public class CamerasFragment extends BottomBarFragment {

    private static final String TAG = "CamerasFragment";

    private OnFragmentInteractionListener mListener;

    CamerasAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    RecyclerView rv;

    private boolean isLoading = false;
    private boolean isLastPage = false;
    private String nextIndex = null;
    private APIService mAPIService;

    public CamerasFragment() {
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
        View view = inflater.inflate(R.layout.fragment_cameras, container, false);

        // The list is shown again, for example on Back from a camera, so no camera view is open
        // any more and a recreated activity must not reopen one.
        ((MainActivity) getActivity()).currentCamera = null;

        // The title passed under "arg_title" replaces the one a camera view left in the action bar.
        if (getArguments() != null && getArguments().getString(ARG_TITLE) != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            TextView aBTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title);
            aBTextView.setText(getArguments().getString(ARG_TITLE));
        }

        rv = (RecyclerView) view.findViewById(R.id.cameras_recycler);

        adapter = new CamerasAdapter(this, Application.getAppContext());

        linearLayoutManager = new LinearLayoutManager(Application.getAppContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        rv.addItemDecoration(dividerItemDecoration);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(adapter);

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

        // If the host gave no user, for example after the fragment was recreated, the user is
        // fetched with the id saved in "preferences" before the first page is requested.
        if (getCurrentUser() == null) {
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
                            loadFirstPage();
                        }
                    });
        } else {
            loadFirstPage();
        }

        return view;
    }

    /**
     * Empties the list and requests the first 10 cameras of the current organization. A loading
     * row is shown until the response arrives.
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

        mAPIService.organizationCameras(getCurrentUser().getCurrentOrganizationId(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CamerasPageSubscriber(adapter));
    }

    /**
     * Requests the page after nextIndex, the cursor returned with the previous page.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + nextIndex);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("limit", "10");
        map.put("next", nextIndex);

        mAPIService.organizationCameras(getCurrentUser().getCurrentOrganizationId(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CamerasPageSubscriber(adapter));
    }

    /**
     * Appends one page of cameras. Without a next cursor the page is the last one; otherwise the
     * loading row goes back so the scroll listener can request more. The page goes to the adapter
     * that asked for it, so a late answer never lands in the list of a newer view.
     */
    private class CamerasPageSubscriber extends Subscriber<ItemList<Camera>> {
        private final CamerasAdapter pageAdapter;

        CamerasPageSubscriber(CamerasAdapter pageAdapter) {
            this.pageAdapter = pageAdapter;
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, "List organization cameras completed");
        }

        @Override
        public void onError(Throwable e) {
            pageAdapter.removeLoadingFooter();
            isLoading = false;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        @Override
        public void onNext(ItemList<Camera> cameraItemList) {
            pageAdapter.removeLoadingFooter();
            nextIndex = cameraItemList.getNext();
            pageAdapter.addAll(cameraItemList.getItems());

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
