/*
 * A parcelable record for one history entry: a map of readings plus time range, maximum and
 * minimum temperature strings. Setters return this so an item can be built in one chain. The
 * Parcel constructor and writeToParcel must read and write the four fields in the same order, or
 * the fields are restored into the wrong slots.
 */
package com.belsavex.hdftemperature.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class HistoryListItem implements Parcelable {
	
    /**
     * The Parcelable framework finds this static field by name to rebuild items, for example when
     * CurveFragment calls getParcelable.
     */
    public static final Parcelable.Creator CREATOR = new HistoryListItemCreator();
	private Map readings;
	private String timeRange;
	private String maxTemperature;
	private String minTemperature;
	
	public HistoryListItem() {}
	
	public HistoryListItem(Parcel in) {
		
		// The map is read back as a HashMap, so any ordering of the original map (such as a
		// LinkedHashMap) is not preserved across the parcel.
		readings = in.readHashMap(HashMap.class.getClassLoader());
		timeRange = in.readString();
		maxTemperature = in.readString();
		minTemperature = in.readString();
	}
	
	public HistoryListItem setMinTemperature(String minTemperature) {
	
		this.minTemperature = minTemperature;
		return this;
	}
	
	public HistoryListItem setReadings(Map readings) {
		
		this.readings = readings;
		return this;
	}
	
	public String getMinTemperature() {
		
		return minTemperature;
	}
	
	public HistoryListItem setMaxTemperature(String maxTemperature) {
		
		this.maxTemperature = maxTemperature;
		return this;
	}
	
	public String getMaxTemperature() {
		
		return maxTemperature;
	}
	
	public HistoryListItem setTimeRange(String timeRange) {
		
		this.timeRange = timeRange;
		return this;
	}
	
	public Map getReadings() {
		
		return readings;
	}
	
	public String getTimeRange() {
		
		return timeRange;
	}
	
	@Override
	public int describeContents() {
		
		// Returns 0 because no file descriptors are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Same order as the Parcel constructor reads the fields
		dest.writeMap(readings);
		dest.writeString(timeRange);
		dest.writeString(maxTemperature);
		dest.writeString(minTemperature);
	}
}
