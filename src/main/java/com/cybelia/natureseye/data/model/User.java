/*
 * Gson model of a user that is both read and written. Fields are filled from the server, changed
 * through the setters, and the whole object is sent back with updateUser. id has no setter, so it
 * always holds the server's value.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a user. Ids on the wire have a region prefix, e.g. "us-east-1:42". The same object
 * is sent back whole with updateUser, and Gson leaves null fields out of the request body.
 */
public class User {
    /**
     * The id keeps its region prefix and is used as it is in request paths; nothing here splits
     * it.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    /**
     * The user's role in the organization a member list was fetched for, e.g. "owner" or
     * "member".
     */
    @SerializedName("role")
    @Expose
    private String role;

    /**
     * The organization whose cameras, members and videos the app shows.
     */
    @SerializedName("current_organization_id")
    @Expose
    private String currentOrganizationId;

    /**
     * Boxed, so null means the server sent no value; the account screen shows null as on.
     */
    @SerializedName("notifications_active")
    @Expose
    private Boolean notificationsActive;

    /**
     * Ids of the cameras whose notifications this user has muted.
     */
    @SerializedName("mute_notifications")
    @Expose
    private ArrayList<String> muteNotifications;

    /**
     * Sound key of the notification channel, one of "pigs", "pig1", "gate", "natureboy" or
     * "default".
     */
    @SerializedName("notification_sound")
    @Expose
    private String notificationSound;

    /**
     * No args constructor for use in serialization
     *
     */
    public User() {
    }

    /**
     * Has no setter, so it always holds the value Gson read.
     */
    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * No check is made here; the address is sent as given.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * CamerasFragment passes this to organizationCameras, so it must be set before the camera list
     * loads.
     */
    public String getCurrentOrganizationId() {
        return currentOrganizationId;
    }

    public void setCurrentOrganizationId(String currentOrganizationId) {
        this.currentOrganizationId = currentOrganizationId;
    }

    /**
     * May return null, and unboxing it straight into a boolean would then throw
     * NullPointerException.
     */
    public Boolean getNotificationsActive() {
        return notificationsActive;
    }

    public void setNotificationsActive(Boolean notificationsActive) {
        this.notificationsActive = notificationsActive;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object. A missing key
     * leaves null.
     */
    public ArrayList<String> getMuteNotifications() {
        return muteNotifications;
    }

    /**
     * Stores the given list itself, so later changes to that list also change this user.
     */
    public void setMuteNotifications(ArrayList<String> muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public String getNotificationSound() {
        return notificationSound;
    }

    /**
     * ChangeNotificationSoundFragment sets this on the shared user before sending it; a key
     * outside the five listed sounds is not rejected here.
     */
    public void setNotificationSound(String notificationSound) {
        this.notificationSound = notificationSound;
    }
}
