/*
 * Base for the table DAOs: each subclass method opens the temperature.db file in the app's files
 * directory read-write, works through database, then calls close.
 */
package com.belsavex.ichoicetemp.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belsavex.ichoicetemp.application.HdfApplication;

import java.io.File;

/**
 * 数据访问父类
 */
public class BaseDao {


    protected SQLiteDatabase database;
    private static String dbPath = "";

    public BaseDao() {
        super();

        dbPath = HdfApplication.getInstance().getFilesDir() + File.separator + "temperature.db";
    }

    public synchronized BaseDao open() {
        database = SQLiteDatabase.openDatabase(dbPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        return this;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
