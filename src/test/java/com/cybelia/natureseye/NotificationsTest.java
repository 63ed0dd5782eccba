/*
 * Tests the Notifications tab against the server's seeded notifications. openTab opens the tab and
 * waits for an exact item count, texts reads descriptions from the adapter, row finds a laid-out
 * row by its message, and swipe feeds a left-to-right drag through the RecyclerView's touch
 * events. The first test covers paging, the detail screen with its image and deletion by swipe.
 * The second covers invite rows, whose tap accepts and whose reject button declines, and rows that
 * open a detail screen with or without an image.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.data.model.Notification;
import com.cybelia.natureseye.view.NotificationFragment;
import com.cybelia.natureseye.view.NotificationsFragment;
import com.cybelia.natureseye.view.adapter.NotificationsAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Notifications tab. */
public class NotificationsTest extends WithServer {

    private static final String INVITE = "Lee Morgan invited you to join Hill Club";

    private MainActivity activity;

    /** Opens the tab and waits for its first page: the rows, plus the loading row if more follow. */
    private void openTab(int rows) throws InterruptedException {
        activity = openMain();
        activity.findViewById(R.id.bottombaritem_notifications).performClick();
        waitFor("the notifications tab", () -> shown(activity) instanceof NotificationsFragment);
        // An exact count is waited for, so callers must pass the page's size including any loading
        // row.
        waitFor("the first page", () -> list().getAdapter().getItemCount() == rows);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.notifications_recycler);
    }

    /** The texts of the rows; the loading row has none. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : ((NotificationsAdapter) list().getAdapter()).getItems()) {
            texts.add(n.getDescription());
        }
        return texts;
    }

    /** The row on screen that shows this text. */
    private View row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.notification_message);
            if (message != null && text.contentEquals(message.getText())) {
                return list.getChildAt(i);
            }
        }
        // Only rows currently laid out are searched, so callers scroll a row into view before
        // asking for it.
        throw new AssertionError("no row " + text);
    }

    /** Drags the row across the list from left to right, as a finger does. */
    private void swipe(View row) {
        RecyclerView list = list();
        long t = SystemClock.uptimeMillis();
        // The drag runs along the row's vertical centre.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves go every 40 pixels from 30 up to the list's width, each stamped x milliseconds
        // after the down, so the drag crosses the whole width before the up at 400.
        for (int x = 30; x <= list.getWidth(); x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // A second of main-looper idling lets the swipe's follow-up work run before the server is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean listed(String list, String userId) {
        for (JsonElement org : server.collection("organizations")) {
            // Only organization "3" is searched; the list argument names its array, "members" or
            // "invited".
            if (org.getAsJsonObject().get("id").getAsString().equals("3")) {
                for (JsonElement m : org.getAsJsonObject().getAsJsonArray(list)) {
                    if (m.getAsJsonObject().get("id").getAsString().equals(userId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Test
    public void tabPagesOpensARowWithItsImageAndASwipeDeletesIt() throws Exception {
        // User 1 has 5 seeded rows, as openTab(5) shows, so these 8 make 13; a first page of 11
        // items, rows plus the loading row, means a page holds 10.
        for (int i = 1; i <= 8; i++) {
            JsonObject older = new JsonObject();
            older.addProperty("id", "10" + i);
            older.addProperty("type", "motion");
            older.addProperty("description", "Older motion " + i);
            older.addProperty("user_id", "us-east-1:1");
            older.addProperty("asset_path", "");
            // The day is "0" followed by i, so i must stay below 10 for a valid stamp; "Older
            // motion 1" has the earliest and is expected last.
            older.addProperty("created_at", "2024-05-0" + i + "T00:00:00");
            server.add("notifications", older);
        }
        openTab(11);
        // Reaching the loading row at position 10 brings the second page, whose 3 rows replace it:
        // 10 + 3 = 13 items.
        list().scrollToPosition(10);
        waitFor("the second page", () -> list().getAdapter().getItemCount() == 13);
        assertEquals("Older motion 1", texts().get(12));

        list().scrollToPosition(0);
        // Idling lets the list lay out its top rows before row searches them.
        shadowOf(Looper.getMainLooper()).idle();
        row("Motion at North Gate").performClick();
        waitFor("the notification", () -> shown(activity) instanceof NotificationFragment);
        assertEquals("Motion at North Gate", ((TextView) activity.findViewById(R.id.notification_detail_message)).getText().toString());
        waitFor("its image", () -> ((ImageView) activity.findViewById(R.id.notification_detail_image)).getDrawable() != null);

        activity.onBackPressed();
        // Back shows a fresh first page of 11 items again.
        waitFor("the list again", () -> shown(activity) instanceof NotificationsFragment && list().getAdapter().getItemCount() == 11);
        swipe(row("Motion at North Gate"));
        // The server's notification count dropping to 13 marks the delete.
        waitFor("the delete", () -> server.collection("notifications").size() == 13);
        // The refreshed first page again has 11 items, now headed by the invite.
        waitFor("the first page without it", () -> list().getAdapter().getItemCount() == 11 && INVITE.equals(texts().get(0)));
        assertFalse(texts().contains("Motion at North Gate"));
    }

    @Test
    public void inviteRowsJoinOrRejectWhileOtherRowsOpenTheirNotification() throws Exception {
        openTab(5);
        View invite = row(INVITE);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.accept_button).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.reject_button).getVisibility());
        // Rows that are not invites hide the accept button.
        assertEquals(View.GONE, row("Motion at North Gate").findViewById(R.id.accept_button).getVisibility());

        // Tapping an invite row accepts it; the list stays.
        invite.performClick();
        // Accepting must move the user into members of organization "3" and out of invited.
        waitFor("the membership", () -> listed("members", "us-east-1:1"));
        assertFalse(listed("invited", "us-east-1:1"));
        assertTrue(shown(activity) instanceof NotificationsFragment);

        // The accept already took the user out of invited, so the server is reset before the
        // reject is tried.
        server.reset();
        invite.findViewById(R.id.reject_button).performClick();
        waitFor("the invitation withdrawn", () -> !listed("invited", "us-east-1:1"));
        assertFalse(listed("members", "us-east-1:1"));

        // A video notification has no image.
        list().scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // A motion without an image has no spinner.
        assertEquals(View.GONE, row("Motion at East Field").findViewById(R.id.notification_image_progress).getVisibility());
        row("Video recorded at North Gate").performClick();
        waitFor("the notification", () -> shown(activity) instanceof NotificationFragment);
        // The detail screen hides its image view for a video notification.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_detail_image).getVisibility());
    }
}
