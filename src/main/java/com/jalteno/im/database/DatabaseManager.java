/*
 * open closes any earlier database, then opens "<account>.db" for the current DemoCache account.
 * The helper's create and upgrade steps are empty, so the file gets no tables from here. Both
 * methods are synchronized on the singleton.
 */
package com.jalteno.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalteno.auction.utils.LogUtil;
import com.jalteno.im.DemoCache;

/**
 * The IM account's own local database ("<account>.db"), opened at login and closed at logout.
 */
public class DatabaseManager {

    private static final DatabaseManager instance = new DatabaseManager();

    private SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    public static DatabaseManager getInstance() {
        return instance;
    }

    public synchronized void open(Context context) {
        // Closing first means switching accounts never leaves the earlier helper open.
        close();
        String account = DemoCache.getAccount();
        // With no account set, the name becomes "null.db".
        helper = new SQLiteOpenHelper(context.getApplicationContext(), account + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Creates the file if it is missing.
        database = helper.getWritableDatabase();
        LogUtil.d("DatabaseManager", "opened database of " + account);
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
            database = null;
        }
    }
}
