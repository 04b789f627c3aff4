/*
 * Holds no position; it carries four device strings, a token, a unique id, an OS version and a
 * device type, each with a getter and setter.
 */
package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

public class NewLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Separate from deviceUniqueId, so each must be set on its own.
     */
    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    private String deviceUniqueId;

    public String getDeviceUniqueId() {
        return deviceUniqueId;
    }

    public void setDeviceUniqueId(String deviceUniqueId) {
        this.deviceUniqueId = deviceUniqueId;
    }

    /**
     * A string, so comparing versions as text misorders them: "10" sorts before "9"; parse numbers
     * before comparing.
     */
    private String deviceOsVersion;

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    private String deviceType;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
