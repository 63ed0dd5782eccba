/*
 * Gson model of the ping answer, which shows that the server is reachable and what its clock read.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Answer of the ping endpoint. The ping screen shows its toString as it is.
 */
public class Pong {
    @SerializedName("message")
    @Expose
    private String message;

    /**
     * The server's clock when it answered, parsed with the date format of the Gson instance in
     * RetrofitClient.
     */
    @SerializedName("time")
    @Expose
    private Date time;

    /**
     * No args constructor for use in serialization
     *
     */
    public Pong() {
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored Date itself, so changing it alters this object.
     */
    public Date getTime() {
        return time;
    }

    @Override
    public String toString() {
        // Date.toString formats the time in the phone's default time zone, not in the form the
        // server sent.
        return "Pong{"
                + "message='" + message + "\'"
                + ", time='" + time + "\'"
                + "}";
    }
}
