/*
 * Shows one camera's live video, latest snapshot, map location and remote commands, and keeps the
 * camera's mute setting in the signed-in user's muted-camera list. Pressing play starts a chain:
 * start() opens a streaming session, the CONNECTED callback makes dispatchSessionState() call
 * playStream(), and a STOPPED or FAILED stream state makes dispatchStreamState() disconnect the
 * session, so ending a stream also closes its session. Library callbacks go through
 * updateSessionState() and updateStreamState(), which store the state in synchronized methods and
 * redraw the status widgets on the UI thread. Snapshot, autofocus, trap and user calls are RxJava
 * requests run on an IO thread and observed on the main thread, and a snapshot fetch polls a
 * server task before reloading the image. The camera comes from newInstance() or, when absent,
 * from JSON kept by the host activity.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.flashphoner.fpwcsapi.Flashphoner;
import com.flashphoner.fpwcsapi.bean.Connection;
import com.flashphoner.fpwcsapi.bean.Data;
import com.flashphoner.fpwcsapi.bean.StreamStatus;
import com.flashphoner.fpwcsapi.layout.PercentFrameLayout;
import com.flashphoner.fpwcsapi.session.Session;
import com.flashphoner.fpwcsapi.session.SessionEvent;
import com.flashphoner.fpwcsapi.session.SessionOptions;
import com.flashphoner.fpwcsapi.session.Stream;
import com.flashphoner.fpwcsapi.session.StreamOptions;
import com.flashphoner.fpwcsapi.session.StreamStatusEvent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.model.TaskState;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CameraFragment extends BottomBarFragment implements OnMapReadyCallback {

    /**
     * Session lifecycle as this fragment tracks it; updateSessionState() stores it and
     * updateSessionUI() maps each value to the play button, icon and label. Only CONNECTED leads
     * to further work, by starting playback in dispatchSessionState().
     */
    public enum SessionState {
        NEW,
        PENDING,
        CONNECTED,
        DISCONNECTED,
        FAILED,
        REGISTERED,
        UNREGISTERED,
    }

    /**
     * Mirrors the streaming library's StreamStatus value for value; the handler in playStream()
     * translates each status to the constant of the same name. updateStreamUI() draws only some of
     * them and dispatchStreamState() acts only on STOPPED and FAILED.
     */
    public enum StreamState {
        NEW,
        PENDING,
        PUBLISHING,
        PLAYING,
        PAUSED,
        UNPUBLISHED,
        STOPPED,
        FAILED,
        RESIZE,
        SNAPSHOT_COMPLETE,
        NOT_ENOUGH_BANDWIDTH,
        PLAYBACK_PROBLEM,
        LOCAL_STREAM_STOPPED,
    }

    private static final String TAG = CameraFragment.class.getName();

    /**
     * Host activity as set in onAttach(); cleared in onDetach() so the fragment keeps no reference
     * to a detached host.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Camera shown by this screen; it can be null until newInstance() or onCreateView() fills it,
     * which is why most actions check it first.
     */
    private Camera mCamera;

    private APIService mAPIService;

    /**
     * Current streaming session and stream. Each is assigned before its connect or play call so
     * callbacks fired by that call can find it, and cleared by disconnect() or stop() before
     * teardown.
     */
    private Session mSession;
    private Stream mStream;

    /**
     * Shows the camera's latest snapshot; updateStreamUI() hides it only while the stream is
     * playing or paused.
     */
    private ImageView mPlaceholderFrame;

    private Button mStartButton;
    private Button mConfigButton;
    private Button mAutofocusButton;
    private Button mFetchSnapshotButton;
    private Button mDropButton;
    private Button mNotificationButton;

    /**
     * Made visible when a snapshot task starts and hidden when the task succeeds or polling fails.
     */
    private ProgressBar snapshotLoadProgress;

    private TextView mSessionStatusLabel;
    private ImageView mSessionStatus;

    private TextView mStreamStatusLabel;
    private ImageView mStreamStatus;

    private PercentFrameLayout remoteRenderLayout;
    private SurfaceViewRenderer mRemoteRenderer;

    /**
     * Starts as DISCONNECTED so the first start() connects rather than stops; STOPPED likewise
     * matches a fragment with no stream yet.
     */
    private SessionState mSessionState = SessionState.DISCONNECTED;
    private StreamState mStreamState = StreamState.STOPPED;

    private Boolean mPlaying = false;

    /**
     * Set once the user confirms the data-use dialog for snapshot fetches, so that dialog appears
     * at most once per fragment instance; answering No leaves it false and the dialog returns next
     * time.
     */
    private boolean data_warning_shown = false;

    /**
     * Copied from the host activity in getUser() and used as the id for the user lookup.
     */
    private String currentUserId;

    /**
     * Number of replays made after the stream reported FAILED; see the FAILED case in
     * playStream().
     */
    private int attempts = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        System.out.println("LOOK HERE");
        System.out.println(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Creates the fragment and hands it the camera through setCamera(). The fragment has no
     * context yet, so setCamera() only stores the camera here and loads no image. The camera is
     * not written into the arguments, so a fragment recreated by the system gets it back from the
     * host's stored JSON in onCreateView().
     */
    public static CameraFragment newInstance(Camera camera) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        fragment.setCamera(camera);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu() to be called, which adds the Media item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In landscape the host's bottom navigation and title bar are hidden, in portrait both are
        // shown; later rotations are handled by setConfiguration().
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((MainActivity) getActivity()).hideBottomNav();
            ((MainActivity) getActivity()).hideTitleBar();
        } else {
            ((MainActivity) getActivity()).showBottomNav();
            ((MainActivity) getActivity()).showTitleBar();
        }

        // REST client used by every server call in this fragment, fetched again each time the view
        // is created.
        mAPIService = ApiUtils.getAPIService();

        // No camera means the fragment was not built through newInstance(), for example after
        // recreation; it is then rebuilt with Gson from the JSON the host keeps in currentCamera.
        // Otherwise the host is told about this camera and the action bar title shows its name.
        if (mCamera == null) {
            Gson gson = new Gson();
            mCamera = gson.fromJson(((MainActivity) getActivity()).currentCamera, Camera.class);
        } else {
            ((MainActivity) getActivity()).updateCurrentCamera(mCamera);
            TextView actionbarText = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
            actionbarText.setText(mCamera.getName());
        }
        // Starts an asynchronous user lookup, so the user can still be missing when the buttons
        // below are first pressed.
        getUser();


        View view = null;
        // The layout is picked by comparing the app name string, so one build variant gets its own
        // detail layout; the same name check gates the data-use dialogs for autofocus and
        // snapshots below.
        if (getString(R.string.app_name).equals("SatCam")) {
            view = inflater.inflate(R.layout.fragment_camera_detail_satcam, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_camera, container, false);
        }

        snapshotLoadProgress = view.findViewById(R.id.progressBar);

        // The streaming library is initialised with the activity before connect() can create any
        // session.
        Flashphoner.init(getActivity());

        mStartButton = view.findViewById(R.id.play_button);
        // The play button may be absent from the layout, hence the null check; its click toggles
        // between connecting and stopping through start().
        if (mStartButton != null)
            mStartButton.setOnClickListener(
                    v -> getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    start();
                                }
                            }
                    )
            );

        mConfigButton = view.findViewById(R.id.config_button);
        mConfigButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        configure();
                    }
                }
        );

        mAutofocusButton = view.findViewById(R.id.autofocus);
        mAutofocusButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the variant matched by the app name, autofocus needs confirmation on
                        // every press; other variants run it at once.
                        if (getString(R.string.app_name).equals("SatCam")) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Auto Focus")
                                    .setMessage("Are you sure you want to run auto focus?  This will consume data.")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            autofocus();
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .setIcon(R.drawable.alert_circle)
                                    .show();
                        } else {
                            autofocus();
                        }
                    }
                }
        );

        mFetchSnapshotButton = view.findViewById(R.id.fetch_snapshot_button);
        mFetchSnapshotButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In that same variant only the first fetch needs confirmation; after a
                        // Yes, data_warning_shown skips the dialog for later fetches from this
                        // fragment instance.
                        if (getString(R.string.app_name).equals("SatCam") && !data_warning_shown) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Fetch Snapshot")
                                    .setMessage("Are you sure you want to fetch an image?  This will consume data.")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            data_warning_shown = true;
                                            fetchSnapshot();
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .setIcon(R.drawable.alert_circle)
                                    .show();
                        } else {
                            fetchSnapshot();
                        }
                    }
                }
        );

        mDropButton = view.findViewById(R.id.drop_button);
        mDropButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dropping a trap always needs confirmation, in every variant.
                        new AlertDialog.Builder(getContext())
                                .setTitle("Drop Trap")
                                .setMessage("Are you sure you want to drop this trap?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dropTrap();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .setIcon(R.drawable.alert_circle)
                                .show();
                    }
                }
        );

        mNotificationButton = view.findViewById(R.id.notifications);
        // A camera with notifications off starts with the red muted bell; otherwise the layout's
        // own background is kept.
        if (mCamera != null && !mCamera.getNotificationsActive())
            mNotificationButton.setBackgroundResource(R.drawable.bell_off_red);
        mNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account-wide switch is checked first, and only an explicit false counts as
                // disabled, so a null flag or a missing user goes straight to toggling this
                // camera. When disabled, the user is offered to turn it on, and the camera is
                // unmuted only after the server accepts that change.
                if (getCurrentUser() != null && getCurrentUser().getNotificationsActive() != null && !getCurrentUser().getNotificationsActive()) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Enable Notifications?")
                            .setMessage("Notifications are disabled on your account currently, would you like to enable them?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is set on the user object in place and that same
                                    // object is sent; the reply body is ignored.
                                    User user = getCurrentUser();
                                    user.setNotificationsActive(true);
                                    mAPIService.updateUser(getCurrentUser().getId(), user).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber<User>() {
                                                @Override
                                                public void onCompleted() {
                                                    // currentUser, the shared user, already holds the
                                                    // change. The camera is unmuted only if it is
                                                    // still muted.
                                                    if (!mCamera.getNotificationsActive()) {
                                                        // toggleNotifications() can throw a
                                                        // NullPointerException, which is recorded just as on
                                                        // the direct path below.
                                                        try {
                                                            toggleNotifications();
                                                        } catch (NullPointerException e2) {
                                                            FirebaseCrashlytics.getInstance().recordException(e2);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    FirebaseCrashlytics.getInstance().recordException(e);
                                                    e.printStackTrace();
                                                }

                                                @Override
                                                public void onNext(User u) {
                                                }
                                            });
                                }
                            })
                            .setNegativeButton("No", null)
                            .setIcon(R.drawable.alert)
                            .show();
                } else {
                    // toggleNotifications() dereferences the user and camera without checks, so a
                    // NullPointerException, for example while no user is available yet, is
                    // recorded instead of crashing the click.
                    try {
                        toggleNotifications();
                    } catch (NullPointerException e2) {
                        FirebaseCrashlytics.getInstance().recordException(e2);
                    }
                }
            }
        });

        mSessionStatus = view.findViewById(R.id.session_status_image);
        mStreamStatus = view.findViewById(R.id.stream_status_image);
        mPlaceholderFrame = view.findViewById(R.id.placeholder_image);
        // Shows the camera's last snapshot as a cross-faded placeholder. Caching every form on
        // disk lets a previously fetched snapshot appear without a download, whereas setCamera()
        // and getTaskState() bypass the cache. Both listener methods return false, so Glide still
        // applies the loaded image or error to the view itself.
        if (mCamera!= null) {
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();
            Glide.with(getContext())
                    .load(mCamera.getSnapshotURL())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(mPlaceholderFrame);
        }
        mSessionStatusLabel = view.findViewById(R.id.session_status_label);
        mStreamStatusLabel = view.findViewById(R.id.stream_status_label);

        mRemoteRenderer = view.findViewById(R.id.remote_video_view);
        remoteRenderLayout = view.findViewById(R.id.remote_video_layout);

        // The renderer is placed at the layout's origin with a 100 by 100 extent, scales the video
        // keeping its aspect ratio, and is not mirrored.
        remoteRenderLayout.setPosition(0, 0, 100, 100);
        mRemoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        mRemoteRenderer.setMirror(false);
        mRemoteRenderer.requestLayout();

        // Maps are initialised before the MapView is touched. The MapView may be absent from the
        // layout; when present it receives the saved state and calls onMapReady() on this fragment
        // once the map loads.
        MapsInitializer.initialize(getActivity());
        mMapView = view.findViewById(R.id.map);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }

        return view;
    }

    /**
     * Flips this camera's notification flag, mirrors it in the user's muted-camera id list and
     * pushes the user to the server. Muting adds the id at most once and unmuting removes it, and
     * the server is called only when the list changed or had to be created. Example: with list
     * [a], muting camera b gives [a, b] and sends one update; unmuting b gives [a] and sends
     * another; unmuting a camera whose id is not listed sends nothing.
     */
    public void toggleNotifications() throws NullPointerException {
        if (mCamera.getNotificationsActive()) {
            mNotificationButton.setBackgroundResource(R.drawable.bell_off_red);
            mCamera.setNotificationsActive(false);
            if (getCurrentUser().getMuteNotifications() != null) {
                // The existing list is changed in place and then set back on the user.
                ArrayList<String> mutedCameras = getCurrentUser().getMuteNotifications();
                if (!mutedCameras.contains(mCamera.getId())) {
                    mutedCameras.add(mCamera.getId());
                    getCurrentUser().setMuteNotifications(mutedCameras);
                    updateUser(getCurrentUser());
                }
            } else {
                // No list yet, so a new one holding only this camera is created and saved.
                ArrayList<String> mutedCameras = new ArrayList();
                mutedCameras.add(mCamera.getId());
                getCurrentUser().setMuteNotifications(mutedCameras);
                updateUser(getCurrentUser());
            }
        } else {
            mCamera.setNotificationsActive(true);
            mNotificationButton.setBackgroundResource(R.drawable.bell_green);
            if (getCurrentUser().getMuteNotifications() != null) {
                ArrayList<String> mutedCameras = currentUser.getMuteNotifications();
                // Removing only when present avoids an update for a camera that was never in the
                // list; remove(Object) drops the first match, and the contains check when muting
                // keeps at most one copy.
                if (mutedCameras.contains(mCamera.getId())) {
                    mutedCameras.remove(mCamera.getId());
                    currentUser.setMuteNotifications(mutedCameras);
                    updateUser(getCurrentUser());
                }
            } else {
                // Nothing is muted yet, so unmuting leaves an empty list
                ArrayList<String> mutedCameras = new ArrayList();
                getCurrentUser().setMuteNotifications(mutedCameras);
                updateUser(currentUser);
            }
        }
    }

    /**
     * Fetches the current user by the activity's id, only when the host handed in none: a user
     * handed in is the one shared with the other screens and is kept. Errors are recorded and
     * leave currentUser unchanged.
     */
    public void getUser() {
        if (currentUser != null) {
            return;
        }
        // The id is read from the host each time a lookup runs; onNext replaces currentUser on the
        // main thread.
        currentUserId = ((MainActivity) getActivity()).currentUserId;
        mAPIService.user(currentUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(User user) {
                        currentUser = user;
                    }
                });
    }

    /**
     * Sends the user to the server under the current user's id. currentUser stays the object
     * shared with the host, which already holds the change; errors are only recorded.
     */
    public void updateUser(User user) {
        // The id in the request path comes from getCurrentUser(), not from the user argument, so
        // callers must pass the same account's user.
        mAPIService.updateUser(getCurrentUser().getId(), user).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Update user completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onNext(User user) {
                    }
                });
    }

    /**
     * Asks the server to drop the trap on this camera. The returned camera is only logged and
     * errors are only printed, so the user gets no feedback either way. Does nothing without a
     * camera.
     */
    private void dropTrap() {
        if (mCamera != null) {
            mAPIService.traps(mCamera.getId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Camera>() {
                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "Drop trap completed");
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Camera c) {
                            Log.i(TAG, "Successfully dropped trap for camera " + c.getName());
                        }
                    });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the base listener interface; any other context fails with a
        // RuntimeException at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Applies a new orientation using the map and bottom navigation views looked up in the
     * activity: portrait shows them and the action bar, landscape hides all three. Any other
     * orientation value leaves the views as they are. Both views must exist in the activity's
     * layout, or the visibility call is made on null.
     */
    @Override
    public void setConfiguration(Configuration newConfig) {
        super.setConfiguration(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            getActivity().findViewById(R.id.map).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.bottom_nav).setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            getActivity().findViewById(R.id.map).setVisibility(View.GONE);
            getActivity().findViewById(R.id.bottom_nav).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the camera and, once the fragment has a context, reloads its snapshot. Caching is off
     * and the signature is the current time, so each call downloads a fresh image instead of
     * reusing the copy loaded in onCreateView(). When called from newInstance() before attach,
     * only the assignment takes effect.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (mCamera != null && getContext() != null) {
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();
            Glide.with(getContext())
                    .load(mCamera.getSnapshotURL())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(mPlaceholderFrame);
        }
    }

    /**
     * Toggle behind the play button. A session that exists in any state but DISCONNECTED counts as
     * active, so the press stops the stream; the session closes later when the stream reports
     * STOPPED and dispatchStreamState() calls disconnect(). Otherwise a new session is opened.
     * Both actions are posted to the UI thread.
     */
    synchronized void start() {
        if (mSession != null && mSessionState != SessionState.DISCONNECTED) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    }
            );
        } else {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }
            );
        }
    }

    /**
     * Opens the configuration screen for this camera in place of this one and adds it to the back
     * stack, so Back returns here. The new fragment is retained across configuration changes and
     * given the same user object. Being replaced stops this fragment, and onStop() then
     * disconnects any session.
     */
    void configure() {
        if (mCamera != null) {
            BottomBarFragment newFragment = CameraConfigurationFragment.newInstance(mCamera);

            newFragment.setRetainInstance(true);
            newFragment.setCurrentUser(currentUser);

            getFragmentManager().beginTransaction()
                    .replace(R.id.frame_fragmentholder, newFragment, "tag_frag_camera_config")
                    .addToBackStack("camera_config")
                    .commit();
        }
    }

    /**
     * Requests autofocus on the camera; the reply body is ignored and errors are only printed.
     */
    void autofocus() {
        if (mCamera != null) {
            mAPIService.autoFocus(mCamera.getId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Camera>() {
                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "Autofocus completed");
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Camera c) {
                        }
                    });
        }
    }

    /**
     * Asks the server to capture a new snapshot. The reply carries a task id, which shows the
     * progress bar and starts polling in getTaskState(). A failed request is ignored, so the bar
     * never appears.
     */
    void fetchSnapshot() {
        if (mCamera != null) {
            mAPIService.fetchSnapshot(mCamera.getId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Camera>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Camera camera) {
                            snapshotLoadProgress.setVisibility(View.VISIBLE);
                            getTaskState(camera.getTaskId());
                        }
                    });
        }
    }

    /**
     * Polls the snapshot task. Each reply is held for 2 seconds before it is handled, so checks
     * run about once per 2 seconds plus request time, for as long as the state stays PENDING. Any
     * other state, or an error, ends polling. The progress bar is hidden on SUCCESS and on an
     * error.
     */
    void getTaskState(String taskId) {
        mAPIService.getTaskState(taskId).subscribeOn(Schedulers.io())
                .delay(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskState>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        snapshotLoadProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TaskState taskState) {
                        // Poll again while the task is pending; reload the image once it succeeds
                        if (taskState.getState().equals("PENDING")) {
                            getTaskState(taskId);
                        } else if (taskState.getState().equals("SUCCESS")) {
                            snapshotLoadProgress.setVisibility(View.GONE);
                            // Both image setters are cleared so the old snapshot is not left on
                            // screen while the new one loads.
                            mPlaceholderFrame.setImageBitmap(null);
                            mPlaceholderFrame.setImageDrawable(null);
                            String imagePath = "public/images/" + mCamera.getId() + ".jpg";
                            String serverUrl = Application.getAppContext().getString(R.string.base_media_url);
                            try {
                                URI uri = new URI(mCamera.getSnapshotURL());
                                serverUrl = "https://" + uri.getHost();
                            } catch (URISyntaxException e) {
                            }
                            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                                    .setCrossFadeEnabled(true)
                                    .build();
                            // The memory cache, the disk cache and a time-based signature are all
                            // bypassed as well, because the file keeps the same path after every
                            // capture.
                            Glide.with(getContext())
                                    .load(serverUrl + "/" + imagePath + "?" + System.currentTimeMillis())
                                    .listener(new RequestListener<Drawable>() {
                                                  @Override
                                                  public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                      System.out.println("Failed");
                                                      return false;
                                                  }

                                                  @Override
                                                  public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                      System.out.println("IMAGE RELOADED");
                                                      return false;
                                                  }
                                              }
                                    )
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .signature(new ObjectKey(System.currentTimeMillis()))
                                    .centerCrop()
                                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                                    .into(mPlaceholderFrame);
                        }
                    }
                });
    }

    /**
     * Records a session state coming from a library callback or from connect(), which may run off
     * the UI thread. The redraw is posted to the UI thread, while the dispatch is called directly
     * and posts its own work. When the fragment is not added the state is still stored, but
     * nothing is drawn or dispatched.
     */
    synchronized void updateSessionState(SessionState state) {
        Log.d(TAG, "Session state: " + state);
        mSessionState = state;
        if (isAdded()) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateSessionUI();
                        }
                    }
            );
            dispatchSessionState();
        }
    }

    /**
     * Same flow as updateSessionState() for the stream: store, redraw on the UI thread, then
     * dispatch, which reacts to STOPPED and FAILED.
     */
    synchronized void updateStreamState(StreamState state) {
        Log.d(TAG, "Stream state: " + state);
        mStreamState = state;
        if (isAdded()) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateStreamUI();
                        }
                    }
            );
            dispatchStreamState();
        }
    }

    /**
     * Draws mSessionState. NEW disables the button while the session is created; PENDING and
     * CONNECTED show the stop image so a press stops; DISCONNECTED and FAILED show the play image.
     * REGISTERED and UNREGISTERED change only the status icon and label and leave the button as it
     * was.
     */
    synchronized void updateSessionUI() {
        switch (mSessionState) {
            case NEW:
                mStartButton.setEnabled(false);
                mStartButton.setBackgroundResource(R.drawable.stop);

                mSessionStatus.setImageResource(android.R.drawable.presence_invisible);
                mSessionStatusLabel.setText("Creating");
                mSessionStatusLabel.setTextColor(Color.YELLOW);
                break;
            case PENDING:
                mStartButton.setEnabled(true);
                mStartButton.setBackgroundResource(R.drawable.stop);

                mSessionStatus.setImageResource(android.R.drawable.presence_busy);
                mSessionStatusLabel.setText("Pending");
                mSessionStatusLabel.setTextColor(Color.YELLOW);
                break;
            case CONNECTED:
                mStartButton.setEnabled(true);
                mStartButton.setBackgroundResource(R.drawable.stop);

                mSessionStatus.setImageResource(android.R.drawable.presence_online);
                mSessionStatusLabel.setText("Connected");
                mSessionStatusLabel.setTextColor(Color.GREEN);
                break;
            case DISCONNECTED:
                mStartButton.setEnabled(true);
                mStartButton.setBackgroundResource(R.drawable.play);

                mSessionStatus.setImageResource(android.R.drawable.presence_invisible);
                mSessionStatusLabel.setText("Disconnected");
                mSessionStatusLabel.setTextColor(Color.GRAY);
                break;
            case FAILED:
                mStartButton.setEnabled(true);
                mStartButton.setBackgroundResource(R.drawable.play);

                mSessionStatus.setImageResource(android.R.drawable.presence_offline);
                mSessionStatusLabel.setText("Failed");
                mSessionStatusLabel.setTextColor(Color.RED);
                break;
            case REGISTERED:
                mSessionStatus.setImageResource(android.R.drawable.presence_invisible);
                mSessionStatusLabel.setText("Registered");
                mSessionStatusLabel.setTextColor(Color.GRAY);
                break;
            case UNREGISTERED:
                mSessionStatus.setImageResource(android.R.drawable.presence_invisible);
                mSessionStatusLabel.setText("Unregistered");
                mSessionStatusLabel.setTextColor(Color.GRAY);
                break;
        }
    }

    /**
     * Draws mStreamState. The snapshot placeholder is hidden only in PLAYING and PAUSED and shown
     * in every other drawn state. The status icon changes only for NEW, PLAYING, STOPPED and
     * FAILED, and states without a case, such as RESIZE or PLAYBACK_PROBLEM, leave all widgets
     * unchanged.
     */
    synchronized void updateStreamUI() {
        switch (mStreamState) {
            case NEW:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GRAY);

                mStreamStatusLabel.setText("Starting");
                mStreamStatusLabel.setTextColor(Color.YELLOW);

                mStreamStatus.setImageResource(android.R.drawable.presence_away);
                break;
            case PENDING:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GRAY);

                mStreamStatusLabel.setText("Pending");
                mStreamStatusLabel.setTextColor(Color.YELLOW);
                break;
            case PUBLISHING:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GRAY);

                mStreamStatusLabel.setText("Publishing");
                mStreamStatusLabel.setTextColor(Color.YELLOW);
                break;
            case PLAYING:
                mPlaceholderFrame.setVisibility(View.INVISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.RED);

                mStreamStatusLabel.setText("Playing");
                mStreamStatusLabel.setTextColor(Color.GREEN);

                mStreamStatus.setImageResource(android.R.drawable.presence_online);
                break;
            case PAUSED:
                mPlaceholderFrame.setVisibility(View.INVISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.RED);

                mStreamStatusLabel.setText("Paused");
                mStreamStatusLabel.setTextColor(Color.GREEN);
                break;
            case UNPUBLISHED:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GRAY);

                mStreamStatusLabel.setText("Unpublished");
                mStreamStatusLabel.setTextColor(Color.YELLOW);
                break;
            case STOPPED:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GREEN);

                mStreamStatusLabel.setText("Stopped");
                mStreamStatusLabel.setTextColor(Color.GRAY);

                mStreamStatus.setImageResource(android.R.drawable.presence_invisible);
                break;
            case FAILED:
                mPlaceholderFrame.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(true);
                mStartButton.setHighlightColor(Color.GREEN);

                mStreamStatusLabel.setText("Failed");
                mStreamStatusLabel.setTextColor(Color.RED);

                mStreamStatus.setImageResource(android.R.drawable.presence_offline);
                break;
        }
    }

    /**
     * Only CONNECTED triggers work: playback starts on the newly connected session. Because it is
     * called from updateSessionState(), it runs once per reported state change.
     */
    void dispatchSessionState() {
        switch (mSessionState) {
            case CONNECTED:
                if (isAdded()) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    playStream();
                                }
                            }
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * A stream that ended, by STOPPED or by a failed create or play in playStream(), closes its
     * session. The library's own FAILED status does not arrive here, because playStream() handles
     * it with retries instead of calling updateStreamState().
     */
    void dispatchStreamState() {
        switch (mStreamState) {
            case STOPPED:
                if (isAdded()) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    disconnect();
                                }
                            }
                    );
                }
                break;
            case FAILED:
                if (isAdded()) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    disconnect();
                                }
                            }
                    );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a session to the media server with the remote renderer attached, reporting NEW and
     * then PENDING; CONNECTED, REGISTERED or DISCONNECTED come later from the handler. mSession is
     * assigned before connect() so the CONNECTED callback finds it in playStream(). Any exception
     * is recorded and shown as FAILED. Returns null without a camera or on failure.
     */
    synchronized Session connect() {
        if (mCamera == null)
            return null;

        SessionOptions options = new SessionOptions("wss://media-server.example:8443");
        options.setRemoteRenderer(mRemoteRenderer);

        try {
            Session session = Flashphoner.createSession(options);

            SessionEvent sessionHandler = new SessionEvent() {
                @Override
                public void onConnected(Connection connection) {
                    updateSessionState(SessionState.CONNECTED);
                }

                @Override
                public void onRegistered(Connection connection) {
                    updateSessionState(SessionState.REGISTERED);
                }

                @Override
                public void onDisconnection(Connection connection) {
                    updateSessionState(SessionState.DISCONNECTED);
                }

                @Override
                public void onAppData(Data data) {

                }
            };
            session.on(sessionHandler);

            updateSessionState(SessionState.NEW);

            mSession = session;
            session.connect(new Connection());

            updateSessionState(SessionState.PENDING);

            return session;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            updateSessionState(SessionState.FAILED);
        }
        return null;
    }

    synchronized Stream playStream() {
        // Playback needs both a camera and a session; without either nothing is played.
        if (mCamera == null || mSession == null) {
            return null;
        }

        boolean invalid = false;
        try {
            String ip = mCamera.getIpAddress();
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            invalid = true;
        }
        if (!invalid) {
            // Builds the camera's RTSP address from its stored login, address, resolution,
            // rotation and mirror settings, with frame rate 15, compression 40 and unicast
            // transport fixed. Example: a camera set to 1280 by 720 gets resolution=1280x720 in
            // the query.
            String url = "rtsp://" + mCamera.getUsername() + ":" + mCamera.getPassword() + "@" + mCamera.getIpAddress() + "/axis-media/media.amp?camera=1&resolution=" +
                    mCamera.getHorizontalResolution()
                    + "x" + mCamera.getVerticalResolution() + "&rotation=" + mCamera.getRotation() + "&mirror=" + mCamera.getMirror() + "&fps=15&compression=40&transportmode=unicast";
            StreamOptions streamOptions = new StreamOptions(url);

            try {
                // The stream is created on the current session; the handler below maps each
                // library status to the StreamState of the same name.
                Stream stream = mSession.createStream(streamOptions);

                StreamStatusEvent statusHandler = new StreamStatusEvent() {
                    @Override
                    public void onStreamStatus(Stream stream, StreamStatus streamStatus) {
                        switch (streamStatus) {
                            case NEW:
                                updateStreamState(StreamState.NEW);
                                break;
                            case PENDING:
                                updateStreamState(StreamState.PENDING);
                                break;
                            case PUBLISHING:
                                updateStreamState(StreamState.PUBLISHING);
                                break;
                            case PLAYING:
                                updateStreamState(StreamState.PLAYING);
                                break;
                            case PAUSED:
                                updateStreamState(StreamState.PAUSED);
                                break;
                            case UNPUBLISHED:
                                updateStreamState(StreamState.UNPUBLISHED);
                                break;
                            case STOPPED:
                                updateStreamState(StreamState.STOPPED);
                                break;
                            case RESIZE:
                                updateStreamState(StreamState.RESIZE);
                                break;
                            case SNAPSHOT_COMPLETE:
                                updateStreamState(StreamState.SNAPSHOT_COMPLETE);
                                break;
                            case NOT_ENOUGH_BANDWIDTH:
                                updateStreamState(StreamState.NOT_ENOUGH_BANDWIDTH);
                                break;
                            case PLAYBACK_PROBLEM:
                                updateStreamState(StreamState.PLAYBACK_PROBLEM);
                                break;
                            case LOCAL_STREAM_STOPPED:
                                updateStreamState(StreamState.LOCAL_STREAM_STOPPED);
                                break;
                            case FAILED:
                                // Retry up to three times before giving up
                                if (attempts < 3) {
                                    attempts++;
                                    playStream();
                                    // getActivity() returns null once the fragment is detached;
                                    // the NullPointerException from makeText is recorded instead
                                    // of thrown.
                                    Context context = getActivity();
                                    String msg = "Streaming attempt #" + attempts;
                                    try {
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                } else {
                                    Context context = getActivity();
                                    attempts = 0;
                                    updateSessionState(SessionState.FAILED);
                                    String msg = "Unable to stream, please check your camera or configuration.";
                                    try {
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                                break;
                        }
                    }
                };
                stream.on(statusHandler);

                updateStreamState(StreamState.NEW);

                // mStream is set before play() so stop() can end the stream even when the user
                // presses while it is still starting.
                mStream = stream;
                stream.play();

                return stream;
            } catch (Exception e) {
                // This is the only place StreamState.FAILED is reported, so dispatchStreamState()
                // disconnects the session after a failed create or play.
                updateStreamState(StreamState.FAILED);
            }
        } else {
            // Shown when the endpoint was flagged invalid; Camera Settings opens configure() and
            // Cancel only closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle("Check Camera Endpoint")
                    .setMessage("Your camera endpoint is invalid, please check and try again.")
                    .setPositiveButton("Camera Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            configure();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .setIcon(R.drawable.alert_circle)
                    .show();
        }

        return null;
    }

    /**
     * Stops the current stream. The field is cleared before stop() so a second call, including one
     * reached from a callback fired during stop(), finds nothing to stop. The session stays open
     * here and closes when the STOPPED state reaches dispatchStreamState().
     */
    synchronized void stop() {
        Log.d(TAG, "Stopping");

        if (mStream != null) {
            Stream stream = mStream;
            mStream = null;
            stream.stop();
        }
    }

    /**
     * Closes the current session in the same clear-then-act order as stop(). The onDisconnection
     * callback then reports DISCONNECTED, which restores the play image. With no session the call
     * does nothing.
     */
    synchronized void disconnect() {
        Log.d(TAG, "Disconnecting");

        if (mSession != null) {
            Session session = mSession;
            mSession = null;
            session.disconnect();
        }
    }

    /**
     * Extends the base listener with camera create, update and delete callbacks; onAttach() only
     * requires the base interface.
     */
    public interface OnCameraFragmentInteractionListener extends BottomBarFragment.OnFragmentInteractionListener {
        void cameraCreated(Camera item);

        void cameraUpdated(Camera item);

        void cameraDeleted(Camera item);
    }

    /**
     * The MapView from the layout, when it has one, and the map it delivers in onMapReady(); the
     * MapView's lifecycle is driven from onCreateView(), onResume(), onPause() and
     * onDestroyView().
     */
    MapView mMapView;
    GoogleMap myMap;

    /**
     * With a valid GPS fix the map gets a marker titled with the camera name, hybrid imagery and
     * an animated zoom to level 15 on the camera. Otherwise the map view is hidden; it is found
     * through the activity, and the NullPointerException when the activity or view is gone is
     * ignored.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;
        if (mCamera != null && mCamera.getGpsValid()) {
            LatLng cameraLocation = new LatLng(mCamera.getLatitude(), mCamera.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(cameraLocation).title(mCamera.getName()));
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cameraLocation, 15));
        } else {
            try {
                getActivity().findViewById(R.id.map).setVisibility(View.GONE);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Hides logout while this screen shows and adds a Media item placed in the action bar when
     * there is room. Returning false leaves the click unconsumed, so normal menu handling
     * continues after viewCameraMedia() runs.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.logout).setVisible(false);
        MenuItem menuItem = menu.add("Media");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menuItem.setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        viewCameraMedia();
                        return false;
                    }
                }
        );
    }

    /**
     * Opens the snapshot list for this camera, titled Snapshots, with the same user object, and
     * puts it on the back stack. The title is merged into the new fragment's existing arguments,
     * so CameraMediaFragment.newInstance() must have set them or putAll fails.
     */
    public void viewCameraMedia() {
        BottomBarFragment fragment = CameraMediaFragment.newInstance(mCamera);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, "Snapshots");
        fragment.getArguments().putAll(args);
        fragment.setCurrentUser(currentUser);
        getFragmentManager().beginTransaction()
                .replace(R.id.frame_fragmentholder, fragment, "tag_frag_camera_media")
                .addToBackStack("camera_media")
                .commit();
    }

    /**
     * Any stop of the fragment, such as leaving the screen or moving to the background, closes the
     * session before the superclass runs.
     */
    @Override
    public void onStop() {
        disconnect();
        super.onStop();
    }

    /**
     * MapView must receive the fragment's resume and pause calls to render and to release its
     * resources; the null check covers layouts without a map.
     */
    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    /**
     * The MapView is made with the view, so it is destroyed with it.
     */
    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroyView();
    }

}
