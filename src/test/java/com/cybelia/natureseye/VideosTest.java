/*
 * Drives the Videos tab against the test server. openVideos signs in, switches tabs and waits for
 * a given row count; row and choose reach a row's views and its popup menu. notificationTitles and
 * target then read back the notifications posted and the file a download writes. Each test builds
 * a fresh activity, so the activity and list fields hold only the current test's screen, and
 * videos added with video() join the server's seeded ones, which are reset before each test.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.VideoFragment;
import com.cybelia.natureseye.view.VideosFragment;
import com.cybelia.natureseye.view.adapter.VideosAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;

/** The Videos tab lists, plays, downloads and refreshes the organization's videos. */
public class VideosTest extends WithServer {

    private MainActivity activity;
    private RecyclerView list;

    private void openVideos(int rows) throws InterruptedException {
        activity = openMain();
        activity.findViewById(R.id.bottombaritem_videos).performClick();
        // The list field is assigned inside the condition, so after this returns it points at the
        // recycler of the shown Videos screen; the count includes the loading row whenever one is
        // shown.
        waitFor("the video list", () -> shown(activity) instanceof VideosFragment
                && (list = activity.findViewById(R.id.videos_recycler)).getAdapter().getItemCount() == rows);
    }

    private View row(int position) {
        // Scrolling and then idling the main looper lays out the row; without it
        // findViewHolderForAdapterPosition can return null for an off-screen position and this
        // line throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and picks the item in the menu it opens. */
    private static void choose(View row, int item) {
        row.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item, as a user's pick would, instead of
        // clicking inside the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private String notificationTitles() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Titles are joined with commas in the order the shadow returns them; with no
        // notifications the result is the empty string, which downloadWaitsForPermission asserts.
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence("android.title"))).collect(Collectors.joining(","));
    }

    private static File target(String id) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trap_videos/" + id + ".mp4");
    }

    /**
     * Builds a video object for the server's videos collection, always in organization 1, with a
     * camera named after the id and the same start and stop time.
     */
    private static JsonObject video(String id, String status, String started, String url) {
        JsonObject video = new JsonObject();
        video.addProperty("id", id);
        video.addProperty("camera_name", "Camera " + id);
        video.addProperty("organization_id", "1");
        video.addProperty("status", status);
        video.addProperty("video_url", url);
        video.addProperty("started_at", started);
        video.addProperty("stopped_at", started);
        return video;
    }

    @Test
    public void completedVideoIsListedPlayedAndDownloaded() throws Exception {
        openVideos(4);
        // Position 2 holds video 1, as the download target and the played file name below show.
        View row = row(2);
        assertEquals("North Gate|COMPLETED|06/01/2024 08:59 PM|00:02:05", text(row, R.id.camera_name) + "|"
                + text(row, R.id.video_status) + "|" + text(row, R.id.video_timestamp) + "|" + text(row, R.id.video_duration));

        // The permission is granted before the pick; without it the download only asks for it, as
        // downloadWaitsForPermission shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(row, R.id.download_video);
        File file = target("1");
        // The stand-in scanner keeps the path but never calls back, so "Download Completed",
        // which the scan callback sends, can't be seen here.
        waitFor("the scan of the download", () -> ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        try (InputStream served = getClass().getResourceAsStream("/cameraserver/media/videos/video-1.mp4")) {
            // The written file must match, byte for byte, the file the server serves for video 1.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals("Download Started", notificationTitles());

        choose(row, R.id.play_video);
        waitFor("the player", () -> shown(activity) instanceof VideoFragment);
        VideoView player = activity.findViewById(R.id.video_view);
        // Playing streams from the media base URL plus the video's path, not from the downloaded
        // file.
        assertEquals(getString(R.string.base_media_url) + "videos/video-1.mp4", shadowOf(player).getVideoURIString());
    }

    @Test
    public void listPagesThroughTheCurrentOrganizationsVideosOnly() throws Exception {
        for (int i = 1; i <= 8; i++) {
            // Adds eight completed videos with ids 101 to 108, all in organization 1.
            server.add("videos", video("10" + i, "COMPLETED", "2024-05-0" + i + "T10:00:00", null));
        }
        // 12 of organization 1 (video 5 is organization 2's): a page of 10 and the loading row.
        openVideos(11);
        // Bringing the loading row at position 10 on screen asks for the next page, which holds
        // the last two videos and no loading row: 10 + 2 = 12 rows.
        row(10);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("Camera 101", text(row(11), R.id.camera_name));
    }

    @Test
    public void otherStatesAreRefreshedFromTheServerInsteadOfOffered() throws Exception {
        openVideos(4);
        View row = row(1);
        assertEquals("Corn Plot|PROCESSING", text(row, R.id.camera_name) + "|" + text(row, R.id.video_status));
        // The stand-in completes an unfinished video at its second fetch: this is the first.
        String url = getString(R.string.base_url) + "videos/4";
        // The request carries user 1's token in the same Authorization form the app uses, so the
        // server counts it as a fetch of video 4.
        new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url)
                .header("Authorization", "Token " + server.tokenFor("us-east-1:1")).build()).execute().close();

        row.performClick();
        // A row that is not completed opens no menu; the tap instead fetches the video again, and
        // this second fetch completes it.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        waitFor("the refreshed row", () -> text(row(1), R.id.video_status).equals("COMPLETED"));
        assertEquals("00:03:00", text(row(1), R.id.video_duration));
        // The adapter's own item is checked too, so the refresh must update the data and not only
        // the shown row.
        assertEquals("COMPLETED", ((VideosAdapter) list.getAdapter()).getItems().get(1).getStatus());

        choose(row(1), R.id.play_video);
        waitFor("the player", () -> shown(activity) instanceof VideoFragment);
        VideoView player = activity.findViewById(R.id.video_view);
        assertEquals(getString(R.string.base_media_url) + "videos/4.mp4", shadowOf(player).getVideoURIString());
    }

    /** A download that fails says so. */
    @Test
    public void aFailedDownloadSaysSo() throws Exception {
        // Its url points at a missing path, so the download cannot get the file; the test expects
        // this video at row 0.
        server.add("videos", video("9", "COMPLETED", "2024-06-09T10:00:00", getString(R.string.base_media_url) + "missing/9.mp4"));
        openVideos(5);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(row(0), R.id.download_video);
        waitFor("the failure notice", () -> notificationTitles().contains("Download Failed"));
    }

    @Test
    public void downloadWaitsForPermission() throws Exception {
        openVideos(4);
        choose(row(2), R.id.download_video);
        // Without a grant the pick requests the storage permission, posts no notification and
        // writes no file.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", notificationTitles());
        assertFalse(target("1").exists());
    }

    /**
     * Strings come from the test application's resources, so they match what the app itself reads.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
