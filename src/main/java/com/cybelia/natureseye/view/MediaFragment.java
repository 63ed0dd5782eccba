/*
 * newInstance keeps the Media in the mMedia field, and onCreateView reads it once. It sets the
 * action bar title, fills the name and time views, and starts a Glide request into the image view.
 * The Glide listener hides the progress view when the load ends, whether it succeeded or failed.
 * Nothing here asks the server for the item again; only the fields of the Media passed in are
 * shown.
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Media;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one media item of a camera: its name, the time it was made and its image, loaded from the
 * media URL as MediaAdapter loads the thumbnails. Opened from MediaAdapter with
 * {@link #newInstance}.
 */
public class MediaFragment extends BottomBarFragment {

    /**
     * Read only by onCreateView, which uses it without a null check.
     */
    private Media mMedia;

    private TextView mName;
    private TextView mTime;
    private ImageView mImage;
    private ProgressBar mProgress;

    public MediaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment for the given media item.
     * The media is kept in a field through setMedia.
     *
     * @return A new instance of fragment MediaFragment.
     */
    public static MediaFragment newInstance(Media media) {
        MediaFragment fragment = new MediaFragment();
        fragment.setMedia(media);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the media.
     */
    public void setMedia(Media media) {
        mMedia = media;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_media, container, false);

        // The title is always the media_title resource and is not taken from arguments. The host
        // must be an AppCompatActivity whose action bar has a custom view holding
        // action_bar_title.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView aBTextView = actionBar.getCustomView().findViewById(R.id.action_bar_title);
        aBTextView.setText(R.string.media_title);

        mName = view.findViewById(R.id.media_name);
        mTime = view.findViewById(R.id.media_time);
        mImage = view.findViewById(R.id.media_image);
        mProgress = view.findViewById(R.id.media_progress);

        // The name is set as given; a null name is passed straight to setText.
        mName.setText(mMedia.getName());
        // The same 12-hour US format as the video list, e.g. "05/14/2024 02:03 PM".
        if (mMedia.getCreateTime() != null) {
            // A new formatter is built on each call. Locale.US fixes the AM/PM marker whatever the
            // device language, and with no create time the view keeps the text from the layout.
            mTime.setText(new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.US).format(mMedia.getCreateTime()));
        }

        // With cross-fade enabled, the old drawable fades out while the loaded one fades in. The
        // request also caches both the source and the transformed image on disk
        // (DiskCacheStrategy.ALL), so reopening the same item can be served from the cache.
        // fitCenter keeps the aspect ratio inside the view.
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // The media URL is a complete address, loaded as given. The spinner is hidden on both
        // success and failure; returning false lets Glide still set the image on the target.
        Glide.with(this)
                .load(mMedia.getMediaUrl())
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

        return view;
    }
}
