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

    @SerializedName("camera_id")
    @Expose
    private String cameraId;

    @SerializedName("camera_name")
    @Expose
    private String cameraName;

    @SerializedName("organization_id")
    @Expose
    private String organizationId;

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
     * Length of the recording in seconds; null while the server has not measured it.
     */
    @SerializedName("duration")
    @Expose
    private Double duration;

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

    @SerializedName("created_at")
    @Expose
    private Date createTime;

    @SerializedName("updated_at")
    @Expose
    private Date updateTime;

    /**
     * No args constructor for use in serialization
     *
     */
    public Video() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getStatus() {
        return status;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public String getAssetURL() {
        return assetURL;
    }

    public void setAssetURL(String assetURL) {
        this.assetURL = assetURL;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Date getStoppedAt() {
        return stoppedAt;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "Video{"
                + "id='" + id + "\'"
                + ", camera_id='" + cameraId + "\'"
                + ", camera_name='" + cameraName + "\'"
                + ", status='" + status + "\'"
                + ", video_url='" + videoURL + "\'"
                + ", started_at='" + startedAt + "\'"
                + ", stopped_at='" + stoppedAt + "\'"
                + "}";
    }
}
