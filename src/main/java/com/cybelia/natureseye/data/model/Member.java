/*
 * Holds a member's id and role from JSON; there are no accessors for either field.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Member {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("role")
    @Expose
    private String role;
}
