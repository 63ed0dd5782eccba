/*
 * Shows and edits the settings of one camera held in mCamera: its name, endpoint code, stream
 * rotation, mirroring, notification mode and interval, and a rectangular motion region drawn over
 * the camera's snapshot. onCreateView writes each spinner and switch change straight into mCamera.
 * It also fills the widgets from the camera's stored values and uses getShapes to turn the stored
 * motion polygon into four corner points on the drawing view. On save, once the name and an
 * 11-character endpoint pass the checks, saveCameraConfig copies the text fields and corners back
 * as a polygon string, then creates the camera when it has no id and otherwise updates it through
 * the API service. After a successful server reply, returnFragment shows a new cameras list.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.renderscript.Float2;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.custom.DrawView;

import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.brilevo.aspect_ratio_layout.FrameLayout;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * currentUser and ARG_TITLE are not declared in this class and come from the BottomBarFragment
 * base. The class reads them when it opens the remote-nodes screen, creates a camera and rebuilds
 * the cameras list.
 */
public class CameraConfigurationFragment extends BottomBarFragment {

    /**
     * Set to the fully qualified class name and used as the log tag by every Log call here.
     */
    private static final String TAG = CameraConfigurationFragment.class.getName();
    /**
     * This is the single camera object being edited. The spinner and switch listeners change it in
     * place, and the save methods send it to the server as it then stands.
     */
    Camera mCamera = null;
    private Spinner stream_rotation;
    private SwitchMaterial mirrorStream;
    private Spinner notification_mode;
    private Spinner notification_interval;
    private DrawView mMotionConfigView;
    private Button mRemoteControlNodesButton;
    private View view;
    private Button mTestNotificationButton;
    private ImageView mMotionConfigImage;
    private EditText mCameraName;
    private EditText mCameraEndpoint;
    private OnFragmentInteractionListener mListener;
    private Button mSaveCameraConfig;
    private FrameLayout mConfigSection;
    /**
     * The names lists and values lists run in parallel, one entry per position. A spinner shows
     * the name at a position and the listener stores the value at the same position, so an entry
     * added to one list must go at the same index in its partner.
     */
    private ArrayList<String> streamRotationValueNames;
    private ArrayList<Integer> streamRotationValues;
    private ArrayList<String> notificationModeValues;
    private ArrayList<String> notificationIntervalValueNames;
    private ArrayList<Integer> notificationIntervalValues;
    private ArrayList<String> notificationModeValueNames;
    /**
     * Assigned at the start of onCreateView, so the save, push and test methods can only run after
     * the view has been created.
     */
    private APIService mAPIService;

    /**
     * The system recreates fragments through this no-argument constructor, which is why
     * newInstance also stores the camera as JSON in the arguments.
     */
    public CameraConfigurationFragment() {
        // Required empty public constructor
    }

