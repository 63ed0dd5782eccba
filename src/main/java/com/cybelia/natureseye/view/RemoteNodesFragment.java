/*
 * Shows the remote nodes of one camera in a list, or an empty-state text when there are none. The
 * camera arrives through newInstance and setCamera. onCreateView sets the title, lays out the list
 * and calls loadRemoteNodes. loadRemoteNodes fetches the camera's nodes off the main thread and,
 * back on the main thread, builds a fresh RemoteNodeListAdapter over the whole result in one step,
 * with no paging.
 */
package com.cybelia.natureseye.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.RemoteNode;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.adapter.RemoteNodeListAdapter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the remote nodes paired with a camera, by name and node ID. Opened from the camera
 * settings with {@link #newInstance}; tapping a row is handled by RemoteNodeListAdapter, which
 * opens that node's RemoteNodeDetailFragment.
 */
public class RemoteNodesFragment extends BottomBarFragment {

    /**
     * Log tag for this screen.
     */
    private static final String TAG = "RemoteNodesFragment";

    /**
     * Held only in this field, set through newInstance or setCamera; loadRemoteNodes reads its id.
     */
    private Camera mCamera;

    private RecyclerView mNodeList;
    private TextView mEmptyText;
    private ProgressBar progressBar;
    /**
     * Replaced with a new adapter on every successful load.
     */
    private RemoteNodeListAdapter adapter;
    private APIService mAPIService;

    public RemoteNodesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment for the given camera.
     * The camera is kept in a field through setCamera.
     *
     * @return A new instance of fragment RemoteNodesFragment.
     */
    public static RemoteNodesFragment newInstance(Camera camera) {
        RemoteNodesFragment fragment = new RemoteNodesFragment();
        fragment.setCamera(camera);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the camera's id.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remote_nodes, container, false);

        // The cast requires an AppCompatActivity host with a custom action bar view containing
        // action_bar_title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
        aBTextView.setText(R.string.remote_nodes_title);

        mNodeList = view.findViewById(R.id.remote_nodes_list);
        mEmptyText = view.findViewById(R.id.remote_nodes_empty);
        progressBar = view.findViewById(R.id.remote_nodes_progress);

        // Vertical list with dividers, as in PagedListFragment, but with no scroll listener
        // because the whole list arrives at once.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mNodeList.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());
        mNodeList.addItemDecoration(dividerItemDecoration);

        mAPIService = ApiUtils.getAPIService();
        // Loaded on every view creation, so Back from a saved node shows its new name.
        loadRemoteNodes();

        return view;
    }

    /**
     * Requests the camera's remote nodes; the adapter is built over the answer.
     */
    private void loadRemoteNodes() {
        // The spinner is shown for each load; onError and onNext both hide it.
        progressBar.setVisibility(View.VISIBLE);
        mAPIService.getRemoteNodes(mCamera.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ItemList<RemoteNode>>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "List remote nodes completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list and the empty text keep whatever they showed before,
                        // and the error is only recorded.
                        progressBar.setVisibility(View.GONE);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onNext(ItemList<RemoteNode> remoteNodes) {
                        progressBar.setVisibility(View.GONE);
                        // The spinner is hidden before this check; once detached there is no
                        // context, so no adapter is built.
                        if (getContext() == null) {
                            return;
                        }
                        // The adapter gets this fragment, the context and the whole ItemList as
                        // returned.
                        adapter = new RemoteNodeListAdapter(RemoteNodesFragment.this, getContext(), remoteNodes);
                        mNodeList.setAdapter(adapter);
                        // Example: a camera with no paired nodes gives zero items, so the empty
                        // text shows; a later load with nodes hides it again.
                        mEmptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
