/*
 * Gson model with a single state word; a missing key makes getState return null, which matches
 * none of the three states.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of an asynchronous server task, such as fetching a new snapshot. The state is "PENDING"
 * while the task runs, then "SUCCESS" or "FAILURE".
 */
public class TaskState {

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * No args constructor for use in serialization
     *
     */
    public TaskState() {
    }

    public String getState() {
        return state;
    }
}
