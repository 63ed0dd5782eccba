/*
 * Read-only Gson model of one recorded video; every field comes from the server answer and only
 * getters exist.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of a video recorded by a camera. The status is an upper-case word; only "COMPLETED"
 * videos have a playable file at video_url. asset_url is the thumbnail image.
 */
public class Video {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("camera_name")
    @Expose
    private String cameraName;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("video_url")
    @Expose
    private String videoURL;

    @SerializedName("asset_url")
    @Expose
    private String assetURL;

    /**
     * Date fields are parsed with the date format of the Gson instance in RetrofitClient.
     * stopped_at stays null while the recording is still running.
     */
    @SerializedName("started_at")
    @Expose
    private Date startedAt;

    @SerializedName("stopped_at")
    @Expose
    private Date stoppedAt;

    /**
     * No args constructor for use in serialization
     *
     */
    public Video() {
    }

    public String getId() {
        return id;
    }

    /**
     * The camera's display name as sent, not its id.
     */
    public String getCameraName() {
        return cameraName;
    }

    /**
     * Null when the answer has no status key, which matches none of the status words.
     */
    public String getStatus() {
        return status;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getAssetURL() {
        return assetURL;
    }

    /**
     * Returns the stored Date itself, so changing it alters this video.
     */
    public Date getStartedAt() {
        return startedAt;
    }

    /**
     * Null while recording, so any length worked out from startedAt has to check for null first.
     */
    public Date getStoppedAt() {
        return stoppedAt;
    }
}
