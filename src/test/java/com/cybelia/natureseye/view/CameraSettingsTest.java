/*
 * Edits camera settings through the camera view's config screen and reads the result back from the
 * server's cameras collection. Each test opens MainActivity as user 1, taps a camera row and then
 * the config button. Saved values are compared in the server's units: for example, spinner
 * position 2 for rotation is stored as 180, notification mode position 1 as "C" and interval
 * position 5 as 30. One test takes the server down to check that a failed save keeps the edits on
 * screen.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;
import com.cybelia.natureseye.view.custom.DrawView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A camera's settings, from the camera view's config button. */
public class CameraSettingsTest extends WithServer {

    /**
     * Scans the live collection on each call, so it sees saves as they happen; returns null when
     * no camera has the id.
     */
    static JsonObject camera(String id) {
        for (int i = 0; i < server.collection("cameras").size(); i++) {
            JsonObject camera = server.collection("cameras").get(i).getAsJsonObject();
            if (camera.get("id").getAsString().equals(id)) {
                return camera;
            }
        }
        return null;
    }

    static void openSettings(MainActivity activity, int position) throws InterruptedException {
        openCamera(activity, position);
        activity.findViewById(R.id.config_button).performClick();
        waitFor("the settings", () -> shown(activity) instanceof CameraConfigurationFragment);
    }

    @Test
    public void editedSettingsAndMotionBoxAreSavedAndTestNotificationIsSent() throws Exception {
        MainActivity activity = openMain();
        openSettings(activity, 0);
        ((EditText) activity.findViewById(R.id.camera_name)).setText("Gate West");
        ((Spinner) activity.findViewById(R.id.stream_rotation_value)).setSelection(2);
        // The click turns mirroring on, which the save stores as 1.
        activity.findViewById(R.id.mirror_stream_switch).performClick();
        ((Spinner) activity.findViewById(R.id.notification_mode_value)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.notification_interval_value)).setSelection(5);
        // The seed's box is (0.2,0.3)-(0.8,0.9); its top left corner is dragged to (0.1,0.1).
        DrawView box = activity.findViewById(R.id.motion_config_rectangles);
        // Touches go straight to the DrawView, with positions given as fractions of its size, so
        // the drag does not depend on the view's pixel dimensions.
        long t = SystemClock.uptimeMillis();
        // The press at (0.25,0.35) lands inside the box near its top left corner (0.2,0.3); the
        // move and the release then pull that corner to (0.1,0.1).
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.getWidth() * 0.25f, box.getHeight() * 0.35f, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, box.getWidth() * 0.15f, box.getHeight() * 0.2f, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, box.getWidth() * 0.1f, box.getHeight() * 0.1f, 0));

        activity.findViewById(R.id.test_notification_button).performClick();
        // The test notification is checked on the server, where it shows as a push_test count of 1
        // under the camera's actions.
        waitFor("the test notification", () -> camera("1").has("actions"));
        assertEquals(1, camera("1").getAsJsonObject("actions").get("push_test").getAsInt());

        activity.findViewById(R.id.save_camera_config).performClick();
        // A successful save returns to the camera list.
        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment);
        JsonObject saved = camera("1");
        assertEquals("Gate West", saved.get("name").getAsString());
        assertEquals(180, saved.get("rotation").getAsInt());
        assertEquals(1, saved.get("mirror").getAsInt());
        assertEquals("C", saved.get("notification_mode").getAsString());
        assertEquals(30, saved.get("notify_interval").getAsInt());
        // Corners run left-top, left-bottom, right-bottom, right-top: the dragged left and top
        // become 0.1, while the right edge at 0.8 and the bottom at 0.9 are kept.
        assertEquals("polygon((0.1,0.1),(0.1,0.9),(0.8,0.9),(0.8,0.1))", saved.get("motion_bounds").getAsString());
        assertEquals("0A-00-00-0B", saved.get("endpoint").getAsString());
    }

    /** A save that fails keeps the screen with its edits and says so. */
    @Test
    public void aFailedSaveStaysOnTheSettings() throws Exception {
        MainActivity activity = openMain();
        openSettings(activity, 0);
        // The server is taken down after the screen has loaded, so only the save fails; the next
        // test's startServer brings it up again.
        takeServerDown();
        ((EditText) activity.findViewById(R.id.camera_name)).setText("Gate West");
        activity.findViewById(R.id.save_camera_config).performClick();
        // The save button being enabled again marks the end of the failed save.
        waitFor("the save to end", () -> activity.findViewById(R.id.save_camera_config).isEnabled());
        assertEquals("Your camera could not be saved, please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof CameraConfigurationFragment);
        assertEquals("Gate West", ((EditText) activity.findViewById(R.id.camera_name)).getText().toString());
    }

    @Test
    public void storedSettingsAreShownAndAnEmptyMotionBoxIsTheWholeImage() throws Exception {
        MainActivity activity = openMain();
        openSettings(activity, 1);
        // Position 1 is camera 2, and its stored settings are shown as they are.
        assertEquals("Feeder Pen", ((EditText) activity.findViewById(R.id.camera_name)).getText().toString());
        assertEquals("180°", ((Spinner) activity.findViewById(R.id.stream_rotation_value)).getSelectedItem());
        assertTrue(((SwitchMaterial) activity.findViewById(R.id.mirror_stream_switch)).isChecked());
        assertEquals("Event Start", ((Spinner) activity.findViewById(R.id.notification_mode_value)).getSelectedItem());
        assertEquals("10 Minutes", ((Spinner) activity.findViewById(R.id.notification_interval_value)).getSelectedItem());

        // Saving without edits writes the same rotation, mirror and interval back, and turns the
        // empty motion box into the full 0 to 1 square.
        activity.findViewById(R.id.save_camera_config).performClick();
        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment);
        JsonObject saved = camera("2");
        assertEquals(180, saved.get("rotation").getAsInt());
        assertEquals(1, saved.get("mirror").getAsInt());
        assertEquals(10, saved.get("notify_interval").getAsInt());
        assertEquals("polygon((0.0,0.0),(0.0,1.0),(1.0,1.0),(1.0,0.0))", saved.get("motion_bounds").getAsString());
    }
}
