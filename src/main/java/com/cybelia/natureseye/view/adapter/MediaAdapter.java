/*
 * Shows a camera's media as rows in a paged list and opens a full media screen when a row is
 * tapped. Each MediaVH fills its row with the creation time, the name and a Glide-loaded
 * thumbnail. A tap goes through the adapter's viewMediaImage, which swaps a MediaFragment into the
 * host container. The CameraMediaFragment given to the constructor supplies the fragment manager
 * used for that swap.
 */
package com.cybelia.natureseye.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Media;
import com.cybelia.natureseye.view.CameraMediaFragment;
import com.cybelia.natureseye.view.MediaFragment;

public class MediaAdapter extends PaginationAdapter<Media, MediaAdapter.MediaVH>
{
    private Context context;
    /**
     * The owning media screen; its parent fragment manager performs the navigation.
     */
    private CameraMediaFragment mParent;

    public MediaAdapter(CameraMediaFragment parent, Context context) {
        mParent = parent;
        this.context = context;
    }

    /**
     * Replaces the content of frame_fragmentholder with a MediaFragment for this item and adds the
     * change to the back stack, so Back returns to this list.
     */
    public void viewMediaImage(Media media) {
        mParent.getParentFragmentManager().beginTransaction().replace(R.id.frame_fragmentholder, MediaFragment.newInstance(media), "tag_frag_media").addToBackStack(null).commit();
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {

        // Every row uses the same media_list layout.
        View view = inflater.inflate(R.layout.media_list, parent, false);
        return new MediaVH(this, view);
    }

    @Override
    public Media createItem() {
        return new Media();
    }



    /**
     * The holder's mParent is the adapter, not the fragment that the outer class's field of the
     * same name holds.
     */
    protected class MediaVH extends PaginationAdapter<Media, MediaVH>.ItemVH implements View.OnClickListener {
        private MediaAdapter mParent;
        private TextView mTimeStamp;
        private TextView mType;
        private ImageView mThumbnail;
        private ProgressBar mProgress;

        public MediaVH(MediaAdapter parent, View itemView) {
            super(itemView);

            mParent = parent;

            mThumbnail = itemView.findViewById(R.id.notification_thumbnail);
            mProgress = itemView.findViewById(R.id.notification_image_progress);
            mTimeStamp = itemView.findViewById(R.id.timestamp);
            mType = itemView.findViewById(R.id.notification_message);

            itemView.setOnClickListener(this);

        }

        @Override
        public void setItem(Media item) {
            super.setItem(item);

            // Makes the thumbnail visible again in case a reused row left it hidden.
            mThumbnail.setVisibility(View.VISIBLE);

            // The text is whatever the create time's toString gives. A null create time throws
            // here.
            mTimeStamp.setText(item.getCreateTime().toString());
            mType.setText(item.getName());

            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build();

            Glide.with(mParent.context)
                    .load(item.getMediaUrl())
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
            // Ignores taps while the holder has no adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            System.out.println("---------- LOOOOKKK HERE -------------");
            System.out.println(getItem().getCameraId());
            mParent.viewMediaImage(getItem());
        }
    }
}
