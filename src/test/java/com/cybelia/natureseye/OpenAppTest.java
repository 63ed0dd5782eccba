/*
 * Checks what MainActivity does on start for three stored sign-ins. A complete user gets the
 * Cameras title and a device record with a version and type "gcm". An expired token leads to
 * SignInActivity. A user without names gets the new-user form, which refuses empty names, then
 * saves them and shows the cameras.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.NewUserInfoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening the app loads the stored user and shows what that user needs. */
public class OpenAppTest extends WithServer {

    @Test
    public void completeUserSeesCamerasTabAndDeviceIsSubmitted() throws Exception {
        MainActivity activity = openMain();
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        assertEquals("Cameras", title.getText().toString());
        // Waited for rather than asserted, as the device record appears only after setup returns.
        waitFor("the device", () -> device("us-east-1:1") != null);
        assertEquals("gcm", device("us-east-1:1").get("device_type").getAsString());
    }

    @Test
    public void unauthorizedUserGoesToSignIn() throws Exception {
        // The stored token is one the server does not accept, so setup alone must lead to
        // SignInActivity; commit makes both values present before setup reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").putString("userId", "us-east-1:1").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        started(SignInActivity.class);
    }

    /** Names missing: the form refuses empty names, then saves them on the server and shows the cameras. */
    @Test
    public void incompleteProfileSavesNamesThenShowsCameras() throws Exception {
        signIn("us-east-1:2");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the new-user form", () -> shown(activity) instanceof NewUserInfoFragment);
        // The form starts with the address the server already holds for user 2.
        assertEquals("new@example.com", ((EditText) activity.findViewById(R.id.emailAddress)).getText().toString());

        // With both names empty the save is refused by a toast, which is checked at once.
        activity.findViewById(R.id.save_new_user_info).performClick();
        assertEquals(activity.getString(R.string.new_user_info_check_names), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.firstName)).setText(" Nia ");
        ((EditText) activity.findViewById(R.id.lastName)).setText("Cole");
        ((EditText) activity.findViewById(R.id.emailAddress)).setText("nia@example.com");
        activity.findViewById(R.id.save_new_user_info).performClick();
        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment);
        JsonObject user = user("us-east-1:2");
        // The padded first name must be stored trimmed for this joined string to match.
        assertEquals("Nia Cole nia@example.com", user.get("first_name").getAsString() + " "
                + user.get("last_name").getAsString() + " " + user.get("email").getAsString());
        waitFor("a camera row", () -> ((RecyclerView) activity.findViewById(R.id.cameras_recycler)).getChildCount() > 0);
    }

    /** The device that MainActivity submitted for the user (it carries the app version). */
    private static JsonObject device(String userId) {
        for (JsonElement d : server.collection("devices")) {
            JsonObject device = d.getAsJsonObject();
            // Only records with a non-null version count, so other device records of the same user
            // are skipped; returns null when none matches.
            if (userId.equals(device.get("user_id").getAsString()) && device.has("version")
                    && !device.get("version").isJsonNull()) {
                return device;
            }
        }
        return null;
    }

    private static JsonObject user(String id) {
        for (JsonElement u : server.collection("users")) {
            if (id.equals(u.getAsJsonObject().get("id").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }
}
