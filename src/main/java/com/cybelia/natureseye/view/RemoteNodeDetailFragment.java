/*
 * Lets the user change the name and description of one remote node and saves the change to the
 * server. The node is handed in through newInstance and setRemoteNode before the view is built.
 * onCreateView fills the title and fields from it and wires Save, which checks the name and calls
 * saveRemoteNode. saveRemoteNode sends a fresh copy carrying the new text and disables Save while
 * the request runs. On success it copies the server's name and description into the held node and
 * pops the back stack.
 */
package com.cybelia.natureseye.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.RemoteNode;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Edits one remote node: its name and description can be changed, its node ID is shown as is.
 * Save sends the node with updateRemoteNode under the node's camera and id, then goes back to the
 * node list. Opened from RemoteNodeListAdapter with {@link #newInstance}.
 */
public class RemoteNodeDetailFragment extends BottomBarFragment {

    /**
     * Log tag for this screen.
     */
    private static final String TAG = "RemoteNodeDetailFrag";

    /**
     * Held only in this field, not in the fragment arguments, so it is set only when the fragment
     * is built through newInstance or setRemoteNode.
     */
    private RemoteNode mRemoteNode;

    private TextView mNodeId;
    private EditText mNodeName;
    private EditText mNodeDescription;
    private Button mSaveNode;
    private ProgressBar progressBar;
    private APIService mAPIService;

    public RemoteNodeDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment for the given node. The
     * node is kept in a field through setRemoteNode.
     *
     * @return A new instance of fragment RemoteNodeDetailFragment.
     */
    public static RemoteNodeDetailFragment newInstance(RemoteNode remoteNode) {
        RemoteNodeDetailFragment fragment = new RemoteNodeDetailFragment();
        fragment.setRemoteNode(remoteNode);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the node.
     */
    public void setRemoteNode(RemoteNode remoteNode) {
        mRemoteNode = remoteNode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_remote_node_detail, container, false);

        // The title is the node's name. The cast requires an AppCompatActivity host with a custom
        // action bar view containing action_bar_title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
        aBTextView.setText(mRemoteNode.getName());

        mAPIService = ApiUtils.getAPIService();
        mNodeId = view.findViewById(R.id.remote_node_id);
        mNodeName = view.findViewById(R.id.remote_node_name);
        mNodeDescription = view.findViewById(R.id.remote_node_description);
        mSaveNode = view.findViewById(R.id.save_remote_node);
        progressBar = view.findViewById(R.id.remote_node_progress);

        // The node ID is shown through a formatted string resource and cannot be edited.
        mNodeId.setText(getString(R.string.remote_node_id, mRemoteNode.getNodeId()));
        mNodeName.setText(mRemoteNode.getName());
        mNodeDescription.setText(mRemoteNode.getDescription());

        mSaveNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces counts as empty and is refused
                // with a toast; an empty description is accepted.
                String name = mNodeName.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.remote_node_name_missing, Toast.LENGTH_LONG).show();
                    return;
                }
                saveRemoteNode(name, mNodeDescription.getText().toString().trim());
            }
        });

        return view;
    }

    /**
     * Sends the node with the new name and description. The node held here is changed only once
     * the server has taken the update.
     */
    private void saveRemoteNode(String name, String description) {
        // A new object carries the update, so mRemoteNode keeps its old name and description if
        // the request fails; its id, camera id and node ID are copied from the held node.
        RemoteNode update = new RemoteNode();
        update.setId(mRemoteNode.getId());
        update.setCameraId(mRemoteNode.getCameraId());
        update.setNodeId(mRemoteNode.getNodeId());
        update.setName(name);
        update.setDescription(description);

        // Disabling Save blocks a second request while one is pending; both onError and onNext
        // enable it again.
        mSaveNode.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The camera id and the node id are passed as the call's first two arguments, with the
        // update as the body.
        mAPIService.updateRemoteNode(mRemoteNode.getCameraId(), mRemoteNode.getId(), update)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteNode>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Update remote node completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Restores the button so the user can try again; the toast appears only
                        // while the fragment is still attached.
                        progressBar.setVisibility(View.GONE);
                        mSaveNode.setEnabled(true);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.remote_node_save_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(RemoteNode savedNode) {
                        progressBar.setVisibility(View.GONE);
                        mSaveNode.setEnabled(true);
                        // The held node takes the values the server returned, not the typed text.
                        mRemoteNode.setName(savedNode.getName());
                        mRemoteNode.setDescription(savedNode.getDescription());
                        // If the fragment has been detached, the held node is still updated, but
                        // there is no toast and no navigation.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.remote_node_saved, Toast.LENGTH_SHORT).show();
                        // Back to the node list, which loads the nodes again.
                        getParentFragmentManager().popBackStack();
                    }
                });
    }
}
