/*
 * Exercises the create_organization form. fillIn opens MainActivity, picks the menu item, fills
 * the name and description and presses create; organizations reads the radio-button labels of the
 * organization rows currently laid out. One test follows a created organization into the user's
 * list, the server's collection and a switch that changes which cameras the Cameras tab lists. The
 * other checks that a blank name sends nothing.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.CreateOrganizationFragment;
import com.cybelia.natureseye.view.OrganizationsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The create_organization menu item's form. */
public class CreateOrganizationTest extends WithServer {

    private MainActivity activity;

    private void fillIn(String name, String description) throws InterruptedException {
        activity = openMain();
        shadowOf(activity).clickMenuItem(R.id.create_organization);
        waitFor("the form", () -> shown(activity) instanceof CreateOrganizationFragment);
        ((EditText) activity.findViewById(R.id.organization_name)).setText(name);
        ((EditText) activity.findViewById(R.id.organization_description)).setText(description);
        activity.findViewById(R.id.create_organization_button).performClick();
    }

    /**
     * Only laid-out children are read, and a missing recycler yields an empty list, so it can be
     * polled while another screen is still shown.
     */
    private List<String> organizations() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.organizations_recycler);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            RadioButton button = list.getChildAt(i).findViewById(R.id.organization_list_item);
            if (button != null) {
                rows.add(button.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void createdOrganizationIsAmongTheUsersOrganizations() throws Exception {
        // The padded name comes back as "Bottom Land" in both the list and the toast, so the form
        // trims it.
        fillIn("  Bottom Land ", "Traps by the river");
        waitFor("the organizations with the new one", () -> shown(activity) instanceof OrganizationsFragment
                && organizations().equals(List.of("Ridge Farm", "Creek Lease", "Bottom Land")));
        assertEquals("Organization Bottom Land created.", ShadowToast.getTextOfLatestToast());
        // The seed holds four organizations, the count the blank-name test asserts, so the new one
        // sits at index 4; the switch below expects its id to be "5".
        JsonObject created = server.collection("organizations").get(4).getAsJsonObject();
        assertEquals("Traps by the river", created.get("description").getAsString());
        assertEquals("us-east-1:1", created.get("owner_id").getAsString());

        // Switching to it there switches the app's user: the Cameras tab shows its cameras.
        server.add("cameras", JsonParser.parseString("{\"id\": \"99\", \"organization_id\": \"5\", \"name\": \"River Bend\"}").getAsJsonObject());
        RecyclerView list = activity.findViewById(R.id.organizations_recycler);
        // The third row is the new organization, last in the order checked above.
        list.getChildAt(2).findViewById(R.id.organization_list_item).performClick();
        // Index 0 of users is the signed-in owner here, and current_organization_id is the
        // server's record of the switch.
        waitFor("the switch", () -> "5".equals(server.collection("users").get(0).getAsJsonObject().get("current_organization_id").getAsString()));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_cameras);
        waitFor("the cameras of Bottom Land", () -> {
            RecyclerView cameras = activity.findViewById(R.id.cameras_recycler);
            return cameras != null && cameras.getChildCount() == 1 && cameras.getChildAt(0).findViewById(R.id.camera_name) != null
                    && "River Bend".equals(((TextView) cameras.getChildAt(0).findViewById(R.id.camera_name)).getText().toString());
        });
    }

    @Test
    public void withoutANameNothingIsSent() throws Exception {
        // A name of only spaces counts as missing: the toast is checked at once with no wait, and
        // the count stays at the seeded four.
        fillIn("   ", "no name");
        assertEquals(activity.getString(R.string.organization_name_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.collection("organizations").size());
    }
}
