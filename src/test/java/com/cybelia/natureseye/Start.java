/*
 * main starts a CameraServer in the plain JVM, runs Host through JUnitCore so that everything
 * Android happens inside Robolectric's sandbox, then prints each failure's trace, stops the server
 * and exits with 0 on success or 1 otherwise. Host.launch resolves the launcher activity, builds
 * it, and keeps the main looper idling for an optional number of seconds. It then walks the
 * window's views for their texts and draws the decor view into a bitmap saved as a PNG.
 */
package com.cybelia.natureseye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import cameraserver.CameraServer;

/**
 * The app's start on this machine: `mvn -q test-compile exec:exec@launch`. It plays Android's
 * part only: starts the camera-server stand-in, resolves the manifest's launcher activity from the
 * MAIN/LAUNCHER intent and launches it under Robolectric, then prints the texts on the screen and
 * writes a PNG of the window. Not a test (its name matches none of surefire's patterns).
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        // The port that api_base_url names.
        CameraServer server = CameraServer.start(8765);
        // JUnitCore returns a Result instead of throwing, so the failures can be printed and
        // turned into the exit status.
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The server is stopped whether the run passed or not, before System.exit ends the JVM.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The Android host: runs inside Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void launch() throws Exception {
            // The first activity that answers MAIN/LAUNCHER in the app's package is used, and the
            // intent is made explicit with its class; if the manifest has none, get(0) throws and
            // the run fails.
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            launcher.setClassName(packageName, found.get(0).activityInfo.name);
            Class<? extends Activity> activityClass = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

            // launch.seconds defaults to 0, and the do-while still idles once; with 3 it idles
            // every 20 ms for three seconds, so later work has time to reach the screen.
            long until = System.currentTimeMillis() + 1000L * Long.getLong("launch.seconds", 0L);
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (System.currentTimeMillis() < until);

            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getName() + " (" + packageName + ")");
            printTexts(root);

            // NATIVE graphics mode lets draw render real pixels. At xhdpi one dp is two pixels, so
            // a decor view filling w360dp-h640dp gives 720 by 1280.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // launch.shot overrides the output path; a relative path resolves against the working
            // directory.
            String path = new java.io.File(System.getProperty("launch.shot", "target/start.png")).getAbsolutePath();
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + path);
        }

        /**
         * A depth-first walk that stops at any view that is not VISIBLE, so whole hidden subtrees
         * are skipped. A TextView with empty text prints its hint instead, and one with neither
         * prints nothing.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
                if (text != null && text.length() > 0) {
                    System.out.println("  " + text);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
