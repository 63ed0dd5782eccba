/*
 * Plays a single video streamed from its URL in a VideoView, with a spinner shown until playback
 * is ready or fails. The video is given through newInstance and setVideo before the view exists.
 * onCreateView hooks the prepared and error listeners, then sets the URI and starts playback.
 * onDestroyView stops playback before the view goes.
 */
package com.cybelia.natureseye.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cybelia.natureseye.R;
import com.cybelia.natureseye.data.model.Video;

/**
 * Plays one video from its URL on the server. Opened from VideosAdapter with
 * {@link #newInstance}.
 */
public class VideoFragment extends BottomBarFragment {

    /**
     * Log tag for player errors.
     */
    private static final String TAG = "VideoFragment";

    /**
     * Held only in this field; it must be set before onCreateView reads its URL, and the error
     * listener reads its id.
     */
    private Video mVideo;

    private VideoView mVideoView;
    private ProgressBar mProgress;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment for the given video. The
     * video is kept in a field through setVideo.
     *
     * @return A new instance of fragment VideoFragment.
     */
    public static VideoFragment newInstance(Video video) {
        VideoFragment fragment = new VideoFragment();
        fragment.setVideo(video);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads the video's URL.
     */
    public void setVideo(Video video) {
        mVideo = video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        mVideoView = view.findViewById(R.id.video_view);
        mProgress = view.findViewById(R.id.video_progress);

        // The spinner stays until the player has the stream ready, or gives up on it.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mProgress.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Logs the video id with the two codes MediaPlayer reports.
                Log.e(TAG, "Playing video " + mVideo.getId() + " failed: " + what + ", " + extra);
                mProgress.setVisibility(View.GONE);
                // Returning false lets VideoView show its own error message.
                return false;
            }
        });

        // start() is called right after the URI is set; playback begins once the stream is
        // prepared, which also hides the spinner.
        mVideoView.setVideoURI(Uri.parse(mVideo.getVideoURL()));
        mVideoView.start();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the player when the screen goes, for example on Back to the list.
        mVideoView.stopPlayback();
        // Playback is stopped before the superclass tears the view down.
        super.onDestroyView();
    }
}
