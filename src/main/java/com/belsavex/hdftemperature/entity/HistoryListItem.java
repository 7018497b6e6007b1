package com.belsavex.hdftemperature.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class HistoryListItem implements Parcelable {
	
    public static final Parcelable.Creator CREATOR = new HistoryListItemCreator();
	private Map readings;
	private String recordDate;
	private String measureTime;
	private String note;
	
	public HistoryListItem() {}
	
	public HistoryListItem(Parcel in) {
		
		readings = in.readHashMap(HashMap.class.getClassLoader());
		recordDate = in.readString();
		measureTime = in.readString();
		note = in.readString();
	}
	
	public HistoryListItem setNote(String note) {
	
		this.note = note;
		return this;
	}
	
	public HistoryListItem setReadings(Map readings) {
		
		this.readings = readings;
		return this;
	}
	
	public String getNote() {
		
		return note;
	}
	
	public HistoryListItem setMeasureTime(String measureTime) {
		
		this.measureTime = measureTime;
		return this;
	}
	
	public String getMeasureTime() {
		
		return measureTime;
	}
	
	public HistoryListItem setRecordDate(String recordDate) {
		
		this.recordDate = recordDate;
		return this;
	}
	
	public Map getReadings() {
		
		return readings;
	}
	
	public String getRecordDate() {
		
		return recordDate;
	}
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Same order as the Parcel constructor reads the fields
		dest.writeMap(readings);
		dest.writeString(recordDate);
		dest.writeString(measureTime);
		dest.writeString(note);
	}
}
