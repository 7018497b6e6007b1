package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.BindInfo;

public class DeviceDao extends BaseDao {

    public long insert(BindInfo b) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("uuid", b.getUuid());
            values.put("email", b.getUserId());
            values.put("macAddress", b.getDeviceName());
            values.put("deviceName", b.getDeviceMac());
            values.put("deviceSn", b.getRemark());
            return database.insert("Device", null, values);
        } finally {
            close();
        }
    }

    //by email字段查找数据

    public BindInfo queryByEmail(String email) {
        BindInfo bindinfo = null;
        Cursor cursor = null;
        try {
            open();
            String[] args = new String[]{email + ""};
            cursor = database.query("Device", null, "email=?", args, null,
                    null, null);
            if (cursor.moveToFirst()) {
                bindinfo = new BindInfo();
                bindinfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                bindinfo.setUserId(cursor.getString(cursor.getColumnIndex("email")));
                bindinfo.setDeviceName(cursor.getString(cursor.getColumnIndex("macAddress")));
                bindinfo.setDeviceMac(cursor.getString(cursor.getColumnIndex("deviceName")));
                bindinfo.setRemark(cursor.getString(cursor.getColumnIndex("deviceSn")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return bindinfo;
    }

    public long deleteByEmail(String email) {
        try {
            open();
            String[] args = new String[]{email + ""};
            return database.delete("Device", "email=?", args);
        } finally {
            close();
        }
    }

}
