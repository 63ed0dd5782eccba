/*
 * Models a subscription received as JSON, tying an organization's id and name to its camera and
 * user counts, monthly cost and due date. Gson fills the private fields by reflection, and plain
 * getters and setters read and replace them.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Subscription {
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Unlike Organization, the keys here are camelCase, so the JSON must use organizationId rather
     * than organization_id.
     */
    @SerializedName("organizationId")
    @Expose
    private String organizationId;

    @SerializedName("organizationName")
    @Expose
    private String organizationName;

    /**
     * The counts and cost are boxed and stay null when they are absent or null in the JSON.
     */
    @SerializedName("numberOfCameras")
    @Expose
    private Integer numberOfCameras;

    @SerializedName("numberOfUsers")
    @Expose
    private Integer numberOfUsers;

    @SerializedName("monthlyCost")
    @Expose
    private Double monthlyCost;

    /**
     * How the date string is parsed depends on the date settings of the Gson instance.
     */
    @SerializedName("dueDate")
    @Expose
    private Date dueDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public Double getMonthlyCost() {
        return monthlyCost;
    }

    public void setMonthlyCost(Double monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Integer getNumberOfCameras() {
        return numberOfCameras;
    }

    public void setNumberOfCameras(Integer numberOfCameras) {
        this.numberOfCameras = numberOfCameras;
    }

    public Integer getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(Integer numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }
}
