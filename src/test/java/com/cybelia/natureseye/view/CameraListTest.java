/*
 * Checks the paged camera list of user 1's organization. Rows are read as "name online signal
 * battery" strings, with "-" for hidden views, and the bell icon is read by the drawable resource
 * it was created from. One test pages to the end and opens a camera; the other rebinds two view
 * holders to each other's positions to show that binding resets every field. bell is
 * package-visible so that CameraViewTest can check the list's bell too.
 */
package com.cybelia.natureseye.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.WithServer;

import org.junit.Test;

/** The camera list of the current organization, page by page, and its rows. */
public class CameraListTest extends WithServer {

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // Both GONE and INVISIBLE read as "-", so an offline row reads like "Creek Crossing
        // Offline - -".
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "-";
    }

    /** Name, online, signal and battery as the row shows them ("-" for a hidden view). */
    private static String row(View row) {
        return text(row, R.id.camera_name) + " " + text(row, R.id.active_status) + " "
                + text(row, R.id.signal_status) + " " + text(row, R.id.batteryStatusText);
    }

    private static View at(RecyclerView list, int position) {
        // Throws if the position is not laid out, so callers read only rows that are on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int bell(RecyclerView list, int position) {
        ImageView bell = at(list, position).findViewById(R.id.notificationStatus);
        // Compares by the resource id the drawable was created from, e.g. R.drawable.bell or
        // R.drawable.bell_off.
        return shadowOf(bell.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listPagesThroughTheCamerasAndATapOpensOne() throws Exception {
        MainActivity activity = openMain();
        RecyclerView list = activity.findViewById(R.id.cameras_recycler);
        // The first page: ten cameras and the loading row behind them.
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("North Gate Online Signal: 23 11.90 V", row(at(list, 0)));
        assertEquals("Creek Crossing Offline - -", row(at(list, 2)));
        // The bell follows the user's mute list, which holds Creek Crossing.
        assertEquals(R.drawable.bell, bell(list, 0));
        assertEquals(R.drawable.bell, bell(list, 1));
        assertEquals(R.drawable.bell_off, bell(list, 2));
        ImageView thumbnail = at(list, 0).findViewById(R.id.thumbnail);
        // The thumbnail loads after the row is bound, so it is waited for; once it is there the
        // row's progress view is gone.
        waitFor("the snapshot", () -> thumbnail.getDrawable() != null);
        assertEquals(View.GONE, at(list, 0).findViewById(R.id.camera_progress).getVisibility());

        // Scrolling to the end loads the last page from the cursor; no loading row follows it and
        // scrolling on asks for nothing more.
        list.scrollBy(0, 5000);
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 5000);
        // The pause and idle give any request the second scroll might make time to land before the
        // count is checked again.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Wallow Offline - -", row(at(list, 11)));

        // Position 10 is a camera now that the last page replaced the loading row; its name
        // becomes the action bar title.
        CameraFragment camera = openCamera(activity, 10);
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        assertEquals("Salt Lick", title.getText().toString());
        assertTrue(camera.isResumed());
    }

    /** A row the list reuses shows the camera now bound to it, not the one before. */
    @Test
    public void reusedRowShowsItsNewCamera() throws Exception {
        MainActivity activity = openMain();
        RecyclerView list = activity.findViewById(R.id.cameras_recycler);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        RecyclerView.ViewHolder offlineRow = list.findViewHolderForAdapterPosition(2);
        RecyclerView.ViewHolder onlineRow = list.findViewHolderForAdapterPosition(0);
        // Binding the offline row to position 0 and the online row to position 2 swaps their
        // cameras, so any field a bind does not set would keep the old camera's value.
        list.getAdapter().bindViewHolder(offlineRow, 0);
        list.getAdapter().bindViewHolder(onlineRow, 2);
        assertEquals("North Gate Online Signal: 23 11.90 V", row(offlineRow.itemView));
        assertEquals("Creek Crossing Offline - -", row(onlineRow.itemView));
    }
}
