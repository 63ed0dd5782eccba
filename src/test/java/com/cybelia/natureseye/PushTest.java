/*
 * Feeds data messages straight into a GcmListenerService built by Robolectric and inspects what it
 * posts through the shadowed NotificationManager. startService signs in and creates the service
 * before each test; receive finds a posted notification by its text, and sound reads the sound of
 * that notification's channel. The tests cover tokens reaching the server's devices collection,
 * how the sound key picks the channel, and a message whose source value keeps it out of the tray.
 */
package com.cybelia.natureseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.cybelia.natureseye.data.remote.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages through GcmListenerService. */
public class PushTest extends WithServer {

    /**
     * Created fresh before each test, so no test sees another's service instance.
     */
    private GcmListenerService service;
    private NotificationManager manager;

    @Before
    public void startService() {
        signIn("us-east-1:1");
        service = Robolectric.buildService(GcmListenerService.class).create().get();
        manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Hands the service a data message and returns the system notification it posted. */
    private Notification receive(String message, String sound) {
        // A null sound leaves the key out of the payload rather than sending an empty value.
        Map<String, String> data = new HashMap<>();
        data.put("message", message);
        if (sound != null) {
            data.put("sound", sound);
        }
        service.onMessageReceived(new RemoteMessage("/topics/global", data));
        // String.valueOf turns a missing text into "null", so a notification without text never
        // throws here; the first one whose text equals message is returned.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (message.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + message);
    }

    /** The sound played: on Android 8+ the one of the notification's channel. */
    private Uri sound(Notification n) {
        // Assumes a channel with that id is registered on the manager.
        return manager.getNotificationChannel(n.getChannelId()).getSound();
    }

    private static List<String> tokens() {
        List<String> tokens = new ArrayList<>();
        for (JsonElement device : server.collection("devices")) {
            tokens.add(device.getAsJsonObject().get("token").getAsString());
        }
        return tokens;
    }

    @Test
    public void tokensReachTheServerAndAMessageRingsItsSound() throws Exception {
        // The topic count before the test is noted, so only the subscriptions made here are
        // compared.
        int subscribed = FirebaseMessaging.getInstance().getSubscribedTopics().size();
        // A token comes in through onNewToken and another through registerToken, which reads
        // FirebaseMessaging's token; both must end up among the device tokens.
        service.onNewToken("refreshed-token");
        GcmListenerService.registerToken();
        String stored = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor("both tokens", () -> tokens().containsAll(Arrays.asList("refreshed-token", stored)));
        List<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        // Each registration subscribes to the global topic once, so two new entries appear.
        assertEquals(Arrays.asList("/topics/global", "/topics/global"), topics.subList(subscribed, topics.size()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("sentTokenToServer", false));

        Notification n = receive("Motion at North Gate", "natureboy");
        // A sound with a raw resource gets the channel WD_ plus its name, and a URI built from the
        // app's package and the raw resource id.
        assertEquals("WD_natureboy", n.getChannelId());
        assertEquals(Uri.parse("android.resource://com.cybelia.HogEyeCameras/" + R.raw.natureboy), sound(n));
    }

    @Test
    public void theSoundChoosesTheChannel() {
        // pig1 and a message without a sound ring the system's sound.
        Notification pig1 = receive("Motion at Feeder Pen", "pig1");
        assertEquals("WD_pig1", pig1.getChannelId());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(pig1));
        Notification none = receive("Motion at East Field", null);
        assertEquals("WD_default", none.getChannelId());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, sound(none));
        // A sound the app has no file for is still posted, under its own name.
        assertEquals("WD_moo", receive("Motion at Lease Road", "moo").getChannelId());
        // A payload without a message is posted too, with no text.
        service.onMessageReceived(new RemoteMessage("/topics/global", Collections.singletonMap("sound", "gate")));
        // The notification without text cannot be found by receive, so it is matched by its
        // channel instead.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "WD_gate".equals(n.getChannelId())));
    }

    @Test
    public void aFreshchatMessageGoesToFreshchatNotTheTray() {
        Map<String, String> data = new HashMap<>();
        data.put("source", "freshchat_user");
        data.put("message", "Support replied");
        service.onMessageReceived(new RemoteMessage("freshchat", data));
        // The manager must hold no notification at all after this message.
        assertEquals(0, shadowOf(manager).size());
    }
}
