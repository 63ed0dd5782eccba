/*
 * Drives the Account tab end to end against the test server that WithServer provides. openAccount
 * signs a seeded user in, builds MainActivity, selects the tab and waits until loading settles.
 * The tests then read fields through text and button and check the server's copy through
 * serverUser. The tab saves the user on loading whenever the notification switch is on, so every
 * test must let that save land first, or later checks of updated_at or of saved fields race it.
 * openAccount sets the activity field, so it must run before the view helpers.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cybelia.natureseye.view.AccountFragment;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Account tab shows and saves the user, its switches and the support chat. */
public class AccountTest extends WithServer {

    private MainActivity activity;

    /** Opens the Account tab of the user, waits for its details and the save its switch makes on loading. */
    private void openAccount(String userId) throws InterruptedException {
        // The stamp is read before sign-in, so a change made by the loading save can be told apart
        // from the seeded value.
        String seeded = serverUser(userId).get("updated_at").getAsString();
        signIn(userId);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first tab", () -> shown(activity) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_account);
        // The progress view hiding marks the details as loaded, so the switch states read below
        // are the user's own and not defaults.
        waitFor("the account details", () -> shown(activity) instanceof AccountFragment
                && !activity.findViewById(R.id.account_progress).isShown());
        // Only a checked switch triggers the loading save; with it off updated_at stays as seeded,
        // which the last test relies on.
        if (button(R.id.notificationSwitch).isChecked()) {
            waitFor("the switch's save", () -> !seeded.equals(serverUser(userId).get("updated_at").getAsString()));
        }
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private CompoundButton button(int id) {
        return (CompoundButton) activity.findViewById(id);
    }

    /**
     * Searches the server's users by id and returns null when none matches.
     */
    private JsonObject serverUser(String id) {
        for (JsonElement u : server.collection("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** A save that fails says so. */
    @Test
    public void aFailedSaveSaysSo() throws Exception {
        openAccount("us-east-1:1");
        // The server goes down only after the account has loaded, so only the save fails.
        takeServerDown();
        activity.findViewById(R.id.save_user).performClick();
        waitFor("the toast", () -> "Your account could not be saved, please try again.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountTabShowsSavesAndOpensChat() throws Exception {
        openAccount("us-east-1:1");
        assertEquals("Dana", text(R.id.firstName));
        assertEquals("Fields", text(R.id.lastName));
        assertEquals("dana@example.com", text(R.id.emailAddress));
        assertTrue(button(R.id.notificationSwitch).isChecked() && button(R.id.surveySwitch).isChecked());

        ((EditText) activity.findViewById(R.id.firstName)).setText("Daria");
        ((EditText) activity.findViewById(R.id.emailAddress)).setText("daria@example.com");
        activity.findViewById(R.id.save_user).performClick();
        waitFor("the saved names", () -> serverUser("us-east-1:1").get("first_name").getAsString().equals("Daria"));
        // Back on the tab after another, its switch's save on loading sends the edited user.
        Thread.sleep(1100);
        String saved = serverUser("us-east-1:1").get("updated_at").getAsString();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_cameras);
        waitFor("the cameras", () -> shown(activity) instanceof com.cybelia.natureseye.view.CamerasFragment);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_account);
        waitFor("the switch's save", () -> !saved.equals(serverUser("us-east-1:1").get("updated_at").getAsString()));
        // The three fields are joined into one string so a single assertion compares them all and
        // shows all of them when it fails.
        assertEquals("Daria Fields daria@example.com", serverUser("us-east-1:1").get("first_name").getAsString() + " "
                + serverUser("us-east-1:1").get("last_name").getAsString() + " " + serverUser("us-east-1:1").get("email").getAsString());

        // Opening the chat must hand the edited, saved names and address to the support chat's
        // user, and the app's package name as its AppId property.
        activity.findViewById(R.id.support_chat).performClick();
        FreshchatUser chatUser = Freshchat.getInstance(activity).getUser();
        assertEquals("Daria Fields daria@example.com", chatUser.getFirstName() + " " + chatUser.getLastName() + " " + chatUser.getEmail());
        assertEquals(activity.getPackageName(), Freshchat.getInstance(activity).getUserProperties().get("AppId"));

        button(R.id.notificationSwitch).performClick();
        // Turning notifications off must reach the server's notifications_active field, so it is
        // waited for rather than asserted at once.
        waitFor("notifications off", () -> !serverUser("us-east-1:1").get("notifications_active").getAsBoolean());

        button(R.id.surveySwitch).performClick();
        // The survey choice is checked in local preferences, not on the server, and read right
        // after the click with no wait; the default of true makes a missing key fail too.
        assertFalse(activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("enable_surveys", true));
    }

    @Test
    public void switchesShowTheSavedValuesAndLoadingChangesNone() throws Exception {
        // commit writes synchronously, so the stored false is in place before the fragment reads
        // it on opening.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_surveys", false).commit();
        openAccount("us-east-1:4");
        assertFalse(button(R.id.notificationSwitch).isChecked());
        assertFalse(button(R.id.surveySwitch).isChecked());
        assertFalse(serverUser("us-east-1:4").get("notifications_active").getAsBoolean());
        // The seeded stamp unchanged shows that loading with the switch off made no save.
        assertEquals("2024-03-09T16:30:00", serverUser("us-east-1:4").get("updated_at").getAsString());
    }
}
