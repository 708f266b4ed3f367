/*
 * Stores one FileInfo row per download id in an SQLite table. The first instance creates a static
 * SQLiteOpenHelper from the application context under a class lock, and every later instance
 * reuses it. getFileInfo reads a row back for resuming, and saveFile replaces the row on each
 * report.
 */
package com.gq.hp.downloadlib.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gq.hp.downloadlib.download.FileInfo;

/**
 * 下载进度的数据库，断点续传时读出已下载的位置。各实例共用一个连接。
 */
public class DbHolder {
    private static final String TABLE = "download_info";
    /**
     * Shared by all instances, set once, and never closed here.
     */
    private static SQLiteOpenHelper helper;

    public DbHolder(Context context) {
        synchronized (DbHolder.class) {
            if (helper == null) {
                helper = open(context);
            }
        }
    }

    private static SQLiteOpenHelper open(Context context) {
        // At version 1, onCreate runs only when the database file does not yet exist, and
        // onUpgrade does nothing.
        return new SQLiteOpenHelper(context.getApplicationContext(), "download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, path TEXT,"
                        + " size INTEGER, location INTEGER, status INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public FileInfo getFileInfo(String id) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
        try {
            // No row means the download was never reported. DownloadHelper then starts from zero.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are looked up by name and throw if one is missing.
            return new FileInfo(id, cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("path")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("location")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        } finally {
            cursor.close();
        }
    }

    public void saveFile(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("url", info.getDownloadUrl());
        values.put("path", info.getFilePath());
        values.put("size", info.getSize());
        values.put("location", info.getDownloadLocation());
        values.put("status", info.getDownloadStatus());
        // Because id is the primary key, CONFLICT_REPLACE makes each save overwrite the previous
        // progress for that download.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
