/*
 * Holds one camera's settings and status as exchanged in JSON, with Gson annotations mapping
 * snake_case keys to fields and defaults filling any key the JSON leaves out. Besides plain
 * accessors, it turns the hex endpoint into a dotted address through the static converter and can
 * build a batch of numbered placeholder cameras. notificationsActive is the one field without Gson
 * annotations.
 */
package com.cybelia.natureseye.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Camera {

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("endpoint")
    @Expose
    private String endpoint;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("organization_id")
    @Expose
    private String organizationId;
    @SerializedName("snapshot_url")
    @Expose
    private String snapshotURL;
    /**
     * These initializers run in the no-args constructor that Gson uses, so they stay in place
     * whenever a key is missing from the JSON; a key sent as null still replaces them with null.
     */
    @SerializedName("username")
    @Expose
    private String username = "root";
    @SerializedName("password")
    @Expose
    private String password = "CAMERA_PASSWORD";
    /**
     * The default frame size is 640 by 480, used when the JSON omits either resolution.
     */
    @SerializedName("horizontal_resolution")
    @Expose
    private Integer horizontalResolution = 640;
    @SerializedName("vertical_resolution")
    @Expose
    private Integer verticalResolution = 480;
    @SerializedName("rotation")
    @Expose
    private Integer rotation = 0;
    @SerializedName("mirror")
    @Expose
    private Integer mirror = 0;
    @SerializedName("frames_per_second")
    @Expose
    private Integer framesPerSecond = 8;

    /**
     * Like the other boxed fields, this can be null when the JSON sends null, and unboxing it then
     * throws.
     */
    @SerializedName("active")
    @Expose
    private Boolean active = false;
    @SerializedName("signal")
    @Expose
    private Integer signal = 0;
    @SerializedName("latitude")
    @Expose
    private Double latitude = 0.0;
    @SerializedName("longitude")
    @Expose
    private Double longitude = 0.0;
    @SerializedName("altitude")
    @Expose
    private Double altitude = 0.0;
    @SerializedName("gps_valid")
    @Expose
    private Boolean gpsValid = false;
    @SerializedName("voltage")
    @Expose
    private Double voltage = 0.0;
    @SerializedName("notify_interval")
    @Expose
    private Integer notifyInterval = 20;
    @SerializedName("motion_bounds")
    @Expose
    private String motionBounds = "";

    @SerializedName("snapshot")
    @Expose
    private String snapshot = "";

    @SerializedName("task_id")
    @Expose
    private String taskId = "";

    public String getTaskId() {
        return taskId;
    }

    @SerializedName("survey_id")
    @Expose
    private String surveyId = "";

    /**
     * Starts true on every new Camera and has no Gson annotations, unlike every other field here;
     * setNotificationsActive is its only writer in this class.
     */
    private boolean notificationsActive = true;

    public void setNotificationsActive(boolean active) {
        this.notificationsActive = active;
    }

    public boolean getNotificationsActive() {
        return notificationsActive;
    }

    @SerializedName("notification_mode")
    @Expose
    private String notificationMode = "S";

    /**
     * Replaces the 'S' default with any string, including null.
     */
    public void setNotificationMode(String mode) {
        this.notificationMode = mode;
    }

    public String getNotificationMode() {
        return notificationMode;
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public Camera() {
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSurveyId() {
        return surveyId;
    }

    /*
    Convert an address of hex octets separated by '-', e.g. 'CB-00-71-0A', to dotted decimal form, e.g. 203.0.113.10
     */
    public static String convertHexToIP(String hexIP) {
        // Splits on every '-', parses each piece as base 16 and joins the decimals with dots:
        // '7F-00-00-01' gives 127.0.0.1. Any number of pieces is accepted and values above FF pass
        // through, so '0A-1FF' gives 10.511. A null input throws NullPointerException. An empty
        // piece, as from '' or a leading '-', or a non-hex piece throws NumberFormatException,
        // while trailing dashes are dropped by split.
        List<String> hexList = new ArrayList<>(Arrays.asList(hexIP.split("-")));

        // The separator starts empty and becomes '.' after the first piece, so dots fall only
        // between values.
        String ip = "";
        String separator = "";

        for (int i = 0; i < hexList.size(); i++) {
            ip = ip + separator + Integer.parseInt(hexList.get(i),16);
            separator = ".";
        }
        return ip;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getIpAddress() {
        // Throws if endpoint is null or not in the hex form that convertHexToIP expects.
        return convertHexToIP(endpoint);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getHorizontalResolution() {
        return horizontalResolution;
    }

    public void setHorizontalResolution(Integer horizontalResolution) {
        this.horizontalResolution = horizontalResolution;
    }

    public Integer getVerticalResolution() {
        return verticalResolution;
    }

    public void setVerticalResolution(Integer verticalResolution) {
        this.verticalResolution = verticalResolution;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public Integer getMirror() {
        return mirror;
    }

    public void setMirror(Integer mirror) {
        this.mirror = mirror;
    }

    public Integer getFramesPerSecond() {
        return framesPerSecond;
    }

    public void setFramesPerSecond(Integer framesPerSecond) {
        this.framesPerSecond = framesPerSecond;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Integer getSignal() {
        return signal;
    }

    public void setSignal(Integer signal) {
        this.signal = signal;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Boolean getGpsValid() { return gpsValid; }

    /**
     * Voltage has a getter but no setter, so it keeps its 0.0 default unless the JSON supplies it.
     */
    public Double getVoltage() { return voltage; }

    public void setGpsValid(Boolean gpsValid) { this.gpsValid = gpsValid; }

    public Integer getNotifyInterval() { return notifyInterval; }

    public void setNotifyInterval(Integer notifyInterval) { this.notifyInterval = notifyInterval; }

    public String getMotionBounds() { return motionBounds; }

    public void setMotionBounds(String motionBounds) { this.motionBounds = motionBounds; }

    public String getSnapshot() {
        return snapshot;
    }
    /**
     * There is no setter for this, so on a Camera built in code it stays null.
     */
    public String getSnapshotURL() {
        return snapshotURL;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    /**
     * Builds ten placeholder cameras whose ids count up from firstId: 5 gives '5', '6', and so on,
     * named 'Camera-5', 'Camera-6', with 127.0.0.1 as a hex endpoint. Every other field keeps its
     * default.
     */
    public static List<Camera> createCameras(int firstId) {
        List<Camera> cameras = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Camera camera = new Camera();
            // Ids wrap past Integer.MAX_VALUE: a firstId of 2147483647 makes the second id
            // '-2147483648'.
            camera.setId(String.format("%d", firstId + i));
            camera.setName("Camera-" + String.format("%s", camera.getId()));
            camera.setEndpoint("7F-00-00-01");
            cameras.add(camera);
        }
        return cameras;
    }

    @Override
    public String toString() {
        // Only id, organization id, name, description and endpoint appear, with quotes around the
        // first two alone; null fields print as 'null'.
        return "Camera{"
                + "id='" + id + "\'"
                + ", organization_id=\'" + organizationId + "\'"
                + ", name=" + name + ""
                + ", description=" + description + ""
                + ", endpoint=" + endpoint + ""
                + "}";
    }
}
