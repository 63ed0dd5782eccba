package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * State of an asynchronous server task, such as fetching a new snapshot. The state is "PENDING"
 * while the task runs, then "SUCCESS" or "FAILURE".
 */
public class TaskState {
    @SerializedName("task_id")
    @Expose
    private String taskId;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * No args constructor for use in serialization
     *
     */
    public TaskState() {
    }

    public String getTaskId() {
        return taskId;
    }

    public String getState() {
        return state;
    }

    @Override
    public String toString() {
        return "TaskState{"
                + "task_id='" + taskId + "\'"
                + ", state='" + state + "\'"
                + "}";
    }
}
