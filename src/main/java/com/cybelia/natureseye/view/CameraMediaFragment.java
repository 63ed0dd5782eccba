/*
 * Lists the media of one camera in a vertical list. The camera is given to newInstance, which both
 * sets it directly and stores it as JSON in the arguments; onCreate falls back to that JSON when
 * the field is empty. onCreateView sets the action bar title, builds the list with a MediaAdapter
 * and requests the camera's media by id. Once the items arrive, it puts them in the adapter and
 * asks for write access to external storage if that is not yet granted. The request is dropped in
 * onDestroyView.
 */
package com.cybelia.natureseye.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.Media;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.adapter.MediaAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link CameraMediaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraMediaFragment extends BottomBarFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private CameraMediaFragment currentFragment = this;

    private RecyclerView mListView;
    /**
     * Never assigned, so it holds Java's default of 0. That is the request code the permission
     * answer comes back with.
     */
    private int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;

    private Camera mCamera;
    private APIService mAPIService;
    /** The media request, dropped with the view. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();


    public CameraMediaFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CameraMediaFragment.
     */
    public static CameraMediaFragment newInstance(Camera camera) {
        // The camera is set through setCamera, and kept as JSON in the arguments, from which
        // onCreate reads it back when the system recreates the fragment.
        CameraMediaFragment fragment = new CameraMediaFragment();
        Bundle args = new Bundle();
        args.putString("camera", new Gson().toJson(camera));
        fragment.setArguments(args);
        fragment.setCamera(camera);
        return fragment;
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is still set when newInstance built this object. After the system recreates
        // the fragment through the empty constructor, the field is null and is restored from the
        // JSON.
        if (mCamera == null && getArguments() != null) {
            mCamera = new Gson().fromJson(getArguments().getString("camera"), Camera.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_camera_media, container, false);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // Expects the host's action bar to carry a custom view containing action_bar_title. The
        // title there is set to Media.
        TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
        aBTextView.setText("Media");
        mListView = view.findViewById(R.id.camera_media);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        DividerItemDecoration dividerItemDecoration = new
                DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        mListView.addItemDecoration(dividerItemDecoration);
        // The divider above took the manager's orientation before this line. LinearLayoutManager
        // already defaults to vertical, so the divider and the list agree.
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment as well as a context. Its items are given to it in onNext
        // below.
        MediaAdapter adapter = new MediaAdapter(this, Application.getAppContext());
        mListView.setAdapter(adapter);
        mAPIService = ApiUtils.getAPIService();
        // Media load off the main thread. On error the list stays empty and a toast tells so.
        mSubscriptions.add(mAPIService.cameraMedia(mCamera.getId()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ItemList<Media>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(Application.getAppContext(), "The media could not be loaded, please try again.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(ItemList<Media> media) {
                        // The whole list is replaced, and the adapter is told to redraw
                        // everything.
                        ArrayList<Media> mediaList = media.getItems();
                        adapter.setItems(mediaList);
                        adapter.notifyDataSetChanged();
                        // Permission is asked only after the media arrived. The request goes
                        // through the host cast to MainActivity, so the host must be that
                        // activity, and the answer goes to its permission callback.
                        if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions((MainActivity)getContext(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

                        }
                    }
                }));
        return  view;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the media request so its callbacks never touch a destroyed view. clear
        // keeps the composite usable for the next onCreateView.
        mSubscriptions.clear();
        super.onDestroyView();
    }
}
