/*
 * Stores user profiles in the User table and finds or updates them by email. insert writes every
 * profile column, including password and signup date, and queryByEmail rebuilds a UserInfo from
 * the first matching row. update rewrites only the token, nickname, gender, birthday, height,
 * weight and last-update columns. Each method opens the database and closes it in finally.
 */
package com.belsavex.ichoicetemp.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.belsavex.ichoicetemp.entity.UserInfo;

/**
 * UserTable  数据库查询数据
 */

public class UserDao extends BaseDao {

    private static final String TAG = UserDao.class.getSimpleName();

    //UserTable插入列表数据
    public long insert(UserInfo user) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("email", user.getEmail());
            values.put("password", user.getPassword());
            values.put("userToken", user.getUserToken());
            values.put("signupDate", user.getSignupDate());
            values.put("nickName", user.getNickName());
            values.put("gender", user.getGender());
            values.put("birthday", user.getBirthday());
            values.put("height", user.getHeight());
            values.put("weight", user.getWeight());
            values.put("lastUpdate", user.getLastUpdate());
            // Returns the new row id, or -1 if the insert fails.
            return database.insert("User", null, values);
        } finally {
            close();
        }
    }

    //UserTable by emial 查找 数据

    public UserInfo queryByEmail(String email) {
        Cursor cursor = null;
        // open runs outside try, so an open failure reaches the caller; query or read errors are
        // printed and the method falls through to return null or a partly filled user.
        open();
        UserInfo user = null;
        try {
            String[] args = new String[]{email};
            cursor = database.query("User", null, "email = ?", args, null,
                    null, null);
            if (cursor.moveToFirst()) {
                user = new UserInfo();
                user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                user.setUserToken(cursor.getString(cursor.getColumnIndex("userToken")));
                user.setSignupDate(cursor.getString(cursor.getColumnIndex("signupDate")));
                user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                // Height and weight are read as floats and gender as an int, while the other
                // fields are read as strings.
                user.setHeight(cursor.getFloat(cursor.getColumnIndex("height")));
                user.setWeight(cursor.getFloat(cursor.getColumnIndex("weight")));
                user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
                user.setLastUpdate(cursor.getString(cursor.getColumnIndex("lastUpdate")));
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return user;
    }


    //UserTable 更新数据
    public int update(UserInfo user) {
        try {
            open();
            ContentValues values = new ContentValues();
            values.put("userToken", user.getUserToken());
            values.put("nickName", user.getNickName());
            values.put("gender", user.getGender());
            values.put("birthday", user.getBirthday());
            values.put("height", user.getHeight());
            values.put("weight", user.getWeight());
            values.put("lastUpdate", user.getLastUpdate());
            String[] args = new String[]{user.getEmail()};
            // Email, password and signupDate are left as stored; the result is the number of rows
            // changed, zero when no user has that email.
            return database.update("User", values, "email = ?", args);
        } finally {
            close();
        }
    }


}
