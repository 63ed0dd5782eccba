/*
 * Shows a paged list of notifications and carries out what a user can do with them. Each row is
 * bound by NotificationVH, which picks what to show by the notification's type: invitations get
 * accept and reject buttons, videos show only text, and other notifications may show an image
 * preview. Taps on rows and buttons go back to the adapter. The adapter then either opens a detail
 * fragment in the shared fragment holder, or sends an API request off the main thread and handles
 * its result on the main thread. The adapter's fields are set once in the constructor and read by
 * the holders through the enclosing instance.
 */
package com.cybelia.natureseye.view.adapter;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.cybelia.natureseye.Application;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Notification;
import com.cybelia.natureseye.data.model.Organization;
import com.cybelia.natureseye.data.model.Status;
import com.cybelia.natureseye.data.remote.APIService;
import com.cybelia.natureseye.data.remote.ApiUtils;
import com.cybelia.natureseye.view.NotificationFragment;
import com.cybelia.natureseye.view.NotificationsFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Binds Notification items into rows built from the notifications_list layout; the base class
 * supplies the getItem and setItem the holder relies on.
 */
public class NotificationsAdapter extends PaginationAdapter<Notification, NotificationsAdapter.NotificationVH> {
    /**
     * The hosting fragment, used to reach its fragment manager and to reload the first page after
     * a delete.
     */
    private NotificationsFragment mParent;
    private APIService mAPIService;
    /**
     * Read by the holders for the app-name check and as the context Glide loads with.
     */
    private Context context;

    public NotificationsAdapter(NotificationsFragment parent, Context context) {
        this.mParent = parent;
        this.context = context;
        // Serves all accept, reject and delete requests made from this adapter.
        this.mAPIService = ApiUtils.getAPIService();
    }

    protected class NotificationVH extends PaginationAdapter<Notification, NotificationVH>.ItemVH implements View.OnClickListener {
        private TextView mMessage;
        private ImageView mThumbnail;
        private ProgressBar mProgress;
        private RelativeTimeTextView mRelativeTime;
        /**
         * Shadows the adapter's mParent field: inside the holder mParent is the adapter, not the
         * fragment, so mParent.context is the adapter's context.
         */
        private NotificationsAdapter mParent;
        private Button mAcceptButton;
        private Button mRejectButton;
        private APIService mAPIService;

        public NotificationVH(NotificationsAdapter parent, View itemView) {
            super(itemView);

            this.mParent = parent;
            this.mMessage = itemView.findViewById(R.id.notification_message);
            this.mThumbnail = itemView.findViewById(R.id.notification_thumbnail);
            this.mProgress = itemView.findViewById(R.id.notification_image_progress);
            this.mRelativeTime = itemView.findViewById(R.id.timestamp);
            this.mAcceptButton = itemView.findViewById(R.id.accept_button);
            this.mRejectButton = itemView.findViewById(R.id.reject_button);

            // The holder listens to the whole row, and a tap is resolved against the item bound at
            // tap time through getItem.
            itemView.setOnClickListener(this);
        }

