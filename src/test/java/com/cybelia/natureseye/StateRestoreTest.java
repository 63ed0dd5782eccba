/*
 * Builds MainActivity through an ActivityController so the test can send configuration changes and
 * recreate the activity, then checks the bars and the restored screen. rotate copies the current
 * configuration, changes only its orientation and delivers it; barsShown needs both the action bar
 * and the bottom navigation. A camera in landscape hides the action bar, and back plus portrait
 * bring both bars back on the same instance. A recreate with a camera open returns to that camera
 * with working controls. Once the camera tab has been left, a recreate shows the list.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybelia.natureseye.view.CameraFragment;
import com.cybelia.natureseye.view.CamerasFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Rotations re-apply the bars, and a recreated MainActivity reopens the open camera. */
public class StateRestoreTest extends WithServer {

    private static void rotate(ActivityController<MainActivity> main, int orientation) {
        // A copy keeps the activity's own Configuration untouched until the change is delivered.
        Configuration configuration = new Configuration(main.get().getResources().getConfiguration());
        configuration.orientation = orientation;
        // When the activity handles the change itself, the same instance receives it; otherwise
        // the controller recreates the activity.
        main.configurationChange(configuration);
        // Lets the action bar's show and hide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean barsShown(MainActivity activity) {
        return activity.getSupportActionBar().isShowing()
                && activity.findViewById(R.id.bottom_nav).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rotationReappliesTheBarsAndRecreationReopensTheCamera() throws Exception {
        signIn("us-east-1:1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment);

        // The camera view hides the bars in landscape; back on the list, turning the phone
        // upright brings them back (same activity: MainActivity handles the change itself).
        openCamera(activity, 0);
        rotate(main, Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        waitFor("the camera list", () -> shown(activity) instanceof CamerasFragment && shown(activity).isResumed());
        rotate(main, Configuration.ORIENTATION_PORTRAIT);
        // main.get() == activity proves no recreation happened.
        assertTrue(main.get() == activity && barsShown(activity));

        openCamera(activity, 1);
        // recreate replaces the activity, so the new instance is taken from the controller.
        main.recreate();
        MainActivity recreated = main.get();
        waitFor("the camera view", () -> shown(recreated) instanceof CameraFragment && shown(recreated).isResumed());
        TextView title = recreated.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        // The title must name the camera at index 1, showing that the camera itself was restored
        // and not only the fragment type.
        assertEquals("Feeder Pen", title.getText().toString());
        shown(recreated).getView().findViewById(R.id.autofocus).performClick();
        // Autofocus on the restored view must reach the server as an actions entry on the second
        // camera.
        waitFor("the autofocus", () -> server.collection("cameras").get(1).getAsJsonObject().has("actions"));

        // Once a tab has left the camera, a recreated activity shows the list.
        ((BottomNavigationView) recreated.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_cameras);
        waitFor("the camera list", () -> shown(recreated) instanceof CamerasFragment && shown(recreated).isResumed());
        main.recreate();
        // main.get() is read inside the lambda because recreate has replaced the instance again.
        waitFor("the camera list", () -> shown(main.get()) instanceof CamerasFragment && shown(main.get()).isResumed());
    }
}
