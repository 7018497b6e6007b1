/*
 * Mutable record of one measurement: a record id, the owner's email, a date, a series string and
 * an integer sync status. Each field has a plain getter and a void setter.
 */
package com.belsavex.ichoicetemp.entity;

public class MeasurementRecord {
    private String uuid;
    private String email;
    private String date;
    private String series;
    /**
     * Defaults to 0 until setSyncStatus is called; no meaning for the values is defined here.
     */
    private int syncStatus;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Prints all five fields in one line, including the email address.
     */
    @Override
    public String toString() {
        return "Record{" +
                "date='" + date + '\'' +
                ", uuid='" + uuid + '\'' +
                ", email='" + email + '\'' +
                ", series='" + series + '\'' +
                ", syncStatus=" + syncStatus +
                '}';
    }
}
