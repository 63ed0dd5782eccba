package com.cybelia.natureseye.data.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.BuildConfig;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.MobileDevice;
import com.cybelia.natureseye.util.AppPreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Service class for receiving push notifications and subscribing to topics related to Camera and device registration
 */

public class GcmListenerService extends FirebaseMessagingService {

    /**
     * Each entry is subscribed to as "/topics/" plus the name, for example "/topics/global".
     */
    private static final String[] TOPICS = {"global"};
    private static String TAG = GcmListenerService.class.getCanonicalName();
    /**
     * Every non-Freshchat message overwrites this, so it holds the sound key of the last message
     * handled.
     */
    String soundName = "gate";

    public GcmListenerService() {
        // Creating the channels here means they exist before the first notification is posted to
        // them.
        createNotificationChannels();
    }

    /**
     * Called to submit a device token to a Notification Server in order to receive push notifications
     */
    public static void registerToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the method returns without changing the stored flag and
                        // without sending the completion broadcast.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());

                        // The flag only records that the request was started: submitDevice runs
                        // asynchronously, and its failures reach onError rather than this catch.
                        try {
                            // Log
                            Log.i(TAG, "FCM Registration Token received");

                            sendRegistrationToServer(token);

                            subscribeTopics();

                            // Successful token refresh, no need to try again
                            sp.edit().putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, true).apply();

                        } catch (Exception e) {
                            Log.d(TAG, "Failed to complete token refresh", e);

                            // Failed to refresh the token, try again on the next app start
                            sp.edit().putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, false).apply();
                        }

                        // Notify UI that token refresh is complete, so subscribing can commence.
                        Intent registrationComplete = new Intent(AppPreferences.REGISTRATION_COMPLETE);
                        LocalBroadcastManager.getInstance(Application.getAppContext()).sendBroadcast(registrationComplete);
                    }
                });
    }

    /**
     * Called when the FCM registration token is created or refreshed.
     */
    @Override
    public void onNewToken(String token) {
        // FCM registration token has been initialized or refreshed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Unlike registerToken, this path also passes the token to Freshchat before registering it
        // with the backend.
        try {
            // Log
            Log.i(TAG, "FCM Registration Token received");

            // For Freshchat
            Freshchat.getInstance(getApplicationContext()).setPushRegistrationToken(token);

            sendRegistrationToServer(token);

            subscribeTopics();

            // Successful token refresh, no need to try again
            sp.edit().putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, true).apply();

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);

            // Failed to refresh the token, try again on the next app start
            sp.edit().putBoolean(AppPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Notify UI that token refresh is complete, so subscribing can commence.
        Intent registrationComplete = new Intent(AppPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Looks up a resource id by its field name via reflection
     * @return the resource id, or -1 if it cannot be found
     */
    public static int getResId(String resName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(resName);
            // R.raw fields are static, so the object argument is ignored and any value works here.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns -1 when no raw resource has that name.
            return -1;
        }
    }

    /**
     * Called to send local notifications
     * @param context the value of the context
     * @param title the title of the notification
     * @param msg the message text of the notification
     */
    public void sendLocalNotification(Context context, String title, String msg) {
        // "WD_default" is one of the channels created in createNotificationChannels.
        Notification n = new NotificationCompat.Builder(context, "WD_default")
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(createID(), n);
    }

    /**
     * Called when message is received.
     *
     * @param message Remote message that has been received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Recreating a channel that already exists keeps its sound and importance, so calling this
        // on every message only adds channels that are missing.
        createNotificationChannels();

        // is the notification triggered by Freshchat
        if (Freshchat.isFreshchatNotification(message)) {
            Freshchat.getInstance(getApplicationContext());
            Freshchat.handleFcmMessage(getApplicationContext(), message);
        }
        else {
            String from = message.getFrom();
            Map<String, String> data = message.getData();
            System.out.println(data);

            // Get the message from the data payload of the message; a payload without one gives a
            // notification with no text.
            String dataMessage = data.get("message");
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + dataMessage);

            try {
                // A payload without a "sound" key makes get return null, and toString then throws,
                // which selects "default".
                soundName = data.get("sound").toString();
            } catch (NullPointerException e) {
                soundName = "default";
            }

            // This is built the same way as in createNotificationChannel, so the sound key picks
            // one of the channels created there.
            String channelId = "WD_" + soundName;

            // "default" and "pig1" use the system notification sound. Any other key is looked up
            // as a raw resource with the same name.
            Uri sound =  soundName.equals("default") || soundName.equals("pig1") ?
                    Settings.System.DEFAULT_NOTIFICATION_URI :
                    Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/" + getResId(soundName, R.raw.class));

            Log.d("NotificationReceived", channelId);


            // Create the target notification
            Notification n  = new NotificationCompat.Builder(this, channelId)
                    .setContentText(dataMessage)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setSound(sound)
                    .setAutoCancel(true)
                    .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

            // IDs have one-second resolution, so two messages in the same second share an ID and
            // the later one replaces the earlier.
            notificationManager.notify(createID(), n);
        }
    }

    private void createNotificationChannel(String soundKey) {

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.d("createNotifChannel", "Creating Notification Channel WD_" + soundKey);

            CharSequence name = "WD_" + soundKey;
            // This must match the sound choice in onMessageReceived, because a channel's sound
            // cannot be changed once the channel exists.
            Uri sound = soundKey.equals("default") || soundKey.equals("pig1") ?
                    Settings.System.DEFAULT_NOTIFICATION_URI :
                    Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/" + getResId(soundKey, R.raw.class));
            String description = "WD";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("WD_" + soundKey, name, importance);
            channel.setDescription(description);
            channel.setSound(sound, attributes);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = Application.getAppContext().getSystemService(
                    NotificationManager.class);
            // If the manager is unavailable, the channel is silently skipped.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Called to create channels for notifications
     */
    private void createNotificationChannels() {
        // Create channels for sounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("pigs");
            createNotificationChannel("pig1");
            createNotificationChannel("gate");
            createNotificationChannel("natureboy");
            createNotificationChannel("default");
        }
    }

    /**
     * Called to create an integer to be used as the id of a notification
     * Note the id is built from the current day of month and time of day (ddHHmmss)
     * @return the id of the notification
     **/
    public int createID(){
        Date now = new Date();
        // For example, the 31st at 23:59:59 gives 31235959. The largest possible value fits well
        // within int range. IDs repeat each month.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.US).format(now));
    }

    /**
     * Sends updated token to server.
     *
     * @param token The new token.
     */
    private static void sendRegistrationToServer(String token) {

        MobileDevice device = new MobileDevice();
        device.setToken(token);
        // The device type is always "gcm", whatever transport delivered the token.
        device.setDeviceType("gcm");
        device.setName("Android Device");

        // The request runs on the io scheduler and its callbacks run on the main thread. Errors
        // are only printed and are not retried here.
        ApiUtils.getAPIService().submitDevice(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MobileDevice>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Submit device token completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(MobileDevice device) {
                        Log.i(TAG, "Successfully submitted device - " + device);
                    }
                });
    }

    /**
     * Subscribes to all topics in the list of topics defined in this class
     *
     */
    private static void subscribeTopics() {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }
}
