package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.MeasurementRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordDao extends BaseDao {

    public long insert(MeasurementRecord m) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", m.getUuid());
            values.put("email", m.getEmail());
            values.put("date", m.getDate());
            values.put("series", m.getSeries());
            values.put("syncStatus", m.getSyncStatus());
            return database.insert("Record", null, values);
        } finally {
            close();
        }
    }

    public List<MeasurementRecord> queryAllByEmail(String userToken) {
        List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
        open();
        Cursor cursor = null;
        try {
            String[] args = new String[]{userToken};
            cursor = database.query("Record", null, "email = ?", args, null,
                    null, null);
            while (cursor.moveToNext()) {
                MeasurementRecord r = new MeasurementRecord();
                r.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                r.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                r.setDate(cursor.getString(cursor.getColumnIndex("date")));
                r.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                r.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return records;
    }

    public List<MeasurementRecord> queryByEmailAndMonth(String email,
                                                        String yearmonth) {
        Cursor cursor = null;
        try {
            open();
            String[] args = new String[]{email, yearmonth};
            cursor = database.query("Record", null, "email = ? and substr(date,1,7) = ?", args, null, null, null);
            List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
            while (cursor.moveToNext()) {
                MeasurementRecord r = new MeasurementRecord();
                r.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                r.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                r.setDate(cursor.getString(cursor.getColumnIndex("date")));
                r.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                r.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(r);
            }
            return records;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
    }

    public long update(MeasurementRecord m) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", m.getUuid());
            values.put("email", m.getEmail());
            values.put("date", m.getDate());
            values.put("series", m.getSeries());
            values.put("syncStatus", m.getSyncStatus());
            String[] args = new String[]{m.getUuid()};
            return database.update("Record", values, "uuid = ?", args);
        } finally {
            close();
        }
    }

    public MeasurementRecord queryByEmailAndDate(String email, String date) {
        MeasurementRecord r = null;
        Cursor cursor = null;
        try {
            open();
            String[] args = new String[]{email, date};
            cursor = database.query("Record", null, "email = ? and date = ?", args, null, null, null);
            if (cursor.moveToFirst()) {
                r = new MeasurementRecord();
                r.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                r.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                r.setDate(cursor.getString(cursor.getColumnIndex("date")));
                r.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                r.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return r;
    }

    /**
     * 查询需要同步的数据
     */
    public List<MeasurementRecord> queryUnsyncedByEmail(String email, String syncStatus) {
        List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
        open();
        Cursor cursor = null;
        try {
            String[] args = new String[]{email, syncStatus};
            cursor = database.query("Record", null, "email = ? and syncStatus = ?", args, null,
                    null, null);
            while (cursor.moveToNext()) {
                MeasurementRecord r = new MeasurementRecord();
                r.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                r.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                r.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                r.setDate(cursor.getString(cursor.getColumnIndex("date")));
                r.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return records;
    }

}
