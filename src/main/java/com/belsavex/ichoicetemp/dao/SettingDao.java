package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.UserSettings;

public class SettingDao extends BaseDao {

    public long insert(UserSettings s) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("tempUnit",s.getTempUnit());
            values.put("email", s.getUserId());
            values.put("disconnectAlarm", s.getHeight());
            values.put("hotAlarm", s.getAlarmLevel());
            values.put("delayAlarm", s.getNickname());
            values.put("threshold", s.getEmail());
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
            String[] args = new String[]{email + ""};
            cursor = database.query("Setting", null, "email=?", args, null,
                    null, null);
            if (cursor.moveToFirst()) {
                settings = new UserSettings();
                settings.setUserId(cursor.getString(cursor.getColumnIndex("email")));
                settings.setTempUnit(cursor.getInt(cursor.getColumnIndex("tempUnit")));
                settings.setHeight(cursor.getInt(cursor.getColumnIndex("disconnectAlarm")));
                settings.setAlarmLevel(cursor.getInt(cursor.getColumnIndex("hotAlarm")));
                settings.setNickname(cursor.getString(cursor.getColumnIndex("delayAlarm")));
                settings.setEmail(cursor.getString(cursor.getColumnIndex("threshold")));
            }
        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }
        return settings;
    }


    public long update(UserSettings s) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("tempUnit",s.getTempUnit());
            values.put("disconnectAlarm", s.getHeight());
            values.put("hotAlarm", s.getAlarmLevel());
            values.put("delayAlarm", s.getNickname());
            values.put("threshold", s.getEmail());
            String[] args = new String[]{s.getUserId()};
            return database.update("Setting", values, "email = ? ",
                    args);
        } finally {
            close();
        }
    }


}
