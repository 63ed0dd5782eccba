/*
 * Shows the five notification sounds with the user's saved one checked, and saves a tapped one to
 * the server. onCreateView fetches the user by id and, when the answer arrives, fills the list
 * through showSounds. onItemClick then sets the sound on the current user and sends it with
 * updateUser. Both calls run on the io scheduler and deliver results on the main thread, and the
 * save shows its toasts only while the fragment still has an activity.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.adapter.NotificationSoundAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user pick the sound of their push notifications. The choices are the sound keys that
 * GcmListenerService makes a "WD_" channel for; the user's current one is checked, and a pick is
 * saved on the user with updateUser.
 */
public class ChangeNotificationSoundFragment extends BottomBarFragment implements NotificationSoundAdapter.ItemClickListener {

    private static final String TAG = "ChangeNotifSoundFrag";

    /**
     * Same keys, in the same order, as the channels GcmListenerService creates.
     */
    private static final String[] SOUNDS = {"pigs", "pig1", "gate", "natureboy", "default"};

    private RecyclerView mSoundList;
    private NotificationSoundAdapter adapter;
    /**
     * Each map holds "name" and "selected" as strings, with "selected" being "true" or "false".
     */
    private ArrayList<HashMap> mSounds;
    private APIService mAPIService;

    public ChangeNotificationSoundFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_notification_sound, container, false);

        mSoundList = view.findViewById(R.id.notification_sound_list);
        mSoundList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAPIService = ApiUtils.getAPIService();

        // The sound is read from the server's copy of the user, so the checked row is the one
        // saved last. The id comes from the user the account screen gave, or else from
        // "preferences".
        String userId;
        if (getCurrentUser() != null) {
            userId = getCurrentUser().getId();
        } else {
            // getActivity() is used without a check; onCreateView runs only while the fragment is
            // attached.
            SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // A missing userId leaves null, which is passed to user() as it is.
            userId = prefs.getString("userId", null);
        }
        // The list stays empty until this answer arrives; on an error only the exception is
        // recorded and no rows appear.
        mAPIService.user(userId).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onNext(User retrievedUser) {
                        // A user given by the account screen is kept, as that object is shared
                        // with it and sent whole by its own saves; only its sound is brought up
                        // to date.
                        if (getCurrentUser() == null) {
                            // Without a user from the account screen, the fetched user becomes the
                            // object that onItemClick later changes and sends.
                            setCurrentUser(retrievedUser);
                        } else {
                            getCurrentUser().setNotificationSound(retrievedUser.getNotificationSound());
                        }
                        // The fetched sound is shown; after the branch above the current user
                        // holds the same value.
                        showSounds(retrievedUser.getNotificationSound());
                    }
                });

        return view;
    }

    /**
     * Fills the list with one entry per sound, "selected" being "true" for the given one. A user
     * without a sound gets "default", the sound the server falls back to.
     */
    private void showSounds(String currentSound) {
        if (currentSound == null) {
            currentSound = "default";
        }
        mSounds = new ArrayList<>();
        for (String sound : SOUNDS) {
            HashMap<String, String> item = new HashMap<>();
            item.put("name", sound);
            // With "gate" saved, for example, the third entry is "true" and the other four are
            // "false".
            item.put("selected", String.valueOf(sound.equals(currentSound)));
            mSounds.add(item);
        }
        // A new adapter is built on each call, so a repeated fetch replaces the rows instead of
        // adding to them.
        adapter = new NotificationSoundAdapter(getContext(), mSounds);
        adapter.setClickListener(this);
        mSoundList.setAdapter(adapter);
    }

    /**
     * Called by the adapter with the picked row. The sound is set on the current user object
     * itself, which is sent whole, so the screens sharing that object see the new sound too.
     */
    @Override
    public void onItemClick(View view, int position) {
        // A row that was removed or not yet laid out reports NO_POSITION; returning early avoids
        // reading outside the list.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The key is read back from the row's map, so it is always one of SOUNDS.
        String sound = (String) adapter.getItem(position).get("name");
        // Rows exist only after showSounds has run, which happens after the current user is set,
        // so a user is present here.
        User user = getCurrentUser();
        // The change is made before the server answers, so after a failed save the shared user
        // keeps the new sound while the server keeps the old one.
        user.setNotificationSound(sound);
        mAPIService.updateUser(user.getId(), user).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Update notification sound completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.notification_sound_failed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(User updatedUser) {
                        if (getActivity() != null) {
                            // The toast names the sound from the server's answer, so it shows the
                            // value that was actually saved.
                            Toast.makeText(getActivity(), getString(R.string.notification_sound_saved, updatedUser.getNotificationSound()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
