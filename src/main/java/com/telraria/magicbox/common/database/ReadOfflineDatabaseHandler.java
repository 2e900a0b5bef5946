package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of what is read offline (e.g. the assessments of downloaded products). Its tables
 * come with the code that stores them.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReadOffline.db";
    private static final int DATABASE_VERSION = 1;

    private static ReadOfflineDatabaseHandler readOfflineDatabaseHandler;
    private final Context context;

    private ReadOfflineDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One handler for the application.
     */
    public static synchronized ReadOfflineDatabaseHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (readOfflineDatabaseHandler == null || readOfflineDatabaseHandler.context != appContext) {
            readOfflineDatabaseHandler = new ReadOfflineDatabaseHandler(appContext);
        }
        return readOfflineDatabaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
