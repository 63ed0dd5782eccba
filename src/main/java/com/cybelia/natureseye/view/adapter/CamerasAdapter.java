/*
 * Shows cameras as rows in a paged list and opens a camera's detail screen when a row is tapped.
 * The adapter picks the row layout from the app name resource, and each CameraVH fills its row
 * from one Camera: the name, online or offline status, signal, battery voltage, notification bell
 * and a thumbnail loaded with Glide. A tap goes from the holder back through the adapter's
 * viewCamera, which swaps a CameraFragment into the host container. The CamerasFragment given to
 * the constructor supplies both the current user for that screen and the fragment manager used for
 * the swap.
 */
package com.cybelia.natureseye.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Camera;
import com.cybelia.natureseye.view.BottomBarFragment;
import com.cybelia.natureseye.view.CameraFragment;
import com.cybelia.natureseye.view.CamerasFragment;

/**
 * Row binding is done by the nested CameraVH; this outer class handles layout choice and
 * navigation.
 */
public class CamerasAdapter extends PaginationAdapter<Camera, CamerasAdapter.CameraVH>
{
    /**
     * Used for resource strings and as the Glide context for every thumbnail.
     */
    private Context context;
    /**
     * The owning list screen, whose parent fragment manager hosts the detail screen.
     */
    private CamerasFragment mParent;

    public CamerasAdapter(CamerasFragment parent, Context context) {
        mParent = parent;
        this.context = context;
    }

    /**
     * Builds a CameraFragment for the camera and copies the parent's current user into it. It then
     * replaces whatever sits in frame_fragmentholder and adds the transaction to the back stack,
     * so Back returns to this list. The tag lets the detail fragment be found later by name.
     */
    public void viewCamera(Camera camera) {

        BottomBarFragment nextFrag= CameraFragment.newInstance(camera);
        nextFrag.setCurrentUser(mParent.getCurrentUser());
        nextFrag.setRetainInstance(true);
        mParent.getParentFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, nextFrag, "tag_frag_camera").addToBackStack(null).commit();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {

        View view;

        // SatCam builds use their own cell layout
        String applicationName = context.getResources().getString(R.string.app_name);
        // The match is exact and case-sensitive, so any other app name uses the generic item_list
        // layout.
        if(applicationName.equals("SatCam")){
            view = inflater.inflate(R.layout.camera_list_cell_satcam, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_list, parent, false);
        }

        // The adapter is passed in so the holder can reach its context and call viewCamera.
        return new CameraVH(this, view);
    }

    @Override
    public Camera createItem() {
        return new Camera();
    }

    public void addItem(String country) {
        notifyItemInserted(1);
    }

    public void deleteItem(int position) {
    }

    /**
     * Holds one row's views. The holder's own mParent field is the adapter and hides the outer
     * class's fragment field of the same name.
     */
    protected class CameraVH extends PaginationAdapter<Camera, CameraVH>.ItemVH implements View.OnClickListener {
        private CamerasAdapter mParent;

        private TextView mCameraName;
        private ImageView mThumbnail;
        private ProgressBar mProgress;

        private ImageView mActiveIcon;
        private TextView mActiveStatus;

        private ImageView mSignalIcon;
        private TextView mSignalStatus;

        private TextView mBatteryStatusText;
        private ImageView mBatteryStatus;

        private ImageView mNotificationStatus;

        /**
         * Views are looked up once per holder, not on every bind, and the whole row is made
         * clickable.
         */
        public CameraVH(CamerasAdapter parent, View itemView) {
            super(itemView);

            mParent = parent;
            mCameraName = itemView.findViewById(R.id.camera_name);
            mThumbnail = itemView.findViewById(R.id.thumbnail);
            mProgress = itemView.findViewById(R.id.camera_progress);

            mActiveIcon = itemView.findViewById(R.id.active_icon);
            mActiveStatus = itemView.findViewById(R.id.active_status);

            mSignalIcon = itemView.findViewById(R.id.signal_icon);
            mSignalStatus = itemView.findViewById(R.id.signal_status);

            mBatteryStatusText = itemView.findViewById(R.id.batteryStatusText);
            mBatteryStatus = itemView.findViewById(R.id.batteryStatus);

            mNotificationStatus = itemView.findViewById(R.id.notificationStatus);

            itemView.setOnClickListener(this);

        }

        @Override
        public void setItem(Camera item) {
            super.setItem(item);

            mCameraName.setText(item.getName());

            // Online cameras show the check, signal and status text. Offline cameras show the
            // alert icon and hide the signal views. A reused row may hold another camera's views,
            // so the signal views are shown again and the battery views start hidden.
            mBatteryStatusText.setVisibility(View.GONE);
            mBatteryStatus.setVisibility(View.GONE);
            // Both branches set the bell icon, because a reused row may still show the previous
            // camera's choice.
            if(item.getActive()){
                mActiveIcon.setImageResource(R.drawable.check_circle);
                mSignalIcon.setImageResource(R.drawable.signal);
                mSignalIcon.setVisibility(View.VISIBLE);
                mSignalStatus.setVisibility(View.VISIBLE);
                if(!item.getNotificationsActive()){
                    mNotificationStatus.setImageResource(R.drawable.bell_off);
                } else {
                    mNotificationStatus.setImageResource(R.drawable.bell);
                }
                // The signal value is formatted into the signal string resource. It is read only
                // for online cameras.
                mSignalStatus.setText(context.getString(R.string.signal, item.getSignal()));
                mActiveStatus.setText(R.string.online);
                // The battery views are shown only for a positive voltage.
                if(item.getVoltage() > 0){
                    mBatteryStatusText.setVisibility(View.VISIBLE);
                    mBatteryStatus.setVisibility(View.VISIBLE);
                    mBatteryStatusText.setText(context.getString(R.string.voltage, item.getVoltage()));
                }
            } else {
                mActiveIcon.setImageResource(R.drawable.alert_circle);
                mSignalIcon.setImageResource(R.drawable.no_signal);
                if(!item.getNotificationsActive()){
                    mNotificationStatus.setImageResource(R.drawable.bell_off);
                } else {
                    mNotificationStatus.setImageResource(R.drawable.bell);
                }
                mSignalIcon.setVisibility(View.GONE);
                mSignalStatus.setVisibility(View.GONE);
                mActiveStatus.setText(R.string.offline);
            }

            // Fall back to the default snapshot path when the camera has none
            String url = item.getSnapshot();
            if (url == null || url.isEmpty()) {
                // For example, a camera with id 42 and no snapshot loads "public/images/42.jpg".
                url = "public/images/" + item.getId() + ".jpg";
            }

            // The base URL and path are joined with no separator, so any needed slash must come
            // from the resource. For example, base "B/" plus "public/images/42.jpg" gives
            // "B/public/images/42.jpg".
            String resourceURL = Application.getAppContext().getString(R.string.base_media_url);

            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build();

            // Both listener callbacks hide the progress bar whether the load succeeds or fails.
            // They return false, so Glide still puts the image, or its failure handling, into the
            // thumbnail. ALL caches both the source and the center-cropped result on disk.
            // Crossfade is enabled so the new image fades over whatever the view showed before.
            Glide.with(mParent.context)
                    .load(resourceURL + url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       com.bumptech.glide.load.DataSource dataSource,
                                                       boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(mThumbnail);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps while the holder has no adapter position, such as during removal or
            // before layout.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Log.i("ContentValues", "Selected camera " + mCameraName.getText().toString());
            mParent.viewCamera(getItem());
        }

    }
}
