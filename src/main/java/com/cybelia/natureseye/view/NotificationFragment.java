/*
 * newInstance keeps the Notification in a field. onCreateView reads it once to fill the message
 * and time and to decide whether any image is loaded. Whether an image exists is decided by the
 * asset path, but the image itself is loaded from getAssetURL. If there is no path, the image and
 * progress views are removed. Otherwise a cross-fading Glide request loads into the image view,
 * and its listener hides the progress view when the load ends. Unlike MediaFragment, it leaves the
 * action bar title unchanged and makes no server request of its own.
 */
package com.cybelia.natureseye.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Notification;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one notification: its message, the time it was created and its image, loaded from the
 * notification's asset URL. Opened from NotificationsAdapter with {@link #newInstance}.
 */
public class NotificationFragment extends BottomBarFragment {

    /**
     * Read only by onCreateView, which uses it without a null check.
     */
    private Notification mNotification;

    private TextView mMessage;
    private TextView mTime;
    private ImageView mImage;
    private ProgressBar mProgress;

    public NotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment for the given
     * notification. The notification is kept in a field through setNotification.
     *
     * @return A new instance of fragment NotificationFragment.
     */
    public static NotificationFragment newInstance(Notification notification) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.setNotification(notification);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the notification.
     */
    public void setNotification(Notification notification) {
        mNotification = notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        mMessage = view.findViewById(R.id.notification_detail_message);
        mTime = view.findViewById(R.id.notification_detail_time);
        mImage = view.findViewById(R.id.notification_detail_image);
        mProgress = view.findViewById(R.id.notification_detail_progress);

        // The message view shows the notification's description field.
        mMessage.setText(mNotification.getDescription());

        // The same 12-hour US format as the video list, e.g. "05/14/2024 02:03 PM".
        if (mNotification.getCreateTime() != null) {
            // A formatter is built for each view. With a null create time, the time view keeps its
            // layout text.
            mTime.setText(new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US).format(mNotification.getCreateTime()));
        }

        // A notification without an asset, such as a video notification, has no image to show.
        if (mNotification.getAssetPath() == null || mNotification.getAssetPath().isEmpty()) {
            // Both views are hidden, so neither an empty image frame nor a spinner that no load
            // would ever hide is left on screen.
            mImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        } else {
            // The old drawable fades out while the new one fades in. DiskCacheStrategy.ALL keeps
            // both the source and the transformed copy on disk, and fitCenter keeps the aspect
            // ratio.
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            // The spinner is hidden on both success and failure. Returning false lets Glide still
            // set the image or error drawable on the target.
            Glide.with(this)
                    .load(mNotification.getAssetURL())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(mImage);
        }

        return view;
    }
}
