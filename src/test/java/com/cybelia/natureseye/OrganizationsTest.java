/*
 * Opens the signed-in user's organizations through the action bar's back button, then checks
 * switching and leaving against the test server. A row reads as its item text, with * added when
 * that radio button is checked, so a state reads like "Ridge Farm*", "Creek Lease". Switching is
 * done by a click and must be reverted when it fails. Leaving goes through a long press and its
 * dialog: the negative button keeps the membership, and the positive one removes it.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.OrganizationsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The action bar's back button opens the user's organizations: switch to one, leave one. */
public class OrganizationsTest extends WithServer {

    private MainActivity activity;

    /**
     * Waits for at least one row as well as the fragment, so the assertions right after do not
     * read an empty list.
     */
    private void openOrganizations() throws InterruptedException {
        activity = openMain();
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back).performClick();
        waitFor("the organizations", () -> shown(activity) instanceof OrganizationsFragment && !rows().isEmpty());
    }

    /** The organizations shown, the checked one marked with "*". */
    private List<String> rows() {
        return texts(R.id.organizations_recycler, R.id.organization_list_item);
    }

    /**
     * A missing list yields an empty result instead of throwing, which lets waitFor poll before
     * the list exists. Children without a textId view are skipped.
     */
    private List<String> texts(int listId, int textId) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                rows.add(text.getText() + (text instanceof RadioButton && ((RadioButton) text).isChecked() ? "*" : ""));
            }
        }
        return rows;
    }

    /**
     * Matches the text without the * marker, so a checked row is found by its bare name.
     */
    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.organizations_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.organization_list_item);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + rows());
    }

    /**
     * The first stored user, whose current_organization_id shows which organization the server has
     * as current.
     */
    private JsonObject user1() {
        return server.collection("users").get(0).getAsJsonObject();
    }

    @Test
    public void tapSwitchesTheOrganizationAndTheCameraListFollows() throws Exception {
        openOrganizations();
        assertEquals(List.of("Ridge Farm*", "Creek Lease"), rows());

        // Clicking the other organization must move the check and store id 2 as the user's current
        // organization.
        row("Creek Lease").findViewById(R.id.organization_list_item).performClick();
        waitFor("Creek Lease checked", () -> rows().equals(List.of("Ridge Farm", "Creek Lease*")));
        assertEquals("2", user1().get("current_organization_id").getAsString());

        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_cameras);
        // The cameras tab must then list the new organization's cameras, in that order.
        waitFor("the cameras of Creek Lease", () -> shown(activity) instanceof CamerasFragment
                && texts(R.id.cameras_recycler, R.id.camera_name).equals(List.of("Lease Road", "Blind Stand")));
    }

    /** A switch that fails is taken back. */
    @Test
    public void aFailedSwitchIsTakenBack() throws Exception {
        openOrganizations();
        // With the server down the switch cannot be saved, so the check must return to the first
        // organization.
        takeServerDown();
        row("Creek Lease").findViewById(R.id.organization_list_item).performClick();
        waitFor("Ridge Farm checked again", () -> rows().equals(List.of("Ridge Farm*", "Creek Lease")));
    }

    /** Holds a finger on the row beside the name for 800 ms, then lifts it. */
    private static void hold(View row) {
        // The main looper advances 800 ms while the finger is down, so delayed long-press
        // callbacks run before the up event.
        float x = row.getWidth() * 0.75f, y = row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressOffersToLeaveAndYesLeaves() throws Exception {
        openOrganizations();
        hold(row("Creek Lease"));
        // The dialog's title is the organization's name; the negative button must keep the user,
        // so the second organization still lists the user's id.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Creek Lease", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(server.collection("organizations").get(1).toString().contains("\"us-east-1:1\""));
        // The press did not also switch to it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ridge Farm*", "Creek Lease"), rows());
        assertEquals("1", user1().get("current_organization_id").getAsString());

        // performLongClick opens the same dialog without a touch sequence; the positive button
        // leaves, and the server's second organization must lose the user's id.
        row("Creek Lease").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the leave to reach the server",
                () -> !server.collection("organizations").get(1).toString().contains("\"us-east-1:1\""));

        // Reopening the list loads it again, and only the remaining organization is left, still
        // checked.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back).performClick();
        waitFor("the organizations without Creek Lease", () -> rows().equals(List.of("Ridge Farm*")));
    }
}
