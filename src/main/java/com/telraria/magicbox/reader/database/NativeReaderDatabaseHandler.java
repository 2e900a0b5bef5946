package com.telraria.magicbox.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.activities.HomeActivity;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The reader's database: the reader themes on the device (the colours and fonts a product is
 * read in), each with its version and its JSON.
 */
public class NativeReaderDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "NativeReader.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_READER_THEMES = "readerThemes";

    private static NativeReaderDatabaseHandler nativeReaderDatabaseHandler;
    private final Context context;

    private NativeReaderDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One handler for the application.
     */
    public static synchronized NativeReaderDatabaseHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (nativeReaderDatabaseHandler == null || nativeReaderDatabaseHandler.context != appContext) {
            nativeReaderDatabaseHandler = new NativeReaderDatabaseHandler(appContext);
        }
        return nativeReaderDatabaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_READER_THEMES + " (themeId INTEGER PRIMARY KEY, version INTEGER, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The IDs of the reader themes on the device.
     */
    public synchronized HashSet<Integer> getReaderThemeIDs() {
        HashSet<Integer> themeIds = new HashSet<>();
        Cursor cursor = getReadableDatabase().query(TABLE_READER_THEMES, new String[]{"themeId"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                themeIds.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return themeIds;
    }

    /**
     * Queues for download (HomeActivity.readerThemeInfoData, by theme ID) the theme of each product
     * whose theme is not on the device or is older there than the product's theme version.
     */
    public void getThemesToUpdateForUser(HashMap<String, BookData> books, HomeActivity homeActivity) {
        for (BookData bd : books.values()) {
            if (bd.readerThemeId > 0 && storedVersion(bd.readerThemeId) < bd.readerThemeVersion) {
                HomeActivity.readerThemeInfoData.put(bd.readerThemeId, bd);
            }
        }
    }

    public synchronized void insertReaderTheme(int themeId, int version, String data) {
        ContentValues values = new ContentValues();
        values.put("themeId", themeId);
        values.put("version", version);
        values.put("data", data);
        getWritableDatabase().insertWithOnConflict(TABLE_READER_THEMES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The version of the stored theme, or -1 when it is not on the device. */
    private synchronized int storedVersion(int themeId) {
        Cursor cursor = getReadableDatabase().query(TABLE_READER_THEMES, new String[]{"version"},
                "themeId = ?", new String[]{String.valueOf(themeId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
