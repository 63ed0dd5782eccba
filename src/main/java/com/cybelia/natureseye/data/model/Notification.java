package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of a notification a user has received. The type decides how the list shows it:
 * "invite" is an invitation to the organization in organization_id, "video" a video event, and any
 * other type a motion event whose image is at asset_path (relative to the media server) and
 * asset_url (the full address the app loads).
 */
public class Notification {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * For an invite, the user the invitation is for.
     */
    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("organization_id")
    @Expose
    private String organizationId;

    @SerializedName("camera_id")
    @Expose
    private String cameraId;

    @SerializedName("asset_path")
    @Expose
    private String assetPath;

    @SerializedName("asset_url")
    @Expose
    private String assetURL;

    /**
     * Date fields are parsed with the date format of the Gson instance in RetrofitClient.
     */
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
    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getAssetURL() {
        return assetURL;
    }

    public void setAssetURL(String assetURL) {
        this.assetURL = assetURL;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Notification{"
                + "id='" + id + "\'"
                + ", type='" + type + "\'"
                + ", description='" + description + "\'"
                + ", organization_id='" + organizationId + "\'"
                + ", camera_id='" + cameraId + "\'"
                + ", asset_path='" + assetPath + "\'"
                + ", created_at='" + createTime + "\'"
                + "}";
    }
}
