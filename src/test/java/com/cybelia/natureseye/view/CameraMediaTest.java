/*
 * Opens camera 1's media list through the action bar's "Media" item, found by its shown text, then
 * opens one media item and checks its details and image. A second test recreates the activity
 * while the media list is shown and expects the camera view to come back.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A camera's media, from the camera view's "Media" menu item. */
public class CameraMediaTest extends WithServer {

    @Test
    public void mediaAreListedWithImagesAndOneOpensWithItsImage() throws Exception {
        MainActivity activity = openMain();
        openCamera(activity, 0);
        CameraViewTest.shownText(activity.getWindow().getDecorView(), "Media").performClick();
        waitFor("the media list", () -> shown(activity) instanceof CameraMediaFragment);
        RecyclerView list = activity.findViewById(R.id.camera_media);
        // Waits for three rows and for the second row's thumbnail, since images arrive after the
        // rows are bound.
        waitFor("the three media with images", () -> list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(1) != null
                && ((ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.notification_thumbnail)).getDrawable() != null);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Motion capture 2", ((TextView) second.findViewById(R.id.notification_message)).getText().toString());

        second.performClick();
        waitFor("the media", () -> shown(activity) instanceof MediaFragment);
        // The details screen repeats the tapped row's name and adds the capture time.
        assertEquals("Motion capture 2", ((TextView) activity.findViewById(R.id.media_name)).getText().toString());
        assertEquals("06/02/2024 05:40 AM", ((TextView) activity.findViewById(R.id.media_time)).getText().toString());
        ImageView image = activity.findViewById(R.id.media_image);
        waitFor("the image", () -> image.getDrawable() != null);
    }

    /** The media list that the system recreates finds its camera again; the camera view reopens. */
    @Test
    public void aRecreatedMediaListComesBack() throws Exception {
        signIn("us-east-1:1");
        // The ActivityController is kept so that the activity can be recreated; main.get() returns
        // the new instance afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the camera list", () -> shown(main.get()) instanceof CamerasFragment);
        openCamera(main.get(), 0);
        CameraViewTest.shownText(main.get().getWindow().getDecorView(), "Media").performClick();
        waitFor("the media list", () -> shown(main.get()) instanceof CameraMediaFragment);
        // recreate tears down and rebuilds the activity with its saved state, as the system does
        // after a configuration change.
        main.recreate();
        // The screen that comes back is the camera view, not the media list.
        waitFor("the camera view", () -> shown(main.get()) instanceof CameraFragment);
    }
}
