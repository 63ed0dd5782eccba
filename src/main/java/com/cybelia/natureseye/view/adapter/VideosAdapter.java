/*
 * Lists videos as paged rows and acts on them: each row shows camera name, status, start time,
 * elapsed duration and a thumbnail. Tapping a completed video opens a menu to play it in a video
 * fragment or download it; tapping any other video fetches it again from the API and swaps the
 * fresh copy into the list. Downloads go through the Fetch library into a trap_videos folder under
 * the public Pictures directory, and their start, failure and completion are reported as local
 * notifications, completion only after a media scan. VideoVH reaches the adapter's context, API
 * service and list through its enclosing instance.
 */
package com.cybelia.natureseye.view.adapter;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cybelia.natureseye.MainActivity;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Video;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.VideoFragment;
import com.cybelia.natureseye.view.VideosFragment;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideosAdapter extends PaginationAdapter<Video, VideosAdapter.VideoVH> {

    /**
     * API client used by VideoVH to reload a video whose status is not COMPLETED.
     */
    private APIService mAPIService;

    private Context context;
    private VideosFragment mParent;
    /**
     * Request code passed to requestPermissions when storage access is missing; it holds 0, the
     * default for an int field, as nothing here assigns it.
     */
    private int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;


    public VideosAdapter(VideosFragment parent, Context context) {
        this.mAPIService = ApiUtils.getAPIService();
        this.mParent = parent;
        this.context = context;
    }

    public void viewVideo(VideosAdapter.VideoVH videoVH) {
        // Replaces the fragment holder with a player for the row's bound video and adds the change
        // to the back stack so Back returns to the list.
        mParent.getFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, VideoFragment.newInstance(videoVH.getItem()), "tag_frag_video").addToBackStack(null).commit();
    }

    public void sendLocalNotification(Context context, String title, String description) {
        System.out.println("SENDING");
        // Posts on the WD_default channel at maximum priority, with an ID from createID so
        // notifications posted in different seconds do not replace each other.
        Notification notification = new NotificationCompat.Builder(context, "WD_default")
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(title)
                .setContentText(description)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(createID(), notification);
    }

    public int createID(){
        Date now = new Date();
        // Packs day of month and time into one number, e.g. the 15th at 14:30:05 gives 15143005;
        // the largest value, 31235959, fits in an int. Calls in the same second give the same ID,
        // and notifying with an existing ID replaces that notification.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
    }

    public void downloadVideo(VideosAdapter.VideoVH videoVH) {
        String videoURL = videoVH.getItem().getVideoURL();

        // Allows at most three downloads to run at the same time.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(3)
                .build();

        Fetch fetch = Fetch.Impl.getInstance(fetchConfiguration);
        // Creates the trap_videos folder first so the download has a directory to write into.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/trap_videos");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // Names the file after the video ID, so downloading the same video again targets the same
        // path.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/trap_videos/" + videoVH.getItem().getId() + ".mp4";

        System.out.println(videoURL);
        System.out.println(filePath);
        com.tonyodev.fetch2.Request req = new com.tonyodev.fetch2.Request(videoURL, filePath);
        req.setPriority(Priority.HIGH);
        req.setNetworkType(NetworkType.ALL);
        // The first callback receives the request once it is queued; the second reports a failure
        // to enqueue and raises a failure notification.
        fetch.enqueue(req, updatedRequest -> {
                    System.out.println(updatedRequest);
                },
                error -> {
                    System.out.println(error);
                    sendLocalNotification(context, "Download Failed", "The video could not be downloaded.");
                });

        // Only start, completion and error lead to notifications; every other download event is
        // ignored.
        fetch.addListener(new FetchListener() {
            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
                sendLocalNotification(context, "Download Started", "Downloading Video.");
            }

            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {

            }

            @Override
            public void onWaitingNetwork(Download download) {

            }

            @Override
            public void onCompleted(Download download) {
                // Make the downloaded file visible in the gallery
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The completion notice waits for the scan, so the gallery can already
                        // list the file when the user sees it.
                        sendLocalNotification(context, "Download Completed", "Video downloaded to gallery.");

                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                sendLocalNotification(context, "Download Failed", "The video could not be downloaded.");
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {

            }

            @Override
            public void onPaused(Download download) {

            }

            @Override
            public void onResumed(Download download) {

            }

            @Override
            public void onCancelled(Download download) {

            }

            @Override
            public void onRemoved(Download download) {

            }

            @Override
            public void onDeleted(Download download) {

            }

            @Override
            public void onAdded(Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // Inflates the videos_list layout for content rows; the footer row uses the base class
        // progress layout instead.
        View v = inflater.inflate(R.layout.videos_list, parent, false);
        return new VideoVH(this, v);
    }

    @Override
    public Video createItem() {
        // Blank Video used only as the loading footer placeholder, which is never bound to a
        // VideoVH.
        return new Video();
    }


    public void addItem(String country) {
        notifyItemInserted(1);
    }

    public void removeItem (int position) {}

    public void scanMedia() {

    }

    /**
     * Row holder that binds one Video to its views and handles taps on the row.
     */
    protected class VideoVH extends PaginationAdapter<Video, VideoVH>.ItemVH implements View.OnClickListener {
        /**
         * Inside VideoVH this mParent is the adapter, not the VideosFragment held by the adapter's
         * own field of the same name.
         */
        private VideosAdapter mParent;
        private ImageView mThumbnail;
        private TextView mCameraName;
        private TextView mStatus;
        private TextView mVideoTimestamp;
        private TextView mVideoDuration;
        private ProgressBar mProgress;

        public VideoVH(VideosAdapter parent, View itemView) {
            super(itemView);
            mParent = parent;
            mCameraName = itemView.findViewById(R.id.camera_name);
            mStatus = itemView.findViewById(R.id.video_status);
            mThumbnail = itemView.findViewById(R.id.thumbnail);
            mProgress = itemView.findViewById(R.id.thumbnail_progress);
            mVideoTimestamp = itemView.findViewById(R.id.video_timestamp);
            mVideoDuration = itemView.findViewById(R.id.video_duration);
            // The holder handles taps itself, so each row view keeps one listener for its life
            // instead of getting a new one on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void setItem(Video video) {
            // Stores the video first so getItem in onClick returns the video currently shown.
            super.setItem(video);

            mCameraName.setText(video.getCameraName());
            mStatus.setText(video.getStatus());

            Long createdAtMilli = video.getStartedAt().getTime();
            // Formats the start time as month/day/year with a 12-hour clock and AM or PM marker.
            String createdAt = new SimpleDateFormat("MM/dd/yyyy hh:mm aa",  Locale.US).format(createdAtMilli);
            mVideoTimestamp.setText(createdAt);

            // A video that has not stopped yet is measured up to now
            Date stoppedAt = video.getStoppedAt() == null ? new Date() : video.getStoppedAt();
            // Elapsed milliseconds, e.g. 3725000 gives hr 1, min 62 % 60 = 2 and sec 3725 % 60 =
            // 5, shown as 01:02:05; hours are not wrapped, so a long video can show 25 or more.
            Long durationMilli = stoppedAt.getTime() - video.getStartedAt().getTime();
            Long hr  = (durationMilli / (1000 * 60 * 60));
            Long min = (durationMilli / (1000 * 60)) % 60;
            Long sec = (durationMilli / 1000) % 60;
            mVideoDuration.setText(String.format("%02d",hr) + ":" + String.format("%02d",min) + ":" + String.format("%02d",sec));

            // With cross-fade enabled, the previous drawable fades out while the new thumbnail
            // fades in.
            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build();

            // Loads the thumbnail URL with both source and resized images cached on disk, and
            // hides the spinner whichever way the load ends.
            Glide.with(mParent.context)
                    .load(video.getAssetURL())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mProgress.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its default handling of the
                            // target, for the error and the loaded image alike.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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
        public void onClick(final View v) {
             // Ignores taps on a row that has been removed or is not yet laid out, since it has no
             // adapter position.
             if(getAdapterPosition() == RecyclerView.NO_POSITION)
                 return;

             // Captured for the menu listener, where this would refer to the listener rather than
             // the holder.
             VideosAdapter.VideoVH self = this;
             // Only status COMPLETED gets the play and download menu; any other status triggers a
             // reload of the video.
             if(getItem().getStatus().equals("COMPLETED")) {
                 PopupMenu popup = new PopupMenu(context, v, Gravity.TOP);
                 MenuInflater inflater = popup.getMenuInflater();
                 inflater.inflate(R.menu.video_selection_menu, popup.getMenu());
                 popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                     @Override
                     public boolean onMenuItemClick(MenuItem item) {
                         switch(item.getItemId()) {
                             case R.id.play_video:
                                 mParent.viewVideo(self);
                                 return true;
                             case R.id.download_video:
                                 // Without storage permission the download is not started:
                                 // permission is requested, control falls through to default and
                                 // the click returns false, so the user picks Download again after
                                 // granting it.
                                 int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                 if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                     mParent.downloadVideo(self);
                                     return true;
                                 } else {
                                     // The cast requires the adapter's context to be a
                                     // MainActivity.
                                     ActivityCompat.requestPermissions(
                                             (MainActivity) context,
                                             new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                             PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
                                     );
                                 }

                             default:
                         }
                         return false;
                     }
                 });
                 popup.show();
             } else {
                 // Refresh the video from the server while it is not completed
                 final Video refreshed = getItem();
                 // Fetches on the IO scheduler and delivers on the main thread, so the adapter's
                 // list is only changed on the main thread.
                 mAPIService.video(getItem().getId())
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribe(new Subscriber<Video>() {
                             @Override
                             public void onCompleted() {
                                 Log.i("ContentValues", "Get video completed");
                             }

                             @Override
                             public void onError(Throwable e) {
                                 // A failed reload is only logged, and the row keeps showing the
                                 // old video.
                                 e.printStackTrace();
                             }

                             @Override
                             public void onNext(Video video) {
                                 // Runs on the main thread. The holder may show another video by
                                 // now, so the video is replaced in the adapter's list and its
                                 // row, wherever it is now, is bound again.
                                 int position = mParent.getItems().indexOf(refreshed);
                                 // A negative index means the video has left the list in the
                                 // meantime, e.g. after clear, so the result is dropped.
                                 if (position >= 0) {
                                     mParent.getItems().set(position, video);
                                     mParent.notifyItemChanged(position);
                                 }
                             }
                         });
             }
            // Logged in both branches, right after the menu is shown or the reload is started.
            Log.i("ContentValues", "Selected video " + getItem().getId().toString());
        }
    }
}