        public void setItem(final Notification item) {
            // Stores the item in the base holder first so that onClick's getItem sees the current
            // notification.
            super.setItem(item);
            this.mMessage.setText(item.getDescription());
            if(context.getString(R.string.app_name).equals("SatCam")) { // turn off previews for SatCam
                mThumbnail.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
            }
            // getCreateTime and getType are dereferenced without checks, so a notification without
            // a create time or a type throws here. The millisecond value becomes the point the
            // view measures elapsed time from.
            Long createTime = item.getCreateTime().getTime();
            mRelativeTime.setReferenceTime(createTime);

            // Each branch sets the visibility of the views it relies on, because a recycled row
            // keeps whatever the previous item left. For example, an image row reused for an
            // invite must hide its thumbnail and show both buttons.
            if (item.getType().equals("invite")) {
                mProgress.setVisibility(View.GONE);
                mThumbnail.setVisibility(View.GONE);
                mAcceptButton.setVisibility(View.VISIBLE);
                mRejectButton.setVisibility(View.VISIBLE);
                // Listeners are replaced on every bind so that a reused row acts on the item it
                // now shows, not the one it was first bound to.
                this.mAcceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mParent.acceptInvite(item, v);
                    }
                });
                this.mRejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mParent.rejectInvite(item, v);
                    }
                });
                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                Glide.with(mParent.context).load(R.drawable.ic_group_work).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().transition(DrawableTransitionOptions.withCrossFade(factory)).into(mThumbnail);
            } else if (item.getType().equals("video")) {
                mProgress.setVisibility(View.GONE);
                mThumbnail.setVisibility(View.GONE);
                mAcceptButton.setVisibility(View.GONE);
                mRejectButton.setVisibility(View.GONE);

            } else {
                // The path only decides whether an image is shown; the image is loaded from
                // getAssetURL.
                // The spinner is set both ways, as a reused row may hold another row's state.
                if (item.getAssetPath().isEmpty()) {
                    mThumbnail.setVisibility(View.GONE);
                    mProgress.setVisibility(View.GONE);
                } else {
                    mThumbnail.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.VISIBLE);
                    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                    // The spinner was made visible just above and is hidden from both listener
                    // callbacks, so it disappears whether the load succeeds or fails.
                    Glide.with(mParent.context)
                            .load(item.getAssetURL())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    mProgress.setVisibility(View.GONE);
                                    // Returning false lets Glide carry on with its default
                                    // handling, so the listener only hides the spinner and never
                                    // changes how the result is shown.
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
                // The buttons belong only to invite rows, so a row reused from an invite has them
                // cleared here.
                this.mAcceptButton.setVisibility(View.GONE);
                this.mRejectButton.setVisibility(View.GONE);
                if(context.getString(R.string.app_name).equals("SatCam")) { // turn off previews for SatCam
                    mThumbnail.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A row that is being removed or is not yet laid out has no adapter position; ignoring
            // the tap avoids acting on a stale item.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Log.i(TAG, "Selected notification " );
            // A tap anywhere on an invite row accepts it, the same as its accept button; every
            // other type, video included, opens the detail view.
            if (getItem().getType().equals("invite")) {
                this.mParent.acceptInvite(getItem(), v);
            } else {
                this.mParent.viewNotificationImage(getItem());
            }
        }
    }
    
    /**
     * Replaces the contents of frame_fragmentholder with a detail fragment for the item and puts
     * the change on the back stack, so Back returns to this list.
     */
    public void viewNotificationImage(Notification item) {
        mParent.getParentFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_fragmentholder, NotificationFragment.newInstance(item), "tag_frag_notification")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Sends the acceptance at once. The call runs on the io scheduler and the callbacks on the
     * main thread. An error is told in a toast, and the list is not reloaded here.
     */
    public void acceptInvite(final Notification notification, View view) {
        mAPIService.acceptOrganizationInvite(notification.getOrganizationId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Organization>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Accept join organization request completed");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Uses the application-wide context rather than the row's, so the toast
                        // does not depend on this list still being on screen.
                        Toast.makeText(Application.getAppContext(), "The invitation could not be accepted, please try again.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Organization organization) {

                    }
                });
    }
    /**
     * Sends a denial carrying the notification's organization and user ids, with the same
     * threading as acceptInvite. Failures are only printed and no message reaches the user.
     * Nothing in the list changes on success.
     */
    public void rejectInvite(final Notification notification, View view) {
        mAPIService.denyOrganizationJoinRequest(notification.getOrganizationId(), notification.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Organization>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Accept join organization request completed");
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(Organization organization) {
                    }
                });
    }

    /**
     * Deletes one notification on the server. The list is reloaded from its first page only when
     * the server emits a Status; on error the stack trace is printed and the list stays as it was.
     */
    public void deleteNotification(final Notification notification){
        mAPIService.deleteNotification(notification.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Status>() {
                    @Override
                    public void onCompleted() {
                        Log.i(TAG, "Delete notification completed");
                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                    @Override
                    public void onNext(Status status) {
                        mParent.loadFirstPage();
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // so that the layout's parameters are resolved against it.
        View v = inflater.inflate(R.layout.notifications_list, parent, false);

        return new NotificationVH(this, v);
    }

    @Override
    public Notification createItem() {
        return new Notification();
    }
}
