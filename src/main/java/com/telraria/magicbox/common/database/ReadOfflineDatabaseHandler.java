/*
 * Opens ReadOffline.db through one handler tied to the application context. It keeps assessment
 * entries in a table keyed by product, assessment, question and page. insertAssessmentsHotSpotInfo
 * writes a whole list in one transaction and replaces any row that has the same key.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.assessment.utils.AssessmentVO;

import java.util.ArrayList;

/**
 * The database of what is read offline (e.g. the assessments of downloaded products). Its tables
 * come with the code that stores them.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ReadOffline.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ASSESSMENT_HOTSPOTS = "assessmentHotspots";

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
        // Holding the application context rather than the caller's keeps an activity from being
        // retained; a new handler is made only when none exists or that context differs.
        Context appContext = context.getApplicationContext();
        if (readOfflineDatabaseHandler == null || readOfflineDatabaseHandler.context != appContext) {
            readOfflineDatabaseHandler = new ReadOfflineDatabaseHandler(appContext);
        }
        return readOfflineDatabaseHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key is what lets CONFLICT_REPLACE overwrite: a second entry with the same
        // product, assessment, question and page replaces the row instead of adding one.
        db.execSQL("CREATE TABLE " + TABLE_ASSESSMENT_HOTSPOTS + " (contentId TEXT, assessmentId INTEGER, "
                + "questionId INTEGER, pageNumber INTEGER, data TEXT, "
                + "PRIMARY KEY (contentId, assessmentId, questionId, pageNumber))");
    }

    /**
     * Stores the assessments of a product's hotspot or question answer; an entry already stored
     * (same product, assessment, question and page) takes the new data.
     */
    public synchronized void insertAssessmentsHotSpotInfo(ArrayList<AssessmentVO> assessmentVOs) {
        SQLiteDatabase db = getWritableDatabase();
        // If anything in the loop throws, endTransaction runs without setTransactionSuccessful and
        // the whole list rolls back, so no partial set is kept. An empty list commits and changes
        // nothing.
        db.beginTransaction();
        try {
            for (AssessmentVO assessmentVO : assessmentVOs) {
                ContentValues values = new ContentValues();
                values.put("contentId", assessmentVO.getContentId());
                values.put("assessmentId", assessmentVO.getAssessmentId());
                values.put("questionId", assessmentVO.getQuestionId());
                values.put("pageNumber", assessmentVO.getPageNumber());
                // This stores the entry's JSON as text, exactly as the AssessmentVO holds it.
                values.put("data", assessmentVO.getData());
                db.insertWithOnConflict(TABLE_ASSESSMENT_HOTSPOTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * With DATABASE_VERSION at 1 this has nothing to migrate; onCreate builds the only schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
