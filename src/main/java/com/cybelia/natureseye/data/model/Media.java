/*
 * A read-only record of one media item delivered as JSON, linking it to a camera by id and
 * carrying its type, URL, and create and update times. Gson fills the private fields by
 * reflection; there are only getters, so a Media built in code keeps every field null.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Media {
    @SerializedName("camera")
    @Expose
    private String cameraId;
    @SerializedName("createTime")
    @Expose
    private Date createTime;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("media_type")
    @Expose
    private String mediaType;
    @SerializedName("media_url")
    @Expose
    private String mediaUrl;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("updateTime")
    @Expose
    private Date updateTime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Date getCreateTime() {
        return createTime;
    }
    public Date getUpdateTime() {
        return updateTime;
    }
}
