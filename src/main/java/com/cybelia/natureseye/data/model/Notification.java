/*
 * Read-only Gson model of one received notification. The fields are filled from the server answer
 * and only getters exist, so fields that a type does not use simply stay null.
 */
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
    /**
     * Gson leaves any key missing from the answer as null, so every getter here may return null.
     */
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

    /**
     * No args constructor for use in serialization
     *
     */
    public Notification() {
    }

    /**
     * The id is an opaque string from the server; nothing here parses or checks it.
     */
    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getAssetURL() {
        return assetURL;
    }

    /**
     * Returns the stored Date itself, so changing it alters this notification.
     */
    public Date getCreateTime() {
        return createTime;
    }
}
