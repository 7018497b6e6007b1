/*
 * Parcelable summary of one history entry: an integer-keyed map of temperature strings, a time
 * range, and the highest and lowest temperature as text. Setters chain, and the object crosses
 * screens inside a Bundle; CurveFragment reads it under the "HistoryItem" argument and charts its
 * map.
 */
package com.belsavex.ichoicetemp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class HistoryListItem implements Parcelable {
    /**
     * Android rebuilds parcelled instances through this public static CREATOR, which delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<HistoryListItem> CREATOR
            = new Parcelable.Creator<HistoryListItem>() {
        public HistoryListItem createFromParcel(Parcel in) {
            return new HistoryListItem(in);
        }

        public HistoryListItem[] newArray(int size) {
            return new HistoryListItem[size];
        }
    };
    /**
     * CurveFragment parses every value with Float.parseFloat, so each value must be a number
     * written as text, such as "36.8".
     */
    private Map<Integer, String> temperatures;
    private String timeRange;
    private String highestTemperature;
    private String lowestTemperature;

    public HistoryListItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. If one side is reordered
     * without the other, fields come back swapped or the read fails.
     */
    public HistoryListItem(Parcel in) {
        // readHashMap always rebuilds a new HashMap, so any iteration order of the map given to
        // setTemperatures, such as a LinkedHashMap's, does not survive parcelling.
        temperatures = in.readHashMap(HashMap.class.getClassLoader());
        timeRange = in.readString();
        highestTemperature = in.readString();
        lowestTemperature = in.readString();
    }

    public HistoryListItem setLowestTemperature(String lowestTemperature) {
        this.lowestTemperature = lowestTemperature;
        return this;
    }

    public HistoryListItem setTemperatures(Map<Integer, String> temperatures) {
        this.temperatures = temperatures;
        return this;
    }

    public String getLowestTemperature() {
        return lowestTemperature;
    }

    public HistoryListItem setHighestTemperature(String highestTemperature) {
        this.highestTemperature = highestTemperature;
        return this;
    }

    public String getHighestTemperature() {
        return highestTemperature;
    }

    public HistoryListItem setTimeRange(String timeRange) {
        this.timeRange = timeRange;
        return this;
    }

    public Map<Integer, String> getTemperatures() {
        return temperatures;
    }

    public String getTimeRange() {
        return timeRange;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads
        dest.writeMap(temperatures);
        dest.writeString(timeRange);
        dest.writeString(highestTemperature);
        dest.writeString(lowestTemperature);
    }
}
