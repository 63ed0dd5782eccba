/*
 * Exercises the camera view: its snapshot and map marker, playing and stopping the stream, the
 * autofocus, drop and fetch actions, the Media screen, the landscape layout, and the bell that
 * mutes the camera for the user. Each test signs in and builds MainActivity through an
 * ActivityController kept in main, so it can press back and change configuration. It then opens a
 * camera row and waits until the camera view has its current user. Results are read from the
 * server's collections by seed position, so user index 0 is user 1.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The camera view, and the rules its bell and snapshot fetch rest on. */
public class CameraViewTest extends WithServer {

    /**
     * Set by open; the tests reach the activity through main.get().
     */
    private ActivityController<MainActivity> main;

    private CameraFragment open(String userId, int position) throws InterruptedException {
        signIn(userId);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the camera list", () -> shown(main.get()) instanceof CamerasFragment);
        return loaded(openCamera(main.get(), position));
    }

    private static CameraFragment loaded(CameraFragment camera) throws InterruptedException {
        // The bell and actions work on the current user, so tests wait for it before tapping.
        waitFor("the user", () -> camera.getCurrentUser() != null);
        return camera;
    }

    /** An object of the server's collection, by its place in the seed (user 1 and camera 1 are 0). */
    private static JsonObject at(String collection, int index) {
        return server.collection(collection).get(index).getAsJsonObject();
    }