    /**
     * The camera is kept in a field and, as JSON, in the arguments Bundle, from which onCreate
     * reads it back when the system recreates the fragment. Callers must pass a camera here,
     * because onCreateView reads it, and add to these arguments rather than replace them.
     */
    public static CameraConfigurationFragment newInstance(Camera camera) {
        CameraConfigurationFragment fragment = new CameraConfigurationFragment();
        Bundle args = new Bundle();
        args.putString("camera", new Gson().toJson(camera));
        fragment.setArguments(args);
        fragment.setCamera(camera);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCamera is still set after newInstance, so the JSON copy is only read when the fragment
        // was rebuilt without that call. The rebuilt camera is a separate object, not the caller's
        // instance.
        if (mCamera == null && getArguments() != null) {
            mCamera = new Gson().fromJson(getArguments().getString("camera"), Camera.class);
        }
        if (getActivity() != null) {
            // With ADJUST_PAN the window pans so the focused field stays visible above the
            // keyboard, and the layout is not resized.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }



    /**
     * Everything else depends on mCamera, so it must be non-null by this point. The lists are
     * rebuilt on each call, and the listeners are attached before the adapters so that the first
     * selection of each spinner already reaches mCamera.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mAPIService = ApiUtils.getAPIService();
        view = inflater.inflate(R.layout.fragment_camera_config, container, false);
        stream_rotation = view.findViewById(R.id.stream_rotation_value);
        notification_mode = view.findViewById(R.id.notification_mode_value);
        notification_interval = view.findViewById(R.id.notification_interval_value);
        mirrorStream = view.findViewById(R.id.mirror_stream_switch);
        mSaveCameraConfig = view.findViewById(R.id.save_camera_config);
        mTestNotificationButton = view.findViewById(R.id.test_notification_button);
        mRemoteControlNodesButton = view.findViewById(R.id.remote_node_button);

        // The SatCam build hides rotation, mirroring and remote nodes. The spinner still gets its
        // adapter and listener below, so mCamera's rotation is still set from the spinner.
        if (getString(R.string.app_name).equals("SatCam")) {
            stream_rotation.setVisibility(View.GONE);
            mirrorStream.setVisibility(View.GONE);
            mRemoteControlNodesButton.setVisibility(View.GONE);
        }


        mRemoteControlNodesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Nothing happens while no camera is loaded. Otherwise the same camera and
                    // current user go to the remote-nodes screen.
                    BottomBarFragment nextFrag = RemoteNodesFragment.newInstance(mCamera);
                    nextFrag.setRetainInstance(true);
                    nextFrag.setCurrentUser(currentUser);
                    // This replaces the shared fragment holder and adds the change to the back
                    // stack, so pressing back returns to this configuration screen.
                    getFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, nextFrag, "tag_frag_camera_remote_nodes").addToBackStack("camera_remote_nodes").commit();
                }
            }
        });

        streamRotationValueNames = new ArrayList<>();

        // The labels are for display only. The integer list below holds the degrees saved on the
        // camera.
        streamRotationValueNames.add("0°");
        streamRotationValueNames.add("90°");
        streamRotationValueNames.add("180°");
        streamRotationValueNames.add("270°");

        streamRotationValues = new ArrayList<>();

        streamRotationValues.add(0);
        streamRotationValues.add(90);
        streamRotationValues.add(180);
        streamRotationValues.add(270);

        notificationModeValueNames = new ArrayList<>();

        notificationModeValueNames.add("Event Start");
        notificationModeValueNames.add("Continuous");

        notificationModeValues = new ArrayList<>();

        // These codes are what the camera stores, "S" for Event Start and "C" for Continuous,
        // matched by position to the labels above.
        notificationModeValues.add("S");
        notificationModeValues.add("C");

        notificationIntervalValueNames = new ArrayList<>();

        notificationIntervalValueNames.add("1 Minute");
        notificationIntervalValueNames.add("3 Minutes");
        notificationIntervalValueNames.add("5 Minutes");
        notificationIntervalValueNames.add("10 Minutes");
        notificationIntervalValueNames.add("20 Minutes");
        notificationIntervalValueNames.add("30 Minutes");

        notificationIntervalValues = new ArrayList<>();

        // The intervals are whole minutes, taken from the label at the same index, so "10 Minutes"
        // at position 3 saves 10.
        notificationIntervalValues.add(1);
        notificationIntervalValues.add(3);
        notificationIntervalValues.add(5);
        notificationIntervalValues.add(10);
        notificationIntervalValues.add(20);
        notificationIntervalValues.add(30);

        // A Spinner also reports its initial selection after its adapter is set. For a new camera
        // this writes the first entry of each list into mCamera (0 degrees, "S", 1 minute) without
        // any user action. Choosing position 2 stores streamRotationValues.get(2), which is 180.
        stream_rotation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCamera.setRotation(streamRotationValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        notification_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 stores "C".
                mCamera.setNotificationMode(notificationModeValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        notification_interval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 5 stores 30.
                mCamera.setNotifyInterval(notificationIntervalValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mirrorStream.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The camera stores mirroring as an integer flag: 1 when the switch is on and 0
                // when it is off.
                if (isChecked) {
                    mCamera.setMirror(1);
                } else {
                    mCamera.setMirror(0);
                }
            }
        });

        mSaveCameraConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eleven characters is the formatted endpoint: eight typed characters plus the
                // three hyphens the text watcher inserts, for example AB-CD-EF-GH. Click handlers
                // already run on the main thread, so runOnUiThread calls saveCameraConfig straight
                // away.
                if(!mCameraName.getText().toString().isEmpty() && !mCameraEndpoint.getText().toString().isEmpty() &&  mCameraEndpoint.getText().toString().length() == 11) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saveCameraConfig();
                        }
                    });
                } else if(mCameraName.getText().toString().isEmpty()) {
                    try {
                        // getActivity() can be null once the fragment is detached. Any
                        // NullPointerException from showing the toast is sent to Crashlytics and
                        // the click is otherwise ignored.
                        Toast.makeText(getActivity(),"Please enter a camera name.", Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if(mCameraEndpoint.getText().toString().isEmpty()) {
                    try {
                        Toast.makeText(getActivity(),"Please enter your camera endpoint.", Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if(mCameraEndpoint.getText().toString().length() != 11) {
                    try {
                        Toast.makeText(getActivity(),"Your camera endpoint is invalid, please check and try again.", Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });

        mTestNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a test motion notification for the current camera id. The result is
                // handled in testNotification.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        testNotification();
                    }
                });
            }
        });


        // mCameraEndpoint and mCameraName are looked up only inside this block. The code after it
        // also reads mCamera directly, so newInstance must have been given a camera.
        if (mCamera != null) {
            mCameraEndpoint = view.findViewById(R.id.camera_endpoint);
            // A camera without an id is still being created. The motion region and test button are
            // hidden and only the endpoint field shows, while an existing camera hides the
            // endpoint field instead. The hidden endpoint field is still read and length-checked
            // on save.
            if(mCamera.getId() == null) {
                mConfigSection = view.findViewById(R.id.config_section);
                mConfigSection.setVisibility(View.GONE);
                mTestNotificationButton.setVisibility(View.GONE);
            } else {
                mCameraEndpoint.setVisibility(View.GONE);
            }

            // Each adapter shows the label list that pairs by index with the value list its
            // listener reads.
            ArrayAdapter<String> rotationAdapter =
                    new ArrayAdapter<String>(
                            getContext(),
                            android.R.layout.simple_list_item_1,
                            streamRotationValueNames
                    );
            stream_rotation.setAdapter(rotationAdapter);

            ArrayAdapter<String> notificationModeAdapter =
                    new ArrayAdapter<String>(
                            getContext(),
                            android.R.layout.simple_list_item_1,
                            notificationModeValueNames
                    );
            notification_mode.setAdapter(notificationModeAdapter);

            ArrayAdapter<String> notificationIntervalAdapter =
                    new ArrayAdapter<String>(
                            getContext(),
                            android.R.layout.simple_list_item_1,
                            notificationIntervalValueNames
                    );
            notification_interval.setAdapter(notificationIntervalAdapter);
            if(mCamera.getId() != null) {
                // An existing camera selects the positions of its stored values. For a rotation of
                // 270, indexOf gives 3, and the listener then writes 270 back.
                stream_rotation.setSelection(streamRotationValues.indexOf(mCamera.getRotation()));
                // Any mirror value other than 1 leaves the switch off, and toggling it writes 1 or
                // 0.
                if(mCamera.getMirror() == 1) {
                    mirrorStream.setChecked(true);
                } else {
                    mirrorStream.setChecked(false);
                }
                double voltage = mCamera.getVoltage();

                notification_mode.setSelection(notificationModeValues.indexOf(mCamera.getNotificationMode()));
                notification_interval.setSelection(notificationIntervalValues.indexOf(mCamera.getNotifyInterval()));
            }

            mCameraName = view.findViewById(R.id.camera_name);
            // The name is filled here for both new and existing cameras, and the save button reads
            // it back.
            mCameraName.setText(mCamera.getName());

            // AllCaps turns typed letters into capitals. LengthFilter stops input at 11
            // characters, the same length the save button requires.
            InputFilter[] filterArray = new InputFilter[2];
            filterArray[0] = new InputFilter.AllCaps();
            filterArray[1] = new InputFilter.LengthFilter(11);
            mCameraEndpoint.setFilters(filterArray);
            mCameraEndpoint.addTextChangedListener(new TextWatcher() {
                // isFormatting is set while afterTextChanged edits the text, because those edits
                // call this watcher again. The other three fields carry details of a one-character
                // hyphen deletion from beforeTextChanged to afterTextChanged.
                private boolean isFormatting;
                private boolean deletingHyphen;
                private int hyphenStart;
                private boolean deletingBackward;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    if (isFormatting) {
                        return;
                    }
                    final int selectionStart = Selection.getSelectionStart(s);
                    final int selectionEnd = Selection.getSelectionEnd(s);
                    // Check if the user is deleting a hyphen
                    if (s.length() > 1 // Can delete another character
                            && count == 1 // Deleting only one character
                            && after == 0 // Deleting
                            && s.charAt(start) == '-' // a hyphen
                            && selectionStart == selectionEnd) { // no current selection
                        // A single hyphen removed with no text selected counts as a hyphen
                        // deletion. When the cursor sat just after the hyphen, at start + 1, the
                        // key was backspace; otherwise it was a forward delete.
                        deletingHyphen = true;
                        hyphenStart = start;
                        // Check if the user is deleting forward or backward
                        if (selectionStart == start + 1) {
                            deletingBackward = true;
                        } else {
                            deletingBackward = false;
                        }
                    } else {
                        deletingHyphen = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isFormatting)
                        return;
                    isFormatting = true;
                    // Deleting a hyphen also removes the character beside it, so one key press
                    // clears the separator and a code character. Backspace in AB-C with the cursor
                    // after the hyphen leaves ABC, and delete(1, 2) then gives AC. A hyphen at
                    // index 0 gets no extra deletion.
                    if (deletingHyphen && hyphenStart > 0) {
                        if (deletingBackward) {
                            if (hyphenStart - 1 < s.length()) {
                                s.delete(hyphenStart - 1, hyphenStart);
                            }
                        } else if (hyphenStart < s.length()) {
                            s.delete(hyphenStart, hyphenStart + 1);
                        }
                    }
                    // A hyphen is added whenever the text reaches 2, 5 or 8 characters. Typing AB
                    // gives AB-, then CD gives AB-CD-, then EF gives AB-CD-EF-, and GH completes
                    // the 11-character AB-CD-EF-GH.
                    if (s.length() == 2 || s.length() == 5 || s.length() == 8) {
                        s.append('-');
                    }
                    // Formatting is cleared only after the edits, so the nested calls caused by
                    // delete and append return early.
                    isFormatting = false;
                }
            });
        }
        // This runs after the filters and watcher are in place. The stored endpoint is therefore
        // shown in capitals and cut to 11 characters, and a stored value of length 2, 5 or 8 gets
        // a hyphen added.
        mCameraEndpoint.setText(mCamera.getEndpoint());
        mMotionConfigView = view.findViewById(R.id.motion_config_rectangles);
        mMotionConfigImage = view.findViewById(R.id.motion_config_image);
        // This must follow the lookup of mMotionConfigView, because getShapes writes straight into
        // that view's four points.
        getShapes();

        String screenshotLocation = mCamera.getSnapshot();

        if (screenshotLocation == null || screenshotLocation.isEmpty()) {
            screenshotLocation = "public/images/" + mCamera.getId() + ".jpg";
        }

        // Cross-fading is enabled so the snapshot blends in over whatever the image view showed
        // before, instead of appearing at once.
        DrawableCrossFadeFactory factory =
                new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true).build();
        // Both listener methods return false, so Glide still shows the loaded image or the failure
        // itself. DiskCacheStrategy.ALL keeps the original and the center-cropped result on disk
        // for the next visit.
        Glide.with(getContext()).load(mCamera.getSnapshotURL()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().transition(DrawableTransitionOptions.withCrossFade(factory)).into(mMotionConfigImage);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException that names the context.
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
        // The listener reference is dropped so the fragment does not keep the detached activity.
        mListener = null;
    }

    /**
     * Used by newInstance and must be called before onCreate for the field to win over the JSON
     * arguments.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    /**
     * This saves like saveCameraConfig but then makes a second request asking the server to push
     * the configuration to the camera. The screen leaves only after that second reply. Both
     * requests run on the IO scheduler and deliver their results on the main thread.
     */
    public void pushCameraConfig() {
        mCamera.setName(mCameraName.getText().toString());
        mCamera.setEndpoint(mCameraEndpoint.getText().toString());
        // Corners at (0.1,0.2), (0.1,0.8), (0.9,0.8) and (0.9,0.2) give
        // polygon((0.1,0.2),(0.1,0.8),(0.9,0.8),(0.9,0.2)), the same shape that getShapes parses
        // back.
        String polygon = "polygon(";
        polygon += "(" + mMotionConfigView.point1.x + "," + mMotionConfigView.point1.y + "),";
        polygon += "(" + mMotionConfigView.point2.x + "," + mMotionConfigView.point2.y + "),";
        polygon += "(" + mMotionConfigView.point3.x + "," + mMotionConfigView.point3.y + "),";
        polygon += "(" + mMotionConfigView.point4.x + "," + mMotionConfigView.point4.y + "))";
        mCamera.setMotionBounds(polygon);
        mAPIService.updateCamera(this.mCamera.getId(), this.mCamera).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Camera>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Update camera completed");
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(Camera camera) {
                        // The id comes from the camera the server returned, not from mCamera.
                        mAPIService.pushCameraConfiguration(camera.getId()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Camera>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.i(TAG, "Pushed camera configuration.");
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        e.printStackTrace();
                                    }
                                    @Override
                                    public void onNext(Camera camera) {
                                        // On a successful push the top back-stack entry is popped
                                        // right away, which leaves this screen.
                                        getFragmentManager().popBackStackImmediate();
                                    }
                                });
                    }
                });
    }

    /**
     * Asks the server to send a test motion notification for this camera id. The save button is
     * enabled again once the call completes, and the reply's camera is ignored.
     */
    private void testNotification(){
        mAPIService.testMotionNotification(this.mCamera.getId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Camera>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Testing notification completed");
                        mSaveCameraConfig.setEnabled(true);
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(Camera camera) {

                    }
                });

    }

    /**
     * The text fields and the four drawn corners are copied into mCamera before sending. The save
     * button stays disabled until a reply arrives, so a second tap cannot send a second request.
     */
    public void saveCameraConfig() {
        mCamera.setName(mCameraName.getText().toString());
        System.out.println(mCameraEndpoint.getText().toString());
        mCamera.setEndpoint(mCameraEndpoint.getText().toString());
        String polygon = "polygon(";
        polygon += "(" + mMotionConfigView.point1.x + "," + mMotionConfigView.point1.y + "),";
        polygon += "(" + mMotionConfigView.point2.x + "," + mMotionConfigView.point2.y + "),";
        polygon += "(" + mMotionConfigView.point3.x + "," + mMotionConfigView.point3.y + "),";
        polygon += "(" + mMotionConfigView.point4.x + "," + mMotionConfigView.point4.y + "))";
        mCamera.setMotionBounds(polygon);
        mSaveCameraConfig.setEnabled(false);
        // A camera without an id is new. It is assigned to the current user's organization and
        // created, and a camera with an id is updated under that id.
        if(mCamera.getId() == null) {
            mCamera.setOrganizationId(currentUser.getCurrentOrganizationId());
            createCamera(mCamera);
        } else {
            mAPIService.updateCamera(this.mCamera.getId(), this.mCamera).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Camera>() {
                        @Override
                        public void onCompleted() {
                            Log.i(TAG, "Update camera completed");
                            mSaveCameraConfig.setEnabled(true);
                            returnFragment();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // The screen stays with the edits, so the save can be tried again.
                            Toast.makeText(Application.getAppContext(), "Your camera could not be saved, please try again.", Toast.LENGTH_LONG).show();
                            mSaveCameraConfig.setEnabled(true);
                        }

                        @Override
                        public void onNext(Camera camera) {
                            // onCompleted follows; unsubscribing keeps the return to one list.
                            unsubscribe();
                            // POP_BACK_STACK_INCLUSIVE pops every entry down to and including the
                            // one named camera_config, and returnFragment then puts the cameras
                            // list in the holder.
                            getActivity().getSupportFragmentManager().popBackStack("camera_config", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            mSaveCameraConfig.setEnabled(true);
                            returnFragment();
                        }
                    });
        }
    }


    /**
     * The server assigns the new camera's id. On success the configuration entries are popped and
     * the cameras list is shown, the same as after an update.
     */
    private void createCamera(Camera camera) {
        mAPIService.createCamera(camera).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Camera>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Create camera completed");
                        getActivity().getSupportFragmentManager().popBackStack("camera_config", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mSaveCameraConfig.setEnabled(true);
                        returnFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error occurred when creating camera");
                        e.printStackTrace();
                        // The form stays filled in, so the save can be tried again.
                        Toast.makeText(Application.getAppContext(), "Your camera could not be created, please try again.", Toast.LENGTH_LONG).show();
                        mSaveCameraConfig.setEnabled(true);
                    }

                    @Override
                    public void onNext(Camera camera) {
                        // onCompleted follows; unsubscribing keeps the return to one list.
                        unsubscribe();
                        getActivity().getSupportFragmentManager().popBackStack("camera_config", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mSaveCameraConfig.setEnabled(true);
                        returnFragment();
                    }
                });
    }

    /**
     * A new cameras list is built with the current user and the title Cameras. It replaces the
     * holder's content without being added to the back stack, so it reloads rather than reusing an
     * old instance.
     */
    private void returnFragment() {
        BottomBarFragment fragment = new CamerasFragment();
        fragment.setCurrentUser(currentUser);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, "Cameras");
        fragment.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, fragment, "cameras").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The motion polygon becomes a rectangle on the drawing view. Each (x,y) pair is read with a
     * regex that accepts only unsigned decimal numbers, and the pairs' bounding box becomes the
     * four corners. For polygon((0.2,0.3),(0.7,0.3),(0.7,0.9),(0.2,0.9)) the corners become
     * (0.2,0.3), (0.2,0.9), (0.7,0.9) and (0.7,0.3). A null or empty stored value falls back to
     * the unit square.
     */
    public void getShapes() {
        String polygon = "\\((\\d+\\.?\\d*),(\\d+\\.?\\d*)\\)";
        Pattern pattern = Pattern.compile(polygon);
        String motionPolygon = "polygon((0,0),(1,0),(1,1),(0,1))";
        if (mCamera.getMotionBounds() != null && !mCamera.getMotionBounds().isEmpty()) {
            motionPolygon = mCamera.getMotionBounds();
        }
        Matcher matcher = pattern.matcher(motionPolygon);
        Stack<Float2> floatStack = new Stack<>();

        // Pairs are pushed in the order they are found. Order does not affect the result, because
        // only minimums and maximums are kept.
        while (matcher.find()) {
            MatchResult match = matcher.toMatchResult();
            float x = Float.parseFloat(match.group(1));
            float y = Float.parseFloat(match.group(2));
            floatStack.push(new Float2(x, y));
        }

        // Minimums start at 1 and maximums at 0, so for coordinates between 0 and 1 the result is
        // the exact bounding box. Values above 1 cannot raise the minimum past 1, and the maximum
        // never falls below 0.
        Float2 minimums = new Float2(1,1);
        Float2 maximums = new Float2(0,0);
        // At least three points are needed to span an area. With fewer matches, for example a
        // malformed string, the view gets the unit square.
        if (floatStack.size() > 2) {
            while (!floatStack.empty()) {
                Float2 point = floatStack.pop();
                minimums.x = Math.min(minimums.x, point.x);
                minimums.y = Math.min(minimums.y, point.y);
                maximums.x = Math.max(maximums.x, point.x);
                maximums.y = Math.max(maximums.y, point.y);
            }
            // The corners go counter-clockwise from the top-left corner in (x,y) order: min-min,
            // min-max, max-max and max-min. The save methods write them out in the same order.
            mMotionConfigView.point1.x = minimums.x;
            mMotionConfigView.point1.y = minimums.y;

            mMotionConfigView.point2.x = minimums.x;
            mMotionConfigView.point2.y = maximums.y;

            mMotionConfigView.point3.x = maximums.x;
            mMotionConfigView.point3.y = maximums.y;

            mMotionConfigView.point4.x = maximums.x;
            mMotionConfigView.point4.y = minimums.y;

        } else {
            // This is the same square as the default polygon string, covering the whole snapshot.
            mMotionConfigView.point1.x = 0;
            mMotionConfigView.point1.y = 0;

            mMotionConfigView.point2.x = 0;
            mMotionConfigView.point2.y = 1;

            mMotionConfigView.point3.x = 1;
            mMotionConfigView.point3.y = 1;

            mMotionConfigView.point4.x = 1;
            mMotionConfigView.point4.y = 0;
        }
    }

}
