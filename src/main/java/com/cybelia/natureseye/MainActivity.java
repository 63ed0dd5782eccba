/*
 * Main screen after sign-in. It loads the signed-in user from the API using the id kept in the
 * "preferences" store, builds the bottom-navigation fragments, and then shows either the cameras
 * list or a profile form when the user's name or email is missing. The bottom nav, the title-bar
 * back button and the options menu all swap fragments into one holder frame and hand each fragment
 * the loaded user. Once the user loads, the device's messaging token is registered with the
 * server; logout removes the device, calls the logout endpoint and clears the stored preferences
 * before opening sign-in. A one-off connect-time check to the API host warns about high latency,
 * and a camera kept as JSON in currentCamera is saved and restored across state loss.
 */
package com.cybelia.natureseye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.MobileDevice;
import com.cybelia.natureseye.data.model.Status;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.data.remote.GcmListenerService;
import com.cybelia.natureseye.view.AccountFragment;
import com.cybelia.natureseye.view.BottomBarFragment;
import com.cybelia.natureseye.view.CameraConfigurationFragment;
import com.cybelia.natureseye.view.CameraFragment;
import com.cybelia.natureseye.view.CamerasFragment;
import com.cybelia.natureseye.view.CreateOrganizationFragment;
import com.cybelia.natureseye.view.NewUserInfoFragment;
import com.cybelia.natureseye.view.NotificationsFragment;
import com.cybelia.natureseye.view.OrganizationUsersFragment;
import com.cybelia.natureseye.view.OrganizationsFragment;
import com.cybelia.natureseye.view.VideosFragment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements BottomBarFragment.OnFragmentInteractionListener  {

    private static String TAG = MainActivity.class.getCanonicalName();

    /**
     * Made visible when getUser starts; hidden on a failed load, when the cameras list is shown,
     * or when a camera screen is restored.
     */
    private ProgressBar mainProgressBar;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays null until getUser's onNext runs. Every fragment built here receives this value, so a
     * screen opened before the load finishes gets null.
     */
    private User currentUser = null;

    /**
     * Written only by onRestoreInstanceState from the saved "userId" key.
     */
    public String currentUserId = null;

    /**
     * JSON form of the open camera, written by updateCurrentCamera and cleared by every bottom-nav
     * tap. getUser shows the cameras list only while this is null, and it is saved and restored
     * with the instance state.
     */
    public String currentCamera = null;
    /**
     * Set by setCamera, or decoded from currentCamera when a camera screen is rebuilt in
     * onRestoreInstanceState.
     */
    private Camera camera;

    /**
     * Records the tag of the last tab chosen through switchFragment.
     */
    private String currentFragmentTag;
    /**
     * Passed to replace so a fragment can later be found by tag; the single-camera screen uses its
     * own literal tag, "tag_frag_camera", in onRestoreInstanceState.
     */
    private static final String TAG_FRAGMENT_CAMERAS = "tag_frag_cameras";
    private static final String TAG_FRAGMENT_NOTIFICATIONS = "tag_frag_notifications";
    private static final String TAG_FRAGMENT_ACCOUNT = "tag_frag_account";
    private static final String TAG_FRAGMENT_ORGANIZATION = "tag_frag_organization";
    private static final String TAG_FRAGMENT_VIDEOS = "tag_frag_videos";
    private static final String TAG_FRAGMENT_ORGANIZATIONS = "tag_frag_organizations";

    /**
     * The index in this list is the bottom-nav position used by switchFragment, 0 to 4, in the
     * order buildFragmentsList appends. The list stays empty until the user has loaded.
     */
    private List<BottomBarFragment> fragments = new ArrayList<>(4);

    private APIService mAPIService;
    /**
     * Start time of the user request, read in getUser's onNext to time the response.
     */
    private long reqStart;

    /**
     * Camera id carried by the launching intent under "CAMERA_ID"; getStringExtra leaves it null
     * when the extra is absent.
     */
    private String notificationCameraId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the progress bar and
        // bottom nav would not be found.
        setContentView(R.layout.activity_main);

        // initialize the Freshchat SDK
        FreshchatConfig freshchatConfig = new FreshchatConfig(
                "YOUR_FRESHCHAT_APP_ID",
                "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);

        // The SDK is initialised here, before the unread-count receiver registered in onResume can
        // call into it.
        com.freshchat.consumer.sdk.Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

       mainProgressBar = findViewById(R.id.mainProgressBar);

        // Assumes the theme supplies a support action bar; the title and back button live in the
        // custom top_title_bar view installed next.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(R.layout.top_title_bar);
        showTitleBar();
        showBottomNav();

        // Read back only after setCustomView, so the title TextView and back button come from
        // top_title_bar.
        View view =getSupportActionBar().getCustomView();

        final TextView titleTextView = view.findViewById(R.id.action_bar_title);
        ImageButton mBackImageButton = view.findViewById(R.id.action_bar_back);

        GcmListenerService.registerToken();

        try {
            System.out.println("------------- Loading Intent --------------");
            Intent intent = getIntent();
            System.out.println("------------- Getting Intent ID -----------------");
            notificationCameraId = intent.getStringExtra("CAMERA_ID");
            if (notificationCameraId != null) {
                System.out.println(notificationCameraId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Passes currentUser as it is at click time. The transaction goes on the back stack, so
        // pressing Back returns to the screen that was shown before.
        mBackImageButton.setOnClickListener(v -> {
            // The back button always opens the organizations list and adds it to the back stack.
            final BottomBarFragment newFragment = buildOrganizationsFragment("Organizations");
            newFragment.setCurrentUser(currentUser);
            getSupportFragmentManager().beginTransaction().addToBackStack("organization_list_fragment").replace(R.id.frame_fragmentholder, newFragment, TAG_FRAGMENT_ORGANIZATIONS).commit();
        });

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav);
        // When the app name resource equals this value, the videos tab is removed. The matching
        // switch case and the position-4 fragment still exist but cannot be reached from the menu.
        if (getString(R.string.app_name).equals("SatCam")) {
            bottomNavigationView.getMenu().removeItem(R.id.bottombaritem_videos);
        }

        // Each tab clears currentCamera so a later state save does not bring a camera screen back,
        // then shows the fragment at the matching list position. For example, tapping Account
        // calls switchFragment(2, …), which is the account fragment appended third in
        // buildFragmentsList.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.bottombaritem_cameras:
                    currentCamera = null;
                    switchFragment(0, TAG_FRAGMENT_CAMERAS);
                    titleTextView.setText(R.string.cameras_title);
                    return true;
                case R.id.bottombaritem_notifications:
                    currentCamera = null;
                    switchFragment(1, TAG_FRAGMENT_NOTIFICATIONS);
                    titleTextView.setText(R.string.notifications_title);
                    return true;
                case R.id.bottombaritem_account:
                    currentCamera = null;
                    switchFragment(2, TAG_FRAGMENT_ACCOUNT);
                    titleTextView.setText(R.string.account_title);
                    return true;
                case R.id.bottombaritem_organization:
                    currentCamera = null;
                    switchFragment(3, TAG_FRAGMENT_ORGANIZATION);
                    titleTextView.setText(R.string.organization_title);
                    return true;
                case R.id.bottombaritem_videos:
                    currentCamera = null;
                    switchFragment(4, TAG_FRAGMENT_VIDEOS);
                    titleTextView.setText("Videos");
                    return true;
                default:
                    return false;
            }
        });

        // Must be assigned before getUser runs below and before any logout, since both call it.
        mAPIService = ApiUtils.getAPIService();

        // Receives the connect time in milliseconds as a string. For example, "312" is above 250
        // and opens the latency dialog, while "0", which getPing returns on failure, shows
        // nothing.
        final Observer<String> pingObserver = new Observer<String>() {
            @Override
            public void onCompleted() {
                Log.d("onCompleted", "Completed");
            }

            @Override
            public void onError(Throwable e) {
                Log.d("onError", "onError");
            }

            @Override
            public void onNext(String ping) {
                if (Long.parseLong(ping) > 250) {
                    new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                            .setTitle("High network latency...")
                            .setMessage("Network latency is currently " + ping + "ms which can result in poor app performance.")
                            .setIcon(R.drawable.alert_circle)
                            .show();
                }
            }
        };

        // getPing blocks on a DNS lookup and a socket connect, so it runs on a new thread; the
        // result is observed on the main thread because the observer builds a dialog.
        runPing()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pingObserver);

        // If no id is stored, getString returns the null default and getUser is called with null.
        // If reading the preferences throws, the error is recorded and sign-in opens, with finish
        // removing this activity from the stack.
        try {
            SharedPreferences preferences = getApplication().getSharedPreferences("preferences", MODE_PRIVATE);
            getUser(preferences.getString("userId", null));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Intent no_prefs_intent = new Intent(this, SignInActivity.class);
            startActivity(no_prefs_intent);
            finish();
        }

    }

    /**
     * Fetches the user on the io scheduler and handles the result on the main thread. On success
     * it stores the user, fills the fragment list, registers the device token, and picks the first
     * screen. Each call resets reqStart and shows the progress bar.
     */
    public void getUser(String userId) {
        reqStart = System.currentTimeMillis();
        mainProgressBar.setVisibility(View.VISIBLE);
        mAPIService.user(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "List user completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        mainProgressBar.setVisibility(View.GONE);
                        try {
                            // The error is classified by matching its message text. A null message
                            // throws here, which the catch below records. A 401 opens sign-in
                            // without finishing this activity; other messages show no dialog.
                            if (e.getMessage().contains("HTTP 401")) {
                                Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                                startActivity(intent);
                            } else if (e.getMessage().contains("SSL handshake timed out") || e.getMessage().contains("after 10000ms")) {
                                new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                                        .setTitle("Error")
                                        .setMessage("Unable to establish connection to server.  Please check your internet connection and try again.")
                                        .setIcon(R.drawable.alert_circle)
                                        .show();
                            } else if (e.getMessage().contains("No address associated with hostname")) {
                                new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                                        .setTitle("Error")
                                        .setMessage("Unable to resolve host name.  Please check your internet connection or DNS settings and try again.")
                                        .setIcon(R.drawable.alert_circle)
                                        .show();
                            }
                        } catch (Exception exc) {
                            FirebaseCrashlytics.getInstance().recordException(exc);
                        }

                        // Every error is recorded, whichever branch above ran.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onNext(User u) {
                        long reqEnd = System.currentTimeMillis();
                        // Rough estimate in bits: JSON length times 8. For example, 500 characters
                        // gives 4000; over 0.5 s, reqSize / reqTime prints 8000 per second.
                        double reqSize = new Gson().toJson(u).length() * 8;
                        double reqTime = (reqEnd - reqStart) / 1000.00;
                        System.out.println("------ EST SIZE ------");
                        System.out.println(reqSize);
                        System.out.println(reqTime);
                        System.out.println(reqSize / reqTime);

                        // Set before buildFragmentsList and switchFragment so the fragments
                        // receive a non-null user.
                        currentUser = u;

                        try {
                            buildFragmentsList();
                        } catch (IllegalStateException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        // Only a failure listener is attached; the installation id itself is not
                        // used here.
                        FirebaseInstallations.getInstance().getId().addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.getLocalizedMessage();
                            }
                        });

                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // The device is submitted only when a token was obtained; a failed
                                // token task does nothing more.
                                if (task.isSuccessful()) {
                                    // Grab the device info and save it server side for notifications
                                    MobileDevice device = new MobileDevice();
                                    device.setToken(task.getResult());
                                    // Uses the same device type, "gcm", that logout passes to
                                    // removeDevice.
                                    device.setDeviceType("gcm");
                                    device.setVersion(BuildConfig.VERSION_NAME);
                                    device.setName(Settings.Global.getString(getContentResolver(), Settings.Global.DEVICE_NAME));
                                    device.setUseWDMSNS(true);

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
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                }

                                                @Override
                                                public void onNext(MobileDevice o) {
                                                    Log.i(TAG, "Successfully submitted device - " + o);
                                                }
                                            });
                                }
                            }
                        });

                        // If any of email, first name or last name is missing, the profile form
                        // replaces the holder, and the progress bar is left as it is on this path.
                        if (currentUser.getEmail() == null || currentUser.getFirstName() == null || currentUser.getLastName() == null) {
                            NewUserInfoFragment newUserInfoFragment = new NewUserInfoFragment();
                            newUserInfoFragment.setCurrentUser(currentUser);
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, newUserInfoFragment, newUserInfoFragment.getTag()).commit();
                        } else {
                            // Crash reports are tagged with the user's email as their user id.
                            FirebaseCrashlytics.getInstance().setUserId(currentUser.getEmail());
                            // A camera restored by onRestoreInstanceState sets currentCamera
                            // first, so this keeps the cameras list from replacing it.
                            if (currentCamera == null) {
                                mainProgressBar.setVisibility(View.GONE);
                                switchFragment(0, TAG_FRAGMENT_CAMERAS);
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so unread-count broadcasts are handled only
        // while the activity is in the foreground and each registration has a matching removal.
        IntentFilter intentFilter = new IntentFilter(
                "com.freshchat.consumer.sdk.MessageCountChanged");

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(unreadCountChangeReceiver,
                intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister receiver from receiving updates
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(unreadCountChangeReceiver);
    }

    /**
     * Uses the application context, so the returned manager is not tied to one activity instance.
     */
    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public void onFragmentInteraction(Uri uri) {
        /**
         * this interaction listener can be used to handle interaction events from the fragment and pass them to the activity
         */
    }

    /**
     * Shows the fragment at a bottom-nav position, first giving it the current user. Out-of-range
     * positions are ignored; for example, a tab tapped before the user loads finds an empty list
     * and nothing happens.
     */
    private void switchFragment(int position, String tag) {
        try {
            if (position < fragments.size() && position >= 0) {
                fragments.get(position).setCurrentUser(currentUser);
                currentFragmentTag = tag;
                // A fragment that is already attached is not replaced again, so tapping the tab on
                // screen only updates its user and the recorded tag.
                if (!fragments.get(position).isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, fragments.get(position), tag).commit();
                }
            }
        } catch (IllegalStateException e) {
            // A commit made after the state was saved throws here; the activity then starts a
            // fresh copy of itself and finishes this one.
            e.printStackTrace();
            Intent new_act = new Intent(this, MainActivity.class);
            startActivity(new_act);
            finish();
        }
    }

    /**
     * The order of the appends fixes the positions 0 to 4 that the bottom-nav switch and getUser
     * pass to switchFragment, so reordering them changes which screen each tab opens.
     */
    private void buildFragmentsList() {
        BottomBarFragment camerasFragment = buildCamerasFragment("Cameras");
        BottomBarFragment notificationsFragment = buildNotificationsFragment("Notifications");
        BottomBarFragment accountFragment = buildAccountFragment("Account");
        BottomBarFragment organizationFragment = buildOrganizationFragment("Organization");
        BottomBarFragment videosFragment = buildVideosFragment("Videos");

        // These fragments were just constructed and are not yet attached, so each check passes.
        if (!camerasFragment.isAdded()) {
            fragments.add(camerasFragment);
        }

        if (!notificationsFragment.isAdded()) {
            fragments.add(notificationsFragment);
        }

        if (!accountFragment.isAdded()) {
            fragments.add(accountFragment);
        }

        if (!organizationFragment.isAdded()) {
            fragments.add(organizationFragment);
        }

        if (!videosFragment.isAdded()) {
            fragments.add(videosFragment);
        }
    }

    /**
     * Each builder creates its fragment and passes the title in the arguments under
     * BottomBarFragment.ARG_TITLE.
     */
    private BottomBarFragment buildCamerasFragment(String msg) {
        CamerasFragment fragment = new CamerasFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    private BottomBarFragment buildNotificationsFragment(String msg) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    private BottomBarFragment buildAccountFragment(String msg) {
        AccountFragment fragment = new AccountFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    private BottomBarFragment buildOrganizationFragment(String msg) {
        OrganizationUsersFragment fragment = new OrganizationUsersFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    private BottomBarFragment buildVideosFragment(String msg) {
        VideosFragment fragment = new VideosFragment();
        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Used only by the title-bar back button; a new instance is built on each click rather than
     * being kept in the fragments list.
     */
    private BottomBarFragment buildOrganizationsFragment(String msg) {
        OrganizationsFragment fragment = new OrganizationsFragment();

        Bundle bundle = new Bundle();

        bundle.putString(BottomBarFragment.ARG_TITLE, msg);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.top_title_bar_menu, menu);
        return true;
    }

    /**
     * Options-menu actions replace the holder with a creation screen or start logout. The super
     * result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        Bundle bundle = new Bundle();

        switch (id) {
            case R.id.create_camera:
                Camera c = new Camera();
                // The new camera starts empty. The title is merged into the arguments returned by
                // newInstance, which must therefore already exist.
                CameraConfigurationFragment fragment = CameraConfigurationFragment.newInstance(c);
                bundle.putString(BottomBarFragment.ARG_TITLE, "Create Camera");
                fragment.getArguments().putAll(bundle);
                fragment.setCurrentUser(currentUser);
                // getTag is read before the fragment is added, so the tag passed is the one the
                // fragment holds at that moment. The back-stack entry lets Back return to the
                // previous screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, fragment, fragment.getTag()).addToBackStack("create_camera").commit();
                break;
            case R.id.create_organization:
                CreateOrganizationFragment create_frag = new CreateOrganizationFragment();
                bundle.putString(BottomBarFragment.ARG_TITLE, "Create Organization");
                create_frag.setArguments(bundle);
                create_frag.setCurrentUser(currentUser);
                // Unlike create_camera, this replace is not put on the back stack.
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, create_frag, create_frag.getTag()).commit();
                break;
            case R.id.logout:
                logout();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logout runs in steps: fetch the messaging token, remove that device on the server, call the
     * logout endpoint, then clear the "preferences" store and open sign-in. Clearing the store
     * removes the "userId" that onCreate reads.
     */
    private void logout() {
        // Push up a dialog box
        new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme))
                .setTitle("Logging out...")
                .setMessage("Currently logging you out. Please wait...")
                .setIcon(R.drawable.alert_circle)
                .show();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // If the token cannot be fetched, the error is recorded and logout stops here: the
                // dialog stays open and sign-in is not opened.
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        FirebaseCrashlytics.getInstance().recordException(task.getException());
                    }

                    return;
                }

                String deviceId = task.getResult();

                // Removes the device registered in getUser's onNext, using the same "gcm" type.
                mAPIService.removeDevice(deviceId, "gcm")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Status>() {
                            @Override
                            public void onCompleted() {
                                Log.i(TAG, "Remove device token completed");

                                // On this path, preferences are cleared and sign-in opens for any
                                // HTTP status, and also when the request fails.
                                OkHttpClient client = new OkHttpClient();
                                // Request.Builder defaults to GET, so the logout endpoint is
                                // called with GET and no body.
                                Request clientRequest = new Request.Builder()
                                        .url(getString(R.string.api_base_url) + "/v2/logout/")
                                        .build();

                                client.newCall(clientRequest).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // OkHttp runs this callback on its own dispatcher thread.
                                        // A network failure still clears local state and opens
                                        // sign-in.
                                        SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                        sharedPreferences.clear();
                                        sharedPreferences.apply();

                                        Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                        startActivity(newAct);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Only the status is read, so the body is closed at once.
                                        response.close();
                                        // Both branches do the same thing, so a 204 and any other
                                        // status end identically.
                                        if (response.code() == 204) {
                                            SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                            sharedPreferences.clear();
                                            sharedPreferences.apply();

                                            Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                            startActivity(newAct);
                                        } else {
                                            SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                            sharedPreferences.clear();
                                            sharedPreferences.apply();

                                            Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                            startActivity(newAct);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(Throwable e) {
                                // When device removal fails, the logout endpoint is not called;
                                // local state is still cleared and sign-in opens.
                                SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                sharedPreferences.clear();
                                sharedPreferences.apply();

                                Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                startActivity(newAct);
                            }

                            @Override
                            public void onNext(Status status) {
                                // onCompleted follows a removal that succeeded; unsubscribing here
                                // keeps it from sending a second logout and opening sign-in twice.
                                unsubscribe();
                                // As in onCompleted, local state is cleared for any outcome.
                                OkHttpClient client = new OkHttpClient();
                                Request clientRequest = new Request.Builder()
                                        .url(getString(R.string.api_base_url) + "/v2/logout/")
                                        .build();

                                // The request and both outcomes mirror the onCompleted path above.
                                client.newCall(clientRequest).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                        sharedPreferences.clear();
                                        sharedPreferences.apply();

                                        Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                        startActivity(newAct);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        response.close();
                                        if (response.code() == 204) {
                                            SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                            sharedPreferences.clear();
                                            sharedPreferences.apply();

                                            Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                            startActivity(newAct);
                                        } else {
                                            SharedPreferences.Editor sharedPreferences = Application.getAppContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
                                            sharedPreferences.clear();
                                            sharedPreferences.apply();

                                            Intent newAct = new Intent(getApplicationContext(), SignInActivity.class);
                                            startActivity(newAct);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Passes the new configuration to the fragment in the holder. When the holder is empty, the
     * null fragment throws and the NullPointerException is recorded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        BottomBarFragment fragment = (BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.frame_fragmentholder);
        try {
            fragment.setConfiguration(newConfig);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * If currentUser is still null, getId throws before either put, so the camera is not saved
     * either.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        try {
            savedInstanceState.putString("userId", currentUser.getId());
            savedInstanceState.putString("currentCamera", currentCamera);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.d("SaveInstanceState", savedInstanceState.toString());

        // The keys are written before super saves its own state into the same bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, while getUser may still be pending, so currentUser can be null when a
     * camera fragment is rebuilt here.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        currentUserId = savedInstanceState.getString("userId");
        currentCamera = savedInstanceState.getString("currentCamera");

        super.onRestoreInstanceState(savedInstanceState);
        Log.d("RestoreInstanceState", savedInstanceState.toString());

        // A camera screen is restored only when a camera JSON was saved; otherwise getUser later
        // chooses the screen.
        if (savedInstanceState.get("currentCamera") != null) {
            // An attached fragment found by the fixed camera tag is reused; it is rebuilt from the
            // JSON only when none exists.
            BottomBarFragment fragment = (BottomBarFragment) getSupportFragmentManager().findFragmentByTag("tag_frag_camera");

            if (fragment == null) {
                // Decodes the JSON written by updateCurrentCamera back into a Camera.
                camera = new Gson().fromJson(currentCamera, Camera.class);
                fragment = CameraFragment.newInstance(camera);
                fragment.setCurrentUser(currentUser);
            }

            // addToBackStack(null) lets Back leave the restored camera screen for whatever was
            // under it.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, fragment, "tag_frag_camera").addToBackStack(null).commit();

            Log.d("ReloadingCamera", "Reloading Camera");
            mainProgressBar.setVisibility(View.GONE);
        }
    }

    public void hideBottomNav() {
        View v = findViewById(R.id.bottom_nav);
        v.setVisibility(View.GONE);
    }

    /**
     * The JSON stored here is what onSaveInstanceState saves and onRestoreInstanceState decodes to
     * rebuild the camera screen.
     */
    public void updateCurrentCamera(Camera camera) {
        currentCamera = new Gson().toJson(camera);
        Log.d("UPDATEDCAMERA", currentCamera);
    }

    public void hideTitleBar() {
        getSupportActionBar().hide();
    }

    public void showBottomNav() {
        View v = findViewById(R.id.bottom_nav);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Called together with showBottomNav in onCreate, so both bars start visible.
     */
    public void showTitleBar() {
        getSupportActionBar().show();
    }

    /**
     * Stores only the object; currentCamera is not updated, so this camera is not included in
     * saved state.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Wraps getPing in an Observable that emits one string value and completes, or reports an
     * exception through onError. The work runs when it is subscribed, on whatever scheduler
     * subscribeOn gives it.
     */
    public Observable<String> runPing() {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    long ping = getPing();
                    subscriber.onNext(String.valueOf(ping));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Measures only the TCP connect time to the API host, leaving out DNS resolution. For example,
     * a lookup taking 40 ms and a connect taking 120 ms prints 40 and 120 and returns 120.
     */
    public long getPing() {
        long startTimeMillis = System.currentTimeMillis();

        System.out.println("---------------PING---------------");

        try {
            // Only the host name is kept from the base URL; the connection always goes to port
            // 443, whatever port the URL names.
            String dest = new URL(getString(R.string.api_base_url)).getHost();
            String ip = InetAddress.getByName(dest).getHostAddress();
            long connectStartMillis = System.currentTimeMillis();
            // The Socket constructor connects before it returns and blocks the calling thread,
            // which is why runPing is subscribed on a new thread.
            Socket socket = new Socket(ip, 443);
            socket.close();   // Ping completed so close the socket
            long responseTimeMillis = System.currentTimeMillis();

            // host lookup time, then connect time
            System.out.println(connectStartMillis - startTimeMillis);
            System.out.println(responseTimeMillis - connectStartMillis);
            return responseTimeMillis - connectStartMillis;     // ping
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure returns 0, which stays below the 250 ms threshold, so no latency dialog
        // appears.
        return 0L;
    }

    /**
     * Handles the message-count broadcast registered in onResume by asking the Freshchat SDK for
     * the unread count asynchronously; the result arrives in onResult.
     */
    BroadcastReceiver unreadCountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(
                    new UnreadCountCallback() {
                        @Override
                        public void onResult(FreshchatCallbackStatus status, int count) {
                            // count is the number of unread messages.
                        }
                    });
        }
    };
}
