package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the delete endpoints. Callers only wait for it to arrive; its fields say what the
 * server did.
 */
public class Status {
    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("message")
    @Expose
    private String message;

    /**
     * No args constructor for use in serialization
     *
     */
    public Status() {
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Status{"
                + "status='" + status + "\'"
                + ", message='" + message + "\'"
                + "}";
    }
}
