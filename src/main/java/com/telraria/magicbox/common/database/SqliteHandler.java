package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.common.util.AppLogs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The app's database: the products table holds each product of the library as a BookData, the
 * courses table the stored table of contents of each course. The columns beside the BookData
 * serve the look-ups; the assignment date and the last-modified date are kept in their own
 * columns, which are the stored values of those two fields.
 */
public class SqliteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "MagicBox.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_COURSES = "courses";

    private static SqliteHandler sqliteHandler;
    private final Context context;

    private SqliteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One handler for the application.
     */
    public static synchronized SqliteHandler getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sqliteHandler == null || sqliteHandler.context != appContext) {
            sqliteHandler = new SqliteHandler(appContext);
        }
        return sqliteHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PRODUCTS + " (bookID TEXT PRIMARY KEY, parent TEXT, "
                + "productOrder INTEGER, productLocalPath TEXT, assignmentModifiedDate TEXT, "
                + "lastModified INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE " + TABLE_COURSES + " (courseID TEXT PRIMARY KEY, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertProduct(BookData bookData) {
        ContentValues values = productValues(bookData);
        values.put("bookID", bookData.bookID);
        values.put("assignmentModifiedDate", bookData.assignmentModifiedDate);
        getWritableDatabase().insertWithOnConflict(TABLE_PRODUCTS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores bookData over the row of its bookID. The stored assignment date changes only when
     * updateAssignmentDate is true: it records the date whose assessments are on the device.
     */
    public synchronized void updateProduct(BookData bookData, boolean updateAssignmentDate) {
        ContentValues values = productValues(bookData);
        if (updateAssignmentDate) {
            values.put("assignmentModifiedDate", bookData.assignmentModifiedDate);
        }
        getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?",
                new String[]{bookData.bookID});
    }

    /**
     * The stored product, or null when the table holds none under bookID.
     */
    public synchronized BookData getBookData(String bookID) {
        ArrayList<BookData> books = queryProducts("bookID = ?", new String[]{String.valueOf(bookID)});
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * The launch tool type of a stored external resource (e.g. "PSSX", "SSO Tile"), or null.
     */
    public String getLaunchToolType(String bookID) {
        BookData bookData = getBookData(bookID);
        return bookData == null ? null : bookData.launchToolType;
    }

    /**
     * The IDs of the products whose content is on the device.
     */
    public synchronized ArrayList<String> getAllDownloads() {
        ArrayList<String> bookIDs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS, new String[]{"bookID"},
                "productLocalPath IS NOT NULL", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                bookIDs.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return bookIDs;
    }

    /**
     * The products held by the folder parentId, in their product order.
     */
    public synchronized ArrayList<BookData> getMyResourcesNestedProducts(String parentId) {
        return queryProducts("parent = ?", new String[]{String.valueOf(parentId)});
    }

    /**
     * Records now as the product's last-modified date (source names the tap that touched it) and
     * returns it.
     */
    public synchronized Date updateDate(BookData bookData, String source) {
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("lastModified", now.getTime());
        getWritableDatabase().update(TABLE_PRODUCTS, values, "bookID = ?",
                new String[]{String.valueOf(bookData.bookID)});
        AppLogs.d("updateDate", source + " " + bookData.bookID);
        return now;
    }

    /**
     * The stored table of contents (JSON) of a course, or null.
     */
    public synchronized String getCourseData(String courseID) {
        Cursor cursor = getReadableDatabase().query(TABLE_COURSES, new String[]{"data"},
                "courseID = ?", new String[]{String.valueOf(courseID)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insertCourse(String courseID, String courseJson) {
        ContentValues values = new ContentValues();
        values.put("courseID", courseID);
        values.put("data", courseJson);
        getWritableDatabase().insertWithOnConflict(TABLE_COURSES, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ContentValues productValues(BookData bookData) {
        ContentValues values = new ContentValues();
        values.put("parent", bookData.parent);
        values.put("productOrder", bookData.productOrder);
        values.put("productLocalPath", bookData.productLocalPath);
        values.put("lastModified", bookData.lastModified == null ? null : bookData.lastModified.getTime());
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bookData);
            out.close();
            values.put("data", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    private ArrayList<BookData> queryProducts(String selection, String[] selectionArgs) {
        ArrayList<BookData> books = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_PRODUCTS,
                new String[]{"data", "assignmentModifiedDate", "lastModified"},
                selection, selectionArgs, null, null, "productOrder");
        try {
            while (cursor.moveToNext()) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
                    BookData bookData = (BookData) in.readObject();
                    in.close();
                    bookData.assignmentModifiedDate = cursor.getString(1);
                    bookData.lastModified = cursor.isNull(2) ? null : new Date(cursor.getLong(2));
                    books.add(bookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return books;
    }
}
