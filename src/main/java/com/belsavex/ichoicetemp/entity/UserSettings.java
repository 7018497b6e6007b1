/*
 * Per-user settings: temperature unit, two integer alarm switches, and an alarm delay and a
 * threshold kept as strings. Every setter returns this, so calls can be chained.
 */
package com.belsavex.ichoicetemp.entity;

public class UserSettings {
    private String userId;
    /**
     * CurveFragment shows values unconverted when this is 1, and converts Celsius to Fahrenheit
     * for any other value, including the default 0.
     */
    private int tempUnit;
    private int disconnectAlarm;
    private int hotAlarm;
    /**
     * Stored as text, so callers parse it themselves; it is null until set.
     */
    private String delayAlarm;
    private String threshold;

    public UserSettings setDisconnectAlarm(int disconnectAlarm) {
        this.disconnectAlarm = disconnectAlarm;
        return this;
    }

    public UserSettings setDelayAlarm(String delayAlarm) {
        this.delayAlarm = delayAlarm;
        return this;
    }

    public String getDelayAlarm() {
        return delayAlarm;
    }

    public int getDisconnectAlarm() {
        return disconnectAlarm;
    }

    public UserSettings setHotAlarm(int hotAlarm) {
        this.hotAlarm = hotAlarm;
        return this;
    }

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getHotAlarm() {
        return hotAlarm;
    }

    public UserSettings setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
        return this;
    }

    public UserSettings setThreshold(String threshold) {
        this.threshold = threshold;
        return this;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public String getUserId() {
        return userId;
    }

    public String getThreshold() {
        return threshold;
    }
}
