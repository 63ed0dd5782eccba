/*
 * Logs out from MainActivity's menu and checks the server and local effects: the device record is
 * gone, preferences are empty and SignInActivity is started. Once the removal has completed there
 * must still be exactly one logout and no second sign-in screen.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The logout menu item removes the device, logs out on the server and clears the sign-in. */
public class LogoutTest extends WithServer {

    @Test
    public void logoutRemovesDeviceClearsPreferencesAndOpensSignIn() throws Exception {
        MainActivity activity = openMain();
        // Waiting for the submitted device first ensures the logout has a device to remove.
        waitFor("the device", () -> server.collection("devices").toString().contains("1.90.3"));

        shadowOf(activity).clickMenuItem(R.id.logout);
        started(SignInActivity.class);
        assertEquals(0, server.collection("devices").size());
        assertTrue(activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        // One logout and one sign-in screen, also once the removal has completed.
        Thread.sleep(500);
        // The pause and the idle let late callbacks run, so a duplicate logout or start would show
        // in the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.collection("logouts").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
