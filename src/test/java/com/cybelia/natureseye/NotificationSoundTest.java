/*
 * Tests the notification sound screen reached from the Account tab. openSounds signs in, opens
 * Account, waits for its loading save and then opens the list. rows renders the laid-out rows as
 * one string, row picks one by position, and saved reads one field of a user from the server.
 * Account and the sound screen act on the same user, so a pick must survive Account's later saves,
 * and a failed pick must keep the stored sound and tell the person. One test checks the adapter
 * alone for correct checks on reused rows.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybelia.natureseye.view.AccountFragment;
import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.ChangeNotificationSoundFragment;
import com.cybelia.natureseye.view.adapter.NotificationSoundAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** Account -> notification sound, the pick saved on the user. */
public class NotificationSoundTest extends WithServer {

    private MainActivity activity;

    /** Opens Account, waits for the save its switch makes on loading, then opens the sound list. */
    private void openSounds(String userId) throws InterruptedException {
        // Read before sign-in so the switch's loading save is detected by a changed stamp.
        String seeded = saved(userId, "updated_at");
        signIn(userId);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first tab", () -> shown(activity) != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_account);
        waitFor("the account", () -> shown(activity) instanceof AccountFragment
                && !activity.findViewById(R.id.account_progress).isShown());
        if (((CompoundButton) activity.findViewById(R.id.notificationSwitch)).isChecked()) {
            waitFor("the switch's save", () -> !seeded.equals(saved(userId, "updated_at")));
        }
        activity.findViewById(R.id.change_notification_sound).performClick();
        // A non-empty rows string means the list has laid out at least one row.
        waitFor("the sounds", () -> shown(activity) instanceof ChangeNotificationSoundFragment && rows().length() > 0);
    }

    /** The rows as shown, e.g. "pigs,pig1,gate,[natureboy],default" with the checked one in brackets. */
    private String rows() {
        RecyclerView list = activity.findViewById(R.id.notification_sound_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            RadioButton row = list.getChildAt(i).findViewById(R.id.soundName);
            // Rows after the first are preceded by a comma and the checked one is wrapped in
            // brackets, so "[gate]" marks gate as the pick.
            shown.append(i > 0 ? "," : "").append(row.isChecked() ? "[" + row.getText() + "]" : row.getText());
        }
        return shown.toString();
    }

    /**
     * position is a laid-out child index, not an adapter position.
     */
    private RadioButton row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.notification_sound_list)).getChildAt(position).findViewById(R.id.soundName);
    }

    /** A reused row of the checked sound shows the check of the sound it shows next. */
    @Test
    public void aReusedRowShowsItsOwnCheck() {
        ArrayList<HashMap> sounds = new ArrayList<>();
        for (String name : new String[]{"gate", "pigs"}) {
            HashMap<String, String> sound = new HashMap<>();
            sound.put("name", name);
            // String.valueOf gives "true" only for gate, so position 0 is the checked sound and
            // position 1 is not.
            sound.put("selected", String.valueOf(name.equals("gate")));
            sounds.add(sound);
        }
        Context context = RuntimeEnvironment.getApplication();
        NotificationSoundAdapter adapter = new NotificationSoundAdapter(context, sounds);
        // One holder bound first to gate and then to pigs goes through what a recycled row does;
        // the check left from gate must be cleared.
        NotificationSoundAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertFalse(((RadioButton) holder.itemView.findViewById(R.id.soundName)).isChecked());
    }

    /**
     * Returns the field as a string, or null when no user has the id.
     */
    private String saved(String userId, String field) {
        for (JsonElement user : server.collection("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(userId)) {
                return user.getAsJsonObject().get(field).getAsString();
            }
        }
        return null;
    }

    @Test
    public void pickedSoundIsSavedAndStaysAfterSwitchingTabs() throws Exception {
        openSounds("us-east-1:1");
        // User 1's seeded pick is natureboy, fourth of the five sounds.
        assertEquals("pigs,pig1,gate,[natureboy],default", rows());

        // Position 2 is gate in the order just asserted.
        row(2).performClick();
        waitFor("the saved sound", () -> "gate".equals(saved("us-east-1:1", "notification_sound")));
        waitFor("the toast", () -> "Notification sound set to gate.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pigs,pig1,[gate],natureboy,default", rows());

        // Back shows the Account tab's title; after another tab, Account's switch saves on
        // loading the user that holds the pick.
        activity.onBackPressed();
        waitFor("the account", () -> shown(activity) instanceof AccountFragment);
        TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        assertEquals("Account", title.getText().toString());
        // updated_at is kept to the second, so this pause makes Account's next save give a stamp
        // different from the one read below.
        Thread.sleep(1100);
        String before = saved("us-east-1:1", "updated_at");
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_nav);
        tabs.setSelectedItemId(R.id.bottombaritem_cameras);
        waitFor("the cameras", () -> shown(activity) instanceof CamerasFragment);
        tabs.setSelectedItemId(R.id.bottombaritem_account);
        waitFor("the switch's save", () -> !before.equals(saved("us-east-1:1", "updated_at")));
        assertEquals("gate", saved("us-east-1:1", "notification_sound"));
    }

    @Test
    public void pickSurvivesAccountSavesAndAFailedSaveIsToldAndKeepsTheSound() throws Exception {
        openSounds("us-east-1:4");
        // User 4 starts on pigs, so the first row is the checked one.
        assertEquals("[pigs],pig1,gate,natureboy,default", rows());

        // Position 4 is the last row, default.
        row(4).performClick();
        waitFor("the saved sound", () -> "default".equals(saved("us-east-1:4", "notification_sound")));
        // Back on Account, its save sends the user it shares with the sound screen: the new sound stays.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor("the account", () -> shown(activity) instanceof AccountFragment
                && !activity.findViewById(R.id.account_progress).isShown());
        ((EditText) activity.findViewById(R.id.firstName)).setText("Leo");
        activity.findViewById(R.id.save_user).performClick();
        waitFor("the saved name", () -> "Leo".equals(saved("us-east-1:4", "first_name")));
        // The name save sent the user holding the new sound, so the pick was not reverted.
        assertEquals("default", saved("us-east-1:4", "notification_sound"));
        activity.findViewById(R.id.change_notification_sound).performClick();
        waitFor("the sounds", () -> shown(activity) instanceof ChangeNotificationSoundFragment && rows().length() > 0);
        // Reopening the list shows the saved default as checked.
        assertEquals("pigs,pig1,gate,natureboy,[default]", rows());

        // A session the server no longer knows: the pick is not saved, and the person is told.
        activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
        // Position 1 is pig1; with the expired token its save is rejected.
        row(1).performClick();
        waitFor("the failure toast", () -> activity.getString(R.string.notification_sound_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The server still holds default after the failed pick.
        assertEquals("default", saved("us-east-1:4", "notification_sound"));
    }
}
