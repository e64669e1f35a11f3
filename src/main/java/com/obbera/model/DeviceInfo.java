package com.obbera.model;

/**
 * Row of the owneddevices table (a device linked to the account); fields default to empty strings.
 */
public class DeviceInfo {
    public String deviceId = "";
    public String deviceType = "";
    public String deviceOs = "";
    public String deviceOsVersion = "";
    public String deviceAppVersion = "";
    /**
     * This flag is held as text, like every field here.
     */
    public String activeDevice = "";
}
