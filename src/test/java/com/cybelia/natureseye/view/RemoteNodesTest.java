/*
 * Drives a camera's remote-node screens under Robolectric against the server that WithServer
 * provides. The flow goes from the first camera's settings to the node list, then to a node's
 * detail form, and back. It checks the listed rows, the detail's node id, the rejection of a blank
 * name, and that a saved name and description reach the server's remote_nodes collection and the
 * list. The rows are read through row, which needs the row's view holder to exist, so each read
 * comes after a waitFor.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;
import com.cybelia.natureseye.view.adapter.RemoteNodeListAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A camera's remote nodes, from its settings. */
public class RemoteNodesTest extends WithServer {

    private static TextView row(RecyclerView list, int position, int line) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here, so callers wait for the holder first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(line);
    }

    @Test
    public void nodeIsListedOpenedEditedAndSaved() throws Exception {
        MainActivity activity = openMain();
        // Opens the settings of the camera at position 0 of the camera list, whose nodes are the
        // ones expected below.
        CameraSettingsTest.openSettings(activity, 0);
        activity.findViewById(R.id.remote_node_button).performClick();
        waitFor("the node list", () -> shown(activity) instanceof RemoteNodesFragment);
        RecyclerView list = activity.findViewById(R.id.remote_nodes_list);
        // Waiting for a holder at position 1 ensures that at least two rows are laid out before
        // rows 0 and 1 are read.
        waitFor("the nodes", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Gate sensor", row(list, 0, R.id.remote_node_item_line_1).getText().toString());
        assertEquals("00-13-A2-02", row(list, 1, R.id.remote_node_item_line_2).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("the node", () -> shown(activity) instanceof RemoteNodeDetailFragment);
        // The detail shows the id of the tapped first node with a "Node ID: " prefix, while the
        // list shows ids in the same hyphenated form.
        assertEquals("Node ID: 00-13-A2-01", ((TextView) activity.findViewById(R.id.remote_node_id)).getText().toString());
        EditText name = activity.findViewById(R.id.remote_node_name);
        // A name of only a space is refused like an empty one, so the check looks at the text with
        // whitespace trimmed.
        name.setText(" ");
        activity.findViewById(R.id.save_remote_node).performClick();
        assertEquals("Please enter a name for the node.", ShadowToast.getTextOfLatestToast());
        name.setText("Back gate sensor");
        ((EditText) activity.findViewById(R.id.remote_node_description)).setText("Sensor on the back gate");
        activity.findViewById(R.id.save_remote_node).performClick();

        waitFor("the node list again", () -> shown(activity) instanceof RemoteNodesFragment);
        assertEquals("Remote node saved.", ShadowToast.getTextOfLatestToast());
        // The node edited from row 0 is expected to be the first entry of remote_nodes, so list
        // order and collection order agree.
        JsonObject node = server.collection("remote_nodes").get(0).getAsJsonObject();
        assertEquals("Back gate sensor", node.get("name").getAsString());
        assertEquals("Sensor on the back gate", node.get("description").getAsString());
        // The list is looked up again because the node list is shown anew after the save, and its
        // view may no longer be the one held in list.
        RecyclerView again = activity.findViewById(R.id.remote_nodes_list);
        waitFor("the new name in the list", () -> again.findViewHolderForAdapterPosition(0) != null
                && row(again, 0, R.id.remote_node_item_line_1).getText().toString().equals("Back gate sensor"));
        // An adapter given no list counts no rows.
        assertEquals(0, new RemoteNodeListAdapter(null, activity, null).getItemCount());
    }
}
