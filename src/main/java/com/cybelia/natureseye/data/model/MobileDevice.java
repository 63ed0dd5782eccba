/*
 * Request model for registering a phone for push messages. Callers fill it through the setters,
 * and Gson writes the exposed fields into the request body. id has no setter and is only ever
 * filled from a server answer.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A phone registered for push notifications. The token is the messaging registration token and
 * device_type names the push transport ("gcm"); a device is removed again by token and type.
 */
public class MobileDevice {
    /**
     * Set only by the server; it stays null on an object built for a request, and the Gson in
     * RetrofitClient then leaves it out of the body.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("token")
    @Expose
    private String token;

    @SerializedName("device_type")
    @Expose
    private String deviceType;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * The app version that registered the device, e.g. "1.90.3".
     */
    @SerializedName("version")
    @Expose
    private String version;

    /**
     * Boxed, so it is left out of the request body when it was never set.
     */
    @SerializedName("use_wdm_sns")
    @Expose
    private Boolean useWDMSNS;

    /**
     * No args constructor for use in serialization
     *
     */
    public MobileDevice() {
    }

    /**
     * No getter exists for the token; once set, it is only written out by Gson and never read back
     * by code.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Passing null clears the flag, so the key is left out of the body again.
     */
    public void setUseWDMSNS(Boolean useWDMSNS) {
        this.useWDMSNS = useWDMSNS;
    }

    /**
     * Leaves out the token, which identifies the phone to the push service.
     */
    @Override
    public String toString() {
        return "MobileDevice{"
                + "id='" + id + "\'"
                + ", device_type='" + deviceType + "\'"
                + ", name='" + name + "\'"
                + ", version='" + version + "\'"
                + "}";
    }
}
