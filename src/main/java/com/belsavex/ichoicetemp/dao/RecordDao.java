/*
 * Reads and writes measurement records in the Record table, where each row has a uuid, owner
 * email, date text, series text and an integer sync status. Every method opens the database and
 * maps rows to and from MeasurementRecord using the same five columns. Each one also closes cursor
 * and database in finally. Lookups return all rows for an email, or filter further by year-month
 * prefix of date, exact date or sync status; update matches on uuid.
 */
package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.MeasurementRecord;

import java.util.ArrayList;
import java.util.List;

public class RecordDao extends BaseDao {

    /**
     * Returns the new row id, or -1 if SQLite rejects the row.
     */
    public long insert(MeasurementRecord record) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", record.getUuid());
            values.put("email", record.getEmail());
            values.put("date", record.getDate());
            values.put("series", record.getSeries());
            values.put("syncStatus", record.getSyncStatus());
            return database.insert("Record", null, values);
        } finally {
            close();
        }
    }

    public List<MeasurementRecord> queryAllByEmail(String email) {
        List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
        // open runs before try, so a failure to open reaches the caller; later query errors are
        // printed and the list built so far is returned.
        open();
        Cursor cursor = null;
        try {
            String[] args = new String[]{email};
            cursor = database.query("Record", null, "email = ?", args, null,
                    null, null);
            while (cursor.moveToNext()) {
                MeasurementRecord record = new MeasurementRecord();
                record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                record.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                record.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(record);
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
                                                        String yearMonth) {
        Cursor cursor = null;
        try {
            open();
            String[] args = new String[]{email, yearMonth};
            // substr(date,1,7) takes the first seven characters of date, so with dates stored as
            // yyyy-MM-dd text a yearMonth of the form yyyy-MM selects that month. Unlike
            // queryAllByEmail, exceptions here reach the caller.
            cursor = database.query("Record", null, "email = ? and substr(date,1,7) = ?", args, null, null, null);
            List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
            while (cursor.moveToNext()) {
                MeasurementRecord record = new MeasurementRecord();
                record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                record.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                record.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(record);
            }
            return records;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
    }

    /**
     * Rewrites every column of the row whose uuid matches and returns the number of rows changed,
     * zero when the uuid is unknown.
     */
    public long update(MeasurementRecord record) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", record.getUuid());
            values.put("email", record.getEmail());
            values.put("date", record.getDate());
            values.put("series", record.getSeries());
            values.put("syncStatus", record.getSyncStatus());
            String[] args = new String[]{record.getUuid()};
            return database.update("Record", values, "uuid = ?", args);
        } finally {
            close();
        }
    }

    public MeasurementRecord queryByEmailAndDate(String email, String date) {
        MeasurementRecord record = null;
        Cursor cursor = null;
        try {
            open();
            String[] args = new String[]{email, date};
            cursor = database.query("Record", null, "email = ? and date = ?", args, null, null, null);
            // If several rows share the email and date, only the first returned is used; null
            // means none matched.
            if (cursor.moveToFirst()) {
                record = new MeasurementRecord();
                record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                record.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                record.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return record;
    }

    /**
     * 查询需要同步的数据
     */
    public List<MeasurementRecord> queryUnsyncedByEmail(String email, String syncStatus) {
        List<MeasurementRecord> records = new ArrayList<MeasurementRecord>();
        open();
        Cursor cursor = null;
        try {
            // The status arrives as a String and is bound as a text argument against the
            // syncStatus column.
            String[] args = new String[]{email, syncStatus};
            cursor = database.query("Record", null, "email = ? and syncStatus = ?", args, null,
                    null, null);
            while (cursor.moveToNext()) {
                MeasurementRecord record = new MeasurementRecord();
                record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                record.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                record.setSeries(cursor.getString(cursor.getColumnIndex("series")));
                record.setDate(cursor.getString(cursor.getColumnIndex("date")));
                record.setSyncStatus(cursor.getInt(cursor.getColumnIndex("syncStatus")));
                records.add(record);
            }
        } catch (Exception e) {
            // Errors are swallowed here as in queryAllByEmail, so an empty list can mean either no
            // rows or a failed query.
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
