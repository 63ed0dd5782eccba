/*
 * Drives SignInActivity's form against the test server by filling in e-mail and password and
 * pressing the log-in button. logIn builds the activity only once per test, so later calls reuse
 * the same screen and its state. A good login stores userId and token in the preferences file and
 * starts MainActivity. Form checks raise toasts without disabling the button, while a rejected
 * password shows a dialog. A missing server or a 500 answer gives the button back with a toast.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** Sign in from the launcher. */
public class SignInTest extends WithServer {

    private SignInActivity activity;

    private void logIn(String email, String password) {
        // Built on the first call only, so a test's toasts, dialogs and button state accumulate on
        // one activity.
        if (activity == null) {
            activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        }
        ((EditText) activity.findViewById(R.id.emailField)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.logInButton).performClick();
    }

    @Test
    public void goodLoginStoresTokenAndUserAndOpensMain() throws Exception {
        logIn("dana@example.com", "dana-pass-1");
        started(MainActivity.class);
        // Sign-in must finish once MainActivity is started, so back does not return to the form.
        waitFor("sign-in to close", activity::isFinishing);
        SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertEquals("us-east-1:1", preferences.getString("userId", null));
        // The token only has to be non-empty; its value comes from the server.
        assertTrue(preferences.getString("token", "").length() > 0);
    }

    /** A bad form shows its toast and keeps the button on; a wrong password (400) shows the dialog. */
    @Test
    public void badFormShowsToastsAndWrongPasswordShowsDialog() throws Exception {
        // An address with no domain fails the e-mail check and an empty password fails the
        // password check, both before any request, so the button stays enabled.
        logIn("dana@", "dana-pass-1");
        assertEquals(activity.getString(R.string.check_email), ShadowToast.getTextOfLatestToast());
        logIn("dana@example.com", "");
        assertEquals(activity.getString(R.string.check_password), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.logInButton).isEnabled());

        logIn("dana@example.com", "wrong");
        // The button is off while the request is in flight and back on once the dialog shows; no
        // token may be stored.
        assertFalse(activity.findViewById(R.id.logInButton).isEnabled());
        waitFor("the invalid-login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.invalid_login), shadowOf(dialog).getMessage().toString());
        assertTrue(activity.findViewById(R.id.logInButton).isEnabled());
        assertNull(activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("token", null));
    }

    /** No answer, or an answer other than 200 and 400, gives the button back with a toast. */
    @Test
    public void failedLoginGivesTheButtonBack() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
        takeServerDown();
        logIn("dana@example.com", "dana-pass-1");
        waitFor("the button back", () -> activity.findViewById(R.id.logInButton).isEnabled());
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        // Answers every path with status 500 and no body (length -1), an answer that is neither
        // 200 nor 400.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            // Cleared so the toast asserted below can only come from this attempt.
            ShadowToast.reset();
            logIn("dana@example.com", "dana-pass-1");
            assertFalse(activity.findViewById(R.id.logInButton).isEnabled());
            waitFor("the button back", () -> activity.findViewById(R.id.logInButton).isEnabled());
            assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            broken.stop(0);
        }
    }

    /** Back on the first screen leaves sign-in instead of emptying it. */
    @Test
    public void backOnTheFirstScreenLeaves() {
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
