/*
 * Gson model of a remote node that is both read from the server and built on the phone. Every
 * field has a setter, so a caller can fill one in and send it back.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A remote node paired with a camera. node_id is the node's own hardware address, while id is the
 * server's key used in the update URL.
 */
public class RemoteNode {
    /**
     * Null on an object built on the phone until it is set; as the update key it must be the
     * server's id, not node_id.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("camera_id")
    @Expose
    private String cameraId;

    @SerializedName("node_id")
    @Expose
    private String nodeId;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * description has a getter and a setter but is left out of toString.
     */
    @SerializedName("description")
    @Expose
    private String description;

    /**
     * No args constructor for use in serialization
     *
     */
    public RemoteNode() {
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

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Each value is joined as it is, so a field that was never set prints as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "RemoteNode{"
                + "id='" + id + "\'"
                + ", camera_id='" + cameraId + "\'"
                + ", node_id='" + nodeId + "\'"
                + ", name='" + name + "\'"
                + "}";
    }
}
