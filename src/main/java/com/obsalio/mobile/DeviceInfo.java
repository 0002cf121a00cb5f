/*
 * Collects device and app attributes as plain strings and serializes them into the short-keyed
 * JSON object sent with events. Collector code calls the setters in any order and may call
 * setDeviceId later. toJsonObject reads the fields at call time, so a JSON built before the device
 * id arrives simply lacks "did". Nothing here validates or trims the values.
 */
package com.obsalio.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app details sent as "info" with every event. Filled by DeviceInfoCollector; the
 * device id arrives later through DeviceInfoCallback. Null fields are left out of the JSON.
 */
final class DeviceInfo {

    /**
     * Every field starts null and stays out of the JSON until its setter stores a non-null value;
     * a later setter call overwrites the earlier value.
     */
    private String installationId;
    private String appVersion;
    private String screenResolution;
    private String operatorName;
    private String connectionType;
    private String location;
    private String ipAddress;
    private String osVersion;
    private String language;
    private String timeZone;
    private String deviceModel;
    private String packageName;
    private String appName;
    private String orientation;
    private String deviceId;

    final void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    final void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    final void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    final void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * "lat,lon", "" when unknown, or null.
     */
    final void setLocation(String location) {
        this.location = location;
    }

    final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    final void setLanguage(String language) {
        this.language = language;
    }

    final void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    final void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    final void setAppName(String appName) {
        this.appName = appName;
    }

    final void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Location goes under "loc", the key LocationService updates. The keys stay clear of "cts"
     * and "sid", which SendEventTask adds.
     */
    final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value instead of storing JSONObject.NULL, which is how unset
            // fields are left out.
            json.putOpt("iid", installationId);
            json.putOpt("av", appVersion);
            json.putOpt("sr", screenResolution);
            json.putOpt("op", operatorName);
            json.putOpt("ct", connectionType);
            // An empty string is still written, so an unknown location appears as "loc":"" while a
            // null location leaves the key out.
            json.putOpt("loc", location);
            json.putOpt("ip", ipAddress);
            json.putOpt("osv", osVersion);
            json.putOpt("lang", language);
            json.putOpt("tz", timeZone);
            json.putOpt("dm", deviceModel);
            json.putOpt("pn", packageName);
            json.putOpt("an", appName);
            json.putOpt("ori", orientation);
            json.putOpt("did", deviceId);
        } catch (JSONException e) {
            Logger.warningWithThrowable("Acme Analytics", "Device info can not be converted to JSON.", e);
        }
        return json;
    }
}
