/*
 * SQLiteOpenHelper for timeSlots.db at version 1, with a single table holding one INTEGER column,
 * startedAt. onCreate runs only when the database file is first created. onUpgrade is empty, so
 * raising DATABASE_VERSION leaves the schema unchanged. openDatabase returns a writable
 * connection, and closeDatabase closes the helper's open database.
 */
package lorbelor.playmee.musicplayer.pro.timeslots;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TimeSlotsDbHelper extends SQLiteOpenHelper {
    private static final String TAG = TimeSlotsDbHelper.class.getSimpleName();
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which currently does nothing.
     */
    private static final int DATABASE_VERSION=1;
    public TimeSlotsDbHelper(Context context) {
        super(context,"timeSlots.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String timeSlotsTable="CREATE TABLE timeSlotsTable(startedAt INTEGER )";
        sqLiteDatabase.execSQL(timeSlotsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase openDatabase(){
        return getWritableDatabase();
    }
    public void closeDatabase(){
        close();
        Log.d(TAG, "Database closed");
    }
}