    private static int actions(String name) {
        JsonObject actions = at("cameras", 0).getAsJsonObject("actions");
        // A missing actions object or a missing name counts as 0, as before the drop is confirmed.
        return actions == null || !actions.has(name) ? 0 : actions.get(name).getAsInt();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Reads the resource id the background was created from, e.g. R.drawable.bell_green.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void confirm(String message) {
        // Takes the newest dialog, checks its message and presses its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The shown view with the text, e.g. the action bar's "Media" item. */
    static View shownText(View view, String text) {
        // contentEquals compares against the CharSequence as shown; views that are not shown are
        // skipped, so a hidden copy of the text is never matched.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first and returns the first match in child order; for a view that is not
        // a ViewGroup the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cameraViewShowsTheCameraAndRunsItsActions() throws Exception {
        CameraFragment camera = open("us-east-1:1", 0);
        View view = camera.getView();
        ImageView snapshot = view.findViewById(R.id.placeholder_image);
        waitFor("the snapshot", () -> snapshot.getDrawable() != null);
        // myMap is set only once the map is ready, after the view is shown, so the test waits for
        // it.
        waitFor("the map", () -> camera.myMap != null);
        Marker marker = camera.myMap.getMarkers().get(0);
        assertEquals("North Gate 35.2226 -97.4395", marker.getTitle() + " " + marker.getPosition().latitude
                + " " + marker.getPosition().longitude);

        view.findViewById(R.id.play_button).performClick();
        // The same button starts and stops the stream: the first tap ends at Playing and
        // Connected, the second at Disconnected and Stopped.
        waitFor("the stream", () -> text(view, R.id.stream_status_label).equals("Playing"));
        assertEquals("Connected", text(view, R.id.session_status_label));
        view.findViewById(R.id.play_button).performClick();
        waitFor("the stop", () -> text(view, R.id.session_status_label).equals("Disconnected"));
        assertEquals("Stopped", text(view, R.id.stream_status_label));

        view.findViewById(R.id.autofocus).performClick();
        view.findViewById(R.id.drop_button).performClick();
        // Autofocus runs at once, while the drop waits for confirmation, so traps is still 0 here.
        assertEquals(0, actions("traps"));
        confirm("Are you sure you want to drop this trap?");
        waitFor("autofocus and drop", () -> actions("push_focus") == 1 && actions("traps") == 1);

        // Fetch: the task is polled while PENDING; at SUCCESS polling stops and the new image
        // arrives, as the app asks it, from https://<host of the snapshot address>/public/images/.
        View progress = view.findViewById(R.id.progressBar);
        view.findViewById(R.id.fetch_snapshot_button).performClick();
        waitFor("the fetch", () -> progress.getVisibility() == View.VISIBLE);
        waitFor("the task's end", () -> progress.getVisibility() == View.GONE);
        // Glide keeps its request on the view's tag, and the tag's text shows the address the new
        // image was asked from.
        assertTrue(String.valueOf(snapshot.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("model=https://127.0.0.1/public/images/1.jpg?"));
        waitFor("the reloaded image", () -> snapshot.getDrawable() != null);
        // Waiting well past the fetch leaves room for any further poll, so the count of 2 shows
        // that polling stopped after SUCCESS.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.collection("tasks").get(0).getAsJsonObject().get("polls").getAsInt());

        shownText(main.get().getWindow().getDecorView(), "Media").performClick();
        waitFor("the media list", () -> shown(main.get()) instanceof CameraMediaFragment);
        // Back from the media list returns to the same camera fragment, which must be resumed
        // again.
        main.get().onBackPressed();
        waitFor("the camera view", () -> shown(main.get()) instanceof CameraFragment && camera.isResumed());

        // Copies the current configuration and changes only its orientation, so the activity
        // receives a landscape change.
        Configuration landscape = new Configuration(main.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(landscape);
        assertFalse(main.get().getSupportActionBar().isShowing());
        assertEquals(View.GONE, main.get().findViewById(R.id.bottom_nav).getVisibility());
        // In landscape the action bar, the bottom bar and the map are all hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.map).getVisibility());
    }

    /**
     * The bell adds the camera to the user's mute list once and takes it out again; the list and
     * the camera view show the bell of the server's mute list. The mute is made on the user the
     * activity shares, so the Account tab's save on loading keeps it.
     */
    @Test
    public void bellTogglesTheCameraInTheMuteList() throws Exception {
        CameraFragment camera = open("us-east-1:1", 0);
        View bell = camera.getView().findViewById(R.id.notifications);
        bell.performClick();
        // The seed's mute list holds camera 3, and muting camera 1 appends it.
        waitFor("the mute", () -> at("users", 0).get("mute_notifications").toString().equals("[\"3\",\"1\"]"));
        assertEquals(R.drawable.bell_off_red, background(bell));
        // The pause lets the Account tab's save give an updated_at value that differs from the one
        // read next.
        Thread.sleep(1100);
        String before = at("users", 0).get("updated_at").getAsString();
        BottomNavigationView tabs = main.get().findViewById(R.id.bottom_nav);
        tabs.setSelectedItemId(R.id.bottombaritem_account);
        // Opening the Account tab saves the user; the next assertion checks that this save kept
        // the mute.
        waitFor("the switch's save", () -> !before.equals(at("users", 0).get("updated_at").getAsString()));
        assertEquals("[\"3\",\"1\"]", at("users", 0).get("mute_notifications").toString());
        tabs.setSelectedItemId(R.id.bottombaritem_cameras);
        // Back on the camera list, row 0 must show the muted bell before it is opened, and its
        // camera view then shows red.
        camera = fromList(0, R.drawable.bell_off);
        bell = camera.getView().findViewById(R.id.notifications);
        assertEquals(R.drawable.bell_off_red, background(bell));
        bell.performClick();
        waitFor("the unmute", () -> at("users", 0).get("mute_notifications").toString().equals("[\"3\"]"));
        assertEquals(R.drawable.bell_green, background(bell));
        // After the unmute, the list shows the plain bell again.
        reopen(0, R.drawable.bell);

        // The seed's muted camera opens red and its first tap unmutes it; without a GPS fix it
        // has no map.
        camera = reopen(2, R.drawable.bell_off);
        bell = camera.getView().findViewById(R.id.notifications);
        assertEquals(R.drawable.bell_off_red, background(bell));
        bell.performClick();
        waitFor("the unmute", () -> at("users", 0).get("mute_notifications").toString().equals("[]"));
        assertEquals(R.drawable.bell_green, background(bell));
        assertEquals(View.GONE, main.get().findViewById(R.id.map).getVisibility());
    }

    /** Back to the camera list, whose row shows the given bell, and opens that row again. */
    private CameraFragment reopen(int position, int listBell) throws InterruptedException {
        // Pressing back returns from the camera view to the camera list.
        main.get().onBackPressed();
        return fromList(position, listBell);
    }

    /** The camera list's row shows the given bell; opens that row. */
    private CameraFragment fromList(int position, int listBell) throws InterruptedException {
        waitFor("the list's bell", () -> {
            // The list is looked up on every check, since it may not exist until the camera list
            // is shown again.
            androidx.recyclerview.widget.RecyclerView list = main.get().findViewById(R.id.cameras_recycler);
            // Until the page comes, the position holds the loading row, which has no bell.
            return list != null && list.findViewHolderForAdapterPosition(position) != null
                    && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notificationStatus) != null
                    && CameraListTest.bell(list, position) == listBell;
        });
        return loaded(openCamera(main.get(), position));
    }

    /** With notifications off on the account, the bell offers to turn them on first. */
    @Test
    public void bellOnAccountWithNotificationsOffTurnsThemOn() throws Exception {
        // User 4, at index 3 in the seed, has notifications turned off on the account.
        CameraFragment camera = open("us-east-1:4", 0);
        camera.getView().findViewById(R.id.notifications).performClick();
        confirm("Notifications are disabled on your account currently, would you like to enable them?");
        waitFor("notifications on", () -> at("users", 3).get("notifications_active").getAsBoolean());
        // Accepting only turns notifications on; the camera is not added to the mute list.
        assertEquals("[]", at("users", 3).get("mute_notifications").toString());
    }
}
