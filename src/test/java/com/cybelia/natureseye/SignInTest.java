package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J1: sign in from the launcher. */
public class SignInTest extends WithServer {

    private SignInActivity activity;

    private void logIn(String email, String password) {
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailField)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.logInButton).performClick();
    }

    @Test
    public void goodLoginStoresTokenAndUserAndOpensMain() throws Exception {
        logIn("dana@example.com", "dana-pass-1");
        SharedPreferences preferences = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        waitFor("MainActivity", () -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals("us-east-1:1", preferences.getString("userId", null));
        assertTrue(server.collection("users").size() > 0 && preferences.getString("token", "").length() > 0);
    }
}
