/*
 * Persists one settings row per user in the Setting table, keyed by the email column. insert
 * writes all fields, queryByEmail reads the first match back into UserSettings, and update
 * overwrites every field except email. Each method opens the database and closes it in finally.
 */
package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.UserSettings;

public class SettingDao extends BaseDao {

    public long insert(UserSettings settings) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("tempUnit",settings.getTempUnit());
            // The email column takes the user id; update later matches rows on that same value.
            values.put("email", settings.getUserId());
            values.put("disconnectAlarm", settings.getDisconnectAlarm());
            values.put("hotAlarm", settings.getHotAlarm());
            values.put("delayAlarm", settings.getDelayAlarm());
            values.put("threshold", settings.getThreshold());
            return database.insert("Setting", null, values);
        } finally {
            close();
        }
    }

    //by email字段查找数据

    public UserSettings queryByEmail(String email) {
        UserSettings settings = null;
        Cursor cursor = null;
        try {
            open();
            // A null email becomes the text null through the string append.
            String[] args = new String[]{email + ""};
            cursor = database.query("Setting", null, "email=?", args, null,
                    null, null);
            // tempUnit, disconnectAlarm and hotAlarm are read as ints, delayAlarm and threshold as
            // strings; null is returned when no row matches.
            if (cursor.moveToFirst()) {
                settings = new UserSettings();
                settings.setUserId(cursor.getString(cursor.getColumnIndex("email")));
                settings.setTempUnit(cursor.getInt(cursor.getColumnIndex("tempUnit")));
                settings.setDisconnectAlarm(cursor.getInt(cursor.getColumnIndex("disconnectAlarm")));
                settings.setHotAlarm(cursor.getInt(cursor.getColumnIndex("hotAlarm")));
                settings.setDelayAlarm(cursor.getString(cursor.getColumnIndex("delayAlarm")));
                settings.setThreshold(cursor.getString(cursor.getColumnIndex("threshold")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return settings;
    }


    /**
     * Returns the count of rows changed; zero means no row exists for that user id, and nothing is
     * inserted in that case.
     */
    public long update(UserSettings settings) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("tempUnit",settings.getTempUnit());
            values.put("disconnectAlarm", settings.getDisconnectAlarm());
            values.put("hotAlarm", settings.getHotAlarm());
            values.put("delayAlarm", settings.getDelayAlarm());
            values.put("threshold", settings.getThreshold());
            String[] args = new String[]{settings.getUserId()};
            return database.update("Setting", values, "email = ? ",
                    args);
        } finally {
            close();
        }
    }


}
