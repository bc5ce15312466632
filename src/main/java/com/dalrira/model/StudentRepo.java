/*
 * Every instance reaches pdfs.db through the static helper from getHelper, which opens the
 * connection once and keeps it open. Each method asks that helper for the database on every call
 * and closes only its own cursors. Lookups by topic build their selection and arguments through
 * the same two private methods, so null and non-null ids follow one path. Records are written by
 * insert and later retired by reading getPastFiles and deleting by topic id.
 */
package com.dalrira.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Stores one Student record per downloaded PDF in the SQLite file "pdfs.db". Records are looked up
 * and deleted by topic id. All instances share one open helper, so the adapter (main thread) and
 * ServiceClass (worker thread) use the same connection. Values are always passed as bind
 * arguments or ContentValues.
 */
public class StudentRepo {

    private static final String DATABASE_NAME = "pdfs.db";
    /**
     * Raising this version runs onUpgrade, which drops the table, so every stored record is lost.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "Student";
    private static final String KEY_ID = "id";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_FILE_NAME = "file_name";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_TOPIC_ID = "topic_id";

    /** Keys of the maps returned by getPastFiles; ServiceClass reads them by these literals. */
    private static final String MAP_FILE_NAME = "FILENAME";
    private static final String MAP_TOPIC_ID = "TOPIC_ID";

    /**
     * Shared by all instances and guarded by the class lock in getHelper; sharedContext records
     * which application context the helper was built for.
     */
    private static DBHelper sharedHelper;
    private static Context sharedContext;

    private final DBHelper dbHelper;

    public StudentRepo(Context context) {
        dbHelper = getHelper(context);
    }

    /**
     * One helper per application context, so its database connection is opened once and never
     * closed while in use by another thread.
     */
    private static synchronized DBHelper getHelper(Context context) {
        // getApplicationContext can return null for a context that is not yet attached, so the
        // given context is used instead.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // The contexts are compared by identity. Within one process the application context is one
        // object, so after the first call this branch is skipped and the same helper is returned.
        if (sharedHelper == null || sharedContext != appContext) {
            if (sharedHelper != null) {
                sharedHelper.close();
            }
            sharedHelper = new DBHelper(appContext);
            sharedContext = appContext;
        }
        return sharedHelper;
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public int insert(Student student) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIMESTAMP, student.getTimestamp());
        values.put(KEY_FILE_NAME, student.getFileName());
        values.put(KEY_FILE_PATH, student.getFilePath());
        values.put(KEY_TOPIC_ID, student.getTopicId());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns a long row id. The cast keeps its value for as long as ids
        // stay within int range.
        return (int) db.insert(TABLE, null, values);
    }

    /**
     * True when at least one record exists for this topic id.
     */
    public boolean hasStudent(String topicId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // queryNumEntries runs a COUNT with the same selection, so there is no cursor to close.
        return DatabaseUtils.queryNumEntries(db, TABLE, topicSelection(topicId), topicArgs(topicId)) > 0;
    }

    /**
     * The stored file name for this topic id, relative to the app's files directory (the newest
     * record if there are several), or null if none is stored.
     */
    public String getPdfById(String topicId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Ordering by id descending with a limit of 1 picks the last inserted record, because
        // AUTOINCREMENT ids only grow.
        Cursor cursor = db.query(TABLE, new String[]{KEY_FILE_NAME}, topicSelection(topicId), topicArgs(topicId),
                null, null, KEY_ID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Records whose timestamp lies before the start of today (local time). Each map holds the file
     * name under "FILENAME" and the topic id under "TOPIC_ID".
     */
    public ArrayList<HashMap<String, String>> getPastFiles() {
        // Calendar.getInstance uses the device's time zone. For example, at 15:30 the bound is
        // 00:00:00.000 of the same day, so a record stamped 23:59 yesterday is returned and one
        // stamped 00:01 today is not.
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);

        ArrayList<HashMap<String, String>> files = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The bound goes in as a string. Because the column has INTEGER affinity, SQLite turns it
        // into a number before comparing, so the comparison is numeric.
        Cursor cursor = db.query(TABLE, new String[]{KEY_FILE_NAME, KEY_TOPIC_ID},
                KEY_TIMESTAMP + " < ?", new String[]{String.valueOf(startOfToday.getTimeInMillis())},
                null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> file = new HashMap<>();
                file.put(MAP_FILE_NAME, cursor.getString(0));
                file.put(MAP_TOPIC_ID, cursor.getString(1));
                files.add(file);
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    /**
     * Deletes every record for this topic id.
     */
    public void deleteStudent(String topicId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every matching row, duplicates from repeated downloads included; if nothing
        // matches, nothing happens.
        db.delete(TABLE, topicSelection(topicId), topicArgs(topicId));
    }

    /** A null topic id matches records stored without one, since "= ?" cannot bind null. */
    private static String topicSelection(String topicId) {
        return topicId == null ? KEY_TOPIC_ID + " IS NULL" : KEY_TOPIC_ID + " = ?";
    }

    private static String[] topicArgs(String topicId) {
        // A null argument array pairs with the IS NULL form, which has no placeholder. The two
        // methods must agree, or the query fails on a mismatched argument count.
        return topicId == null ? null : new String[]{topicId};
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT stops ids from being reused after deletes, and getPdfById's
            // newest-first order relies on that.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_TIMESTAMP + " INTEGER, "
                    + KEY_FILE_NAME + " TEXT, "
                    + KEY_FILE_PATH + " TEXT, "
                    + KEY_TOPIC_ID + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
