/*
 * Gson model of a survey read from the server; it has no getters or setters, so code can only pass
 * the object along and cannot read its fields.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A survey of an organization; a camera refers to one through its survey_id.
 */
public class Survey {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("organization_id")
    @Expose
    private String organizationId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * No args constructor for use in serialization
     *
     */
    public Survey() {
    }
}
