/*
 * Mutable record of one device binding: a record id, the owning user, and the device's MAC
 * address, name and serial. Every setter returns this, so calls can be chained. DeviceScanFragment
 * builds one of these when a device is found and stores it through DeviceDao.
 */
package com.belsavex.ichoicetemp.entity;

public class BindInfo {

    private String uuid;
    /**
     * DeviceScanFragment fills this with the current user's email rather than a separate id.
     */
    private String userId;
    private String macAddress;
    private String deviceName;
    /**
     * DeviceScanFragment sets this to an empty string, because a scan yields only an address and a
     * name.
     */
    private String deviceSn;

    public BindInfo setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public BindInfo setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        return this;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public BindInfo setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public BindInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public BindInfo setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public String getUuid() {
        return uuid;
    }
}
