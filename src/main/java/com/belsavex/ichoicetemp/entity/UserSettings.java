package com.belsavex.ichoicetemp.entity;

public class UserSettings {
    private String userId;
    private int tempUnit;
    private int height;
    private int alarmLevel;
    private String nickname;
    private String email;

    public UserSettings setHeight(int height) {
        this.height = height;
        return this;
    }

    public UserSettings setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public int getHeight() {
        return height;
    }

    public UserSettings setAlarmLevel(int alarmLevel) {
        this.alarmLevel = alarmLevel;
        return this;
    }

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getAlarmLevel() {
        return alarmLevel;
    }

    public UserSettings setTempUnit(int tempUnit) {
        this.tempUnit = tempUnit;
        return this;
    }

    public UserSettings setEmail(String email) {
        this.email = email;
        return this;
    }

    public int getTempUnit() {
        return tempUnit;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
