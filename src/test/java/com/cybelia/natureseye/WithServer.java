/*
 * Base for the Robolectric tests that talk to CameraServer. One server per test class is started
 * lazily on the port of api_base_url, reset before every test and stopped after the class. Tests
 * sign in by writing preferences, open MainActivity, then poll with waitFor, which runs the main
 * looper between checks because the app's responses arrive on other threads. shown reads the
 * fragment in the main container, and the other helpers use it to tell which screen is up.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cameraserver.CameraServer;

/**
 * Base of the tests that reach the camera-server stand-in: it listens on the port that the app's
 * api_base_url names and is put back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {

    /**
     * Static so that it outlives each test instance; null means not running, which startServer and
     * takeServerDown rely on.
     */
    protected static CameraServer server;

    @Before
    public void startServer() throws Exception {
        // Only the first test of a class, or the first after takeServerDown, starts a server;
        // later tests reuse it.
        if (server == null) {
            Context app = RuntimeEnvironment.getApplication();
            server = CameraServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        }
        // reset restores the seed, so data a test added or saved does not leak into the next test.
        server.reset();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Stops the server, so that the app's next calls fail; the next test starts it again. */
    protected static void takeServerDown() {
        server.stop();
        // Clearing the field makes the next test's startServer start a new server instead of
        // resetting a stopped one.
        server = null;
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A fifteen-second deadline; a condition still false at that point fails the test with its
        // description.
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until) {
            // Idling first runs the callbacks that background responses posted, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives background threads time to deliver the next response.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Stores what a sign-in stores, for a test that starts behind it. */
    protected static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("token", server.tokenFor(userId))
                .putString("userId", userId)
                .commit();
    }

    /** Signs in as the seed's user 1 and opens MainActivity on its camera list. */
    protected static MainActivity openMain() throws InterruptedException {
        signIn("us-east-1:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the camera list", () -> shown(activity) instanceof com.cybelia.natureseye.view.CamerasFragment);
        return activity;
    }

    /** Waits until the app starts the given activity (from any thread) and returns its intent. */
    protected static Intent started(Class<?> activity) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            // Each call takes the next recorded start, so starts of other activities seen while
            // waiting are passed over and not returned.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the camera list's row at the position and returns the camera view it opens. */
    protected static com.cybelia.natureseye.view.CameraFragment openCamera(MainActivity activity, int position)
            throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.cameras_recycler);
        // Until the page comes, position 0 holds the loading row, which has no camera name.
        waitFor("camera row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.camera_name) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor("the camera view", () -> shown(activity) instanceof com.cybelia.natureseye.view.CameraFragment);
        return (com.cybelia.natureseye.view.CameraFragment) shown(activity);
    }

    protected static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_fragmentholder);
    }
}
