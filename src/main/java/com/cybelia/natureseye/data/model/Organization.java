/*
 * Models an organization received as JSON: its identity, camera ids, member lists split into
 * current, requested and invited, billing links, counts, cost and timestamps. Gson fills the
 * fields by reflection through the annotated keys, plain getters and setters read and replace
 * them, and toString prints every field on one line. The list accessors have getters only, typed
 * as Object, so callers must cast before they can use the lists.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Organization {
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * This is a raw list, so Gson keeps each element as the type it picks for that JSON value:
     * strings stay strings and numbers become Double.
     */
    @SerializedName("camera_ids")
    @Expose
    private ArrayList cameraIds;

    /**
     * All three member lists stay null when their key is absent, since no field here has an
     * initializer.
     */
    @SerializedName("members")
    @Expose
    private ArrayList<Member> members;

    @SerializedName("requested")
    @Expose
    private ArrayList<Member> requested;

    @SerializedName("invited")
    @Expose
    private ArrayList<Member> invited;

    /**
     * The owner, payment method and subscription are held only as id strings, not as nested
     * objects.
     */
    @SerializedName("owner_id")
    @Expose
    private String ownerId;

    @SerializedName("payment_method_id")
    @Expose
    private String paymentMethodId;

    @SerializedName("subscription_id")
    @Expose
    private String subscriptionId;

    /**
     * The boxed counts and cost are null when absent, and unboxing them then throws.
     */
    @SerializedName("number_of_cameras")
    @Expose
    private Integer numberOfCameras;

    @SerializedName("number_of_members")
    @Expose
    private Integer numberOfMembers;

    /**
     * How date strings are parsed depends on the date settings of the Gson instance.
     */
    @SerializedName("due_date")
    @Expose
    private Date dueDate;

    @SerializedName("monthly_cost")
    @Expose
    private Double monthlyCost;

    @SerializedName("created_at")
    @Expose
    private Date createTime;

    @SerializedName("updated_at")
    @Expose
    private Date updateTime;

    public String getId() {
        return id;
    }

    /**
     * Setters just replace the value; none of them checks or copies its argument.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list typed as Object, so a cast is needed before use, and changes made
     * through it show in this object.
     */
    public Object getCameraIds() {
        return cameraIds;
    }

    public Object getMembers() {
        return members;
    }

    public Object getRequested() {
        return requested;
    }

    public Object getInvited() {
        return invited;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public Integer getNumberOfCameras() {
        return numberOfCameras;
    }

    public void setNumberOfCameras(Integer numberOfCameras) {
        this.numberOfCameras = numberOfCameras;
    }

    public Integer getNumberOfMembers() {
        return numberOfMembers;
    }

    public void setNumberOfMembers(Integer numberOfMembers) {
        this.numberOfMembers = numberOfMembers;
    }

    public Date getDueDate() {
        return dueDate;
    }
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Double getMonthlyCost() {
        return monthlyCost;
    }
    public void setMonthlyCost(Double monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public Date getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Puts every field in quotes, so a null prints as 'null' inside quotes; lists print through
     * ArrayList.toString, and each Member prints in Object's default form.
     */
    @Override
    public String toString() {
        return "Notification{"
                + "id='" + id + "\'"
                + ",name='" + name + "\'"
                + ",description='" + description + "\'"
                + ",cameraIds='" + cameraIds + "\'"
                + ",members='" + members + "\'"
                + ",requested='" + requested + "\'"
                + ",invited='" + invited + "\'"
                + ",ownerId='" + ownerId + "\'"
                + ",paymentMethodId='" + paymentMethodId + "\'"
                + ",subscriptionId='" + subscriptionId + "\'"
                + ",numberOfCameras='" + numberOfCameras + "\'"
                + ",numberOfMembers='" + numberOfMembers + "\'"
                + ",dueDate='" + dueDate + "\'"
                + ",monthlyCost='" + monthlyCost + "\'"
                + ",createTime='" + createTime + "\'"
                + ",updateTime='" + updateTime + "\'"
                + "}";
    }
}
