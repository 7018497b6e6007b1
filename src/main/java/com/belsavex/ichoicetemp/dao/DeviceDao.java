/*
 * Stores and looks up device bindings in the Device table, keyed by the email column, opening the
 * database for each call and closing it in finally.
 */
package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.BindInfo;

public class DeviceDao extends BaseDao {

    public long insert(BindInfo bindInfo) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", bindInfo.getUuid());
            // The email column is filled from the binding's user id, which queryByEmail maps back
            // to userId.
            values.put("email", bindInfo.getUserId());
            values.put("macAddress", bindInfo.getMacAddress());
            values.put("deviceName", bindInfo.getDeviceName());
            values.put("deviceSn", bindInfo.getDeviceSn());
            return database.insert("Device", null, values);
        } finally {
            close();
        }
    }

    //by email字段查找数据

    public BindInfo queryByEmail(String email) {
        BindInfo bindInfo = null;
        Cursor cursor = null;
        try {
            open();
            // Appending an empty string turns a null email into the text null instead of a null
            // argument.
            String[] args = new String[]{email + ""};
            cursor = database.query("Device", null, "email=?", args, null,
                    null, null);
            // Only the first matching row is read; with no match the result stays null.
            if (cursor.moveToFirst()) {
                bindInfo = new BindInfo();
                bindInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                bindInfo.setUserId(cursor.getString(cursor.getColumnIndex("email")));
                bindInfo.setMacAddress(cursor.getString(cursor.getColumnIndex("macAddress")));
                bindInfo.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
                bindInfo.setDeviceSn(cursor.getString(cursor.getColumnIndex("deviceSn")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return bindInfo;
    }

    public long deleteByEmail(String email) {
        try {
            open();
            String[] args = new String[]{email + ""};
            // Returns the number of rows deleted, zero if none matched.
            return database.delete("Device", "email=?", args);
        } finally {
            close();
        }
    }

}
