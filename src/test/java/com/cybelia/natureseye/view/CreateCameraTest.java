/*
 * Drives the new-camera form of MainActivity under Robolectric against the server that WithServer
 * provides. It covers a successful create, a failed one, recreation of the activity while the form
 * is open, and the endpoint field's formatting and save checks. Each test reaches the form through
 * openCreate and fills fields, with setText or key by key with type. It then clicks save and polls
 * with waitFor until the expected fragment or state appears. Results are read back from the
 * server's collections and from ShadowToast.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A new camera through the create_camera menu item. */
public class CreateCameraTest extends WithServer {

    /**
     * Opens the main screen, clicks create_camera on the options menu through the Robolectric
     * shadow, and blocks until CameraConfigurationFragment is the shown fragment. The form's views
     * exist only after that, so callers must not look them up before this returns.
     */
    private static MainActivity openCreate() throws InterruptedException {
        MainActivity activity = openMain();
        shadowOf(activity).clickMenuItem(R.id.create_camera);
        waitFor("the new camera form", () -> shown(activity) instanceof CameraConfigurationFragment);
        return activity;
    }

    /** Types the text key by key at the cursor, as a keyboard does. */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is inserted at getSelectionEnd rather than appended, so if the field's text
            // handling adds a hyphen and moves the cursor, the next key lands after it; setText
            // would replace the whole text at once instead.
            field.getText().insert(field.getSelectionEnd(), String.valueOf(key));
        }
    }

    private static void backspace(EditText field) {
        // The range is the one character before the cursor; with the cursor at the start the range
        // would begin at -1, so this needs text before the cursor.
        int end = field.getSelectionEnd();
        field.getText().delete(end - 1, end);
    }

    @Test
    public void newCameraIsCreatedInTheCurrentOrganizationAndListed() throws Exception {
        MainActivity activity = openCreate();
        // A form for a new camera must hide the configuration section and the test-notification
        // button entirely (GONE, not INVISIBLE), since there is no saved camera to configure or
        // test yet.
        assertEquals(View.GONE, activity.findViewById(R.id.config_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.test_notification_button).getVisibility());
        ((EditText) activity.findViewById(R.id.camera_name)).setText("Pond Cam");
        // The endpoint is typed, not set, so the field's formatting runs; the eight keys
        // "0a00001f" must reach the server as "0A-00-00-1F", as checked below.
        type(activity.findViewById(R.id.camera_endpoint), "0a00001f");
        activity.findViewById(R.id.save_camera_config).performClick();

        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment);
        // Takes the last entry of the cameras collection as the camera just saved, which holds
        // only if the save appends and nothing else added a camera meanwhile.
        JsonObject created = server.collection("cameras").get(server.collection("cameras").size() - 1).getAsJsonObject();
        assertEquals("Pond Cam", created.get("name").getAsString());
        assertEquals("0A-00-00-1F", created.get("endpoint").getAsString());
        // getAsString also accepts a JSON number, so this passes whether the id is stored as 1 or
        // "1".
        assertEquals("1", created.get("organization_id").getAsString());
        RecyclerView list = activity.findViewById(R.id.cameras_recycler);
        // RecyclerView lays out only the rows in view, and getChildCount counts only those. Each
        // poll therefore scrolls to the last adapter position, where the new camera is expected,
        // before scanning the laid-out rows for the name.
        waitFor("the new camera's row", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.camera_name);
                if (name != null && name.getText().toString().equals("Pond Cam")) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A creation that fails keeps the filled-in form and says so. */
    @Test
    public void aFailedCreationStaysOnTheForm() throws Exception {
        MainActivity activity = openCreate();
        // The server goes down only after the form has opened, so the form itself loads and only
        // the save request fails.
        takeServerDown();
        ((EditText) activity.findViewById(R.id.camera_name)).setText("Pond Cam");
        type(activity.findViewById(R.id.camera_endpoint), "0a00001f");
        activity.findViewById(R.id.save_camera_config).performClick();
        // The save button stays disabled while the request runs, so its becoming enabled again
        // marks the end of the failed call, by which time the error toast must have been shown.
        waitFor("the save to end", () -> activity.findViewById(R.id.save_camera_config).isEnabled());
        assertEquals("Your camera could not be created, please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Pond Cam", ((EditText) activity.findViewById(R.id.camera_name)).getText().toString());
    }

    /** The system recreates the open form from its arguments, then the user's list shows. */
    @Test
    public void aRecreatedFormComesBack() throws Exception {
        signIn("us-east-1:1");
        // The activity is built here rather than through openMain because recreate needs the
        // ActivityController. Every later lookup goes through main.get(), since recreate replaces
        // the activity instance.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the camera list", () -> shown(main.get()) instanceof CamerasFragment);
        shadowOf(main.get()).clickMenuItem(R.id.create_camera);
        waitFor("the new camera form", () -> shown(main.get()) instanceof CameraConfigurationFragment);
        // After recreate the camera list must be what ends up shown, not the form.
        main.recreate();
        waitFor("the camera list", () -> shown(main.get()) instanceof CamerasFragment);
    }

    @Test
    public void endpointIsFormattedAsTypedAndSaveChecksNameAndEndpoint() throws Exception {
        MainActivity activity = openCreate();
        EditText name = activity.findViewById(R.id.camera_name);
        EditText endpoint = activity.findViewById(R.id.camera_endpoint);
        View save = activity.findViewById(R.id.save_camera_config);
        // The count before any save, compared at the end to prove that none of the rejected saves
        // created a camera.
        int cameras = server.collection("cameras").size();

        type(endpoint, "cb0071");
        // Letters are uppercased and a hyphen follows every two characters as they are typed: "cb"
        // gives "CB-", "00" gives "CB-00-", "71" gives "CB-00-71-".
        assertEquals("CB-00-71-", endpoint.getText().toString());
        // Backspace on a hyphen takes the character before it too.
        backspace(endpoint);
        assertEquals("CB-00-7", endpoint.getText().toString());
        // The endpoint is still incomplete here, yet the toast names the missing name, so save
        // checks the name before the endpoint.
        type(endpoint, "1");
        save.performClick();
        assertEquals("Please enter a camera name.", ShadowToast.getTextOfLatestToast());
        name.setText("Pond Cam");
        save.performClick();
        // With a name present, the incomplete endpoint is rejected as invalid, a different message
        // from the empty one below.
        assertEquals("Your camera endpoint is invalid, please check and try again.", ShadowToast.getTextOfLatestToast());
        endpoint.setText("");
        save.performClick();
        assertEquals("Please enter your camera endpoint.", ShadowToast.getTextOfLatestToast());
        // The field holds eleven characters at most.
        type(endpoint, "cb00710a5");
        assertEquals("CB-00-71-0A", endpoint.getText().toString());
        assertEquals(cameras, server.collection("cameras").size());
    }
}
