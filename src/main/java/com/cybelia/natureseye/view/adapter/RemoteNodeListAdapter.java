/*
 * Shows the remote nodes of an ItemList as two-line rows, name above node ID, and opens a detail
 * screen when a row is tapped. Rows are read by position straight from the ItemList's items list,
 * whose size is also the row count. Tapping a row swaps a detail fragment for that node into the
 * shared fragment holder through the parent fragment's manager and records the change on the back
 * stack, so Back returns to this list.
 */
package com.cybelia.natureseye.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.ItemList;
import com.cybelia.natureseye.data.model.RemoteNode;
import com.cybelia.natureseye.view.BottomBarFragment;
import com.cybelia.natureseye.view.RemoteNodeDetailFragment;
import com.cybelia.natureseye.view.RemoteNodesFragment;

public class RemoteNodeListAdapter extends RecyclerView.Adapter<RemoteNodeListAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private ItemList<RemoteNode> itemList;
    private RemoteNodesFragment mParent;

    public RemoteNodeListAdapter(RemoteNodesFragment parent, Context context, ItemList<RemoteNode> itemList) {
        this.inflater = LayoutInflater.from(context);
        this.mParent = parent;
        this.itemList = itemList;
    }

    @Override
    public RemoteNodeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.remote_node_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RemoteNodeListAdapter.ViewHolder holder, int position) {
        // Position indexes the same list whose size getItemCount reports, so both must see the
        // same ItemList contents.
        RemoteNode remoteNode = itemList.getItems().get(position);
        holder.line1.setText(remoteNode.getName());
        holder.line2.setText(remoteNode.getNodeId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomBarFragment remoteNodeDetailFragment = RemoteNodeDetailFragment.newInstance(remoteNode);
                // Keeps the detail fragment instance when its activity is recreated, e.g. on
                // rotation.
                remoteNodeDetailFragment.setRetainInstance(true);
                mParent.getFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, remoteNodeDetailFragment, "tag_frag_node_detail").addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        System.out.println(this.itemList);
        System.out.println(this.itemList == null ? null : this.itemList.getCount());
        // Reports zero rows while the ItemList or its items list is null, so an adapter created
        // before data arrives simply shows an empty list.
        if (this.itemList != null && this.itemList.getItems() != null)
            return this.itemList.getItems().size();
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView line1;
        TextView line2;

        public ViewHolder(View itemView) {
            super(itemView);
            line1 = itemView.findViewById(R.id.remote_node_item_line_1);
            line2 = itemView.findViewById(R.id.remote_node_item_line_2);
        }
    }
}
