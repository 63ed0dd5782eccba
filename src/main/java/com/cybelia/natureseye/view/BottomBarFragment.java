/*
 * Base class for the screens shown under the bottom navigation bar. It keeps the current user that
 * the host or a previous screen passes in through setCurrentUser. It offers two ways to fetch a
 * user from the API: getUser, which just replaces the field when the answer comes, and
 * withCurrentUser, which runs a follow-up once a user is known. The API client is created lazily
 * and shared by both. setConfiguration brings back the action bar, the bottom bar and normal
 * system UI.
 */
package com.cybelia.natureseye.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.User;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BottomBarFragment extends Fragment {

    public static final String ARG_TITLE = "arg_title";

    /**
     * Package-visible, so subclasses such as AccountFragment read it directly. It holds the very
     * object passed to setCurrentUser, so edits made through one screen are seen by every screen
     * holding that object.
     */
    User currentUser;
    String currentUserId;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // True when the device's natural (unrotated) orientation is landscape
    private boolean isDefaultLandscape(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display                  display       = windowManager.getDefaultDisplay();
        final int                      rotation      = display.getRotation();
        final Resources resources = context.getResources();
        final int                      orientation   = resources.getConfiguration().orientation;
        boolean isDefaultLandscape;

        // Example: a phone held upright reports rotation 0 and portrait, which gives false. A
        // tablet turned to portrait reports rotation 90 and portrait, which gives true.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            isDefaultLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else {
            isDefaultLandscape = orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        return isDefaultLandscape;
    }

    public void setConfiguration(Configuration newConfig){
        ActionBar aB = ((AppCompatActivity)getActivity()).getSupportActionBar();
        aB.show();
        getActivity().findViewById(R.id.bottom_nav).setVisibility(View.VISIBLE);
        // Zero clears every system UI flag, so any fullscreen or hidden-navigation mode set
        // earlier ends.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
    }
    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    private APIService mAPIService;
    /**
     * Fire and forget: the field changes on the main thread whenever the answer comes, and nothing
     * is notified. A failure is only recorded and leaves currentUser as it was.
     */
    public void getUser(String userId){
        if(mAPIService == null){
            mAPIService = ApiUtils.getAPIService();
        }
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
                        currentUser = retrievedUser;
                    }
                });

    }

    /**
     * Runs next with the current user. If the host gave none, for example after the fragment was
     * recreated, the user whose id is saved in "preferences" is fetched first.
     */
    void withCurrentUser(Runnable next) {
        // With a user already present, next runs synchronously before this method returns.
        // Otherwise it runs later on the main thread, and never runs if the fetch fails.
        if (currentUser != null) {
            next.run();
            return;
        }
        if (mAPIService == null) {
            mAPIService = ApiUtils.getAPIService();
        }
        String restoredUserId = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("userId", null);
        mAPIService.user(restoredUserId).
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
                        setCurrentUser(retrievedUser);
                        next.run();
                    }
                });
    }
}
