/*
 * Stores equalizer state in three SQLite tables through SQLiteOpenHelper. onCreate builds the
 * tables and seeds seven presets, and the get methods read a whole table into row objects in
 * insertion order. The save methods go through replaceRow, so bandLevels and effects each hold at
 * most one row. Each get method closes the helper when done, and the next get or save reopens the
 * database, so reads and writes can come in any order.
 */
package lorbelor.playmee.musicplayer.pro.equalizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the equalizer settings in equalizer.db: the band positions (BandLevels), the effect strengths
 * (EffectRow) and the presets (PresetRow: a title and five band levels in millibels). Saving replaces
 * the stored row, so the last row read back is the one saved last. Reading closes the database again,
 * as EqualizerManager makes a helper for each read.
 */
public class EqualizerDbHelper extends SQLiteOpenHelper {
    /**
     * Schema version handed to SQLiteOpenHelper; a device whose stored version is lower gets
     * onUpgrade instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    public EqualizerDbHelper(Context context) {
        super(context, "equalizer.db", null, DATABASE_VERSION);
    }

    /**
     * Runs only when equalizer.db does not exist yet. The presets go through the db argument,
     * because calling getWritableDatabase from inside onCreate would recurse into the helper's own
     * open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // bandLevels has no primary key, so its rows are ordered by SQLite's implicit rowid.
        db.execSQL("CREATE TABLE bandLevels(presetId INTEGER, band0 INTEGER, band1 INTEGER, band2 INTEGER, band3 INTEGER, band4 INTEGER)");
        db.execSQL("CREATE TABLE effects(id INTEGER PRIMARY KEY AUTOINCREMENT, bassBoost INTEGER, presetLevel INTEGER, virtualizer INTEGER, valueOne INTEGER, valueTwo INTEGER, valueThree INTEGER)");
        db.execSQL("CREATE TABLE presets(title TEXT, firstValue INTEGER, secondValue INTEGER, thirdValue INTEGER, fourthValue INTEGER, fifthValue INTEGER)");
        insertPreset(db, new PresetRow("Normal", 0, 0, 0, 0, 0));
        insertPreset(db, new PresetRow("Classical", 600, 300, -300, 300, 600));
        insertPreset(db, new PresetRow("Dance", 900, 300, 0, 600, 300));
        insertPreset(db, new PresetRow("Pop", -300, 300, 600, 300, -300));
        insertPreset(db, new PresetRow("Rock", 600, 300, -300, 300, 900));
        insertPreset(db, new PresetRow("Jazz", 300, 0, 300, 600, 300));
        // Inserted in this order, the seeds get rowids 1 to 7, so getPresets returns Normal first
        // and Bass last.
        insertPreset(db, new PresetRow("Bass", 1200, 900, 300, 0, 0));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The keys must match the presets columns; SQLiteDatabase.insert reports a bad column by
     * returning -1 rather than throwing.
     */
    private void insertPreset(SQLiteDatabase db, PresetRow row) {
        ContentValues values = new ContentValues();
        values.put("title", row.getTitle());
        values.put("firstValue", row.getFirstValue());
        values.put("secondValue", row.getSecondValue());
        values.put("thirdValue", row.getThirdValue());
        values.put("fourthValue", row.getFourthValue());
        values.put("fifthValue", row.getFifthValue());
        db.insert("presets", null, values);
    }

    public List<PresetRow> getPresets() {
        List<PresetRow> list = new ArrayList<>();
        // Null columns select every column in table order, so index 0 is title and 1 to 5 are
        // firstValue to fifthValue.
        Cursor c = getReadableDatabase().query("presets", null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            list.add(new PresetRow(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5)));
        }
        c.close();
        // Closing here means each call opens the database afresh, so no cursor from this helper
        // may be kept past this point.
        close();
        return list;
    }

    public List<BandLevels> getBandLevels() {
        List<BandLevels> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("bandLevels", null, null, null, null, null, "rowid");
        while (c.moveToNext()) {
            BandLevels row = new BandLevels();
            row.setPresetId(c.getInt(0));
            row.setBand0(c.getInt(1));
            row.setBand1(c.getInt(2));
            row.setBand2(c.getInt(3));
            row.setBand3(c.getInt(4));
            row.setBand4(c.getInt(5));
            list.add(row);
        }
        c.close();
        close();
        return list;
    }

    public void saveBandLevels(BandLevels row) {
        ContentValues values = new ContentValues();
        values.put("presetId", row.getPresetId());
        values.put("band0", row.getBand0());
        values.put("band1", row.getBand1());
        values.put("band2", row.getBand2());
        values.put("band3", row.getBand3());
        values.put("band4", row.getBand4());
        replaceRow("bandLevels", values);
    }

    public List<EffectRow> getEffects() {
        List<EffectRow> list = new ArrayList<>();
        // With all columns selected, index 0 is the AUTOINCREMENT id, followed by bassBoost
        // through valueThree, the order in which the seven ints reach EffectRow.
        Cursor c = getReadableDatabase().query("effects", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            list.add(new EffectRow(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4), c.getInt(5), c.getInt(6)));
        }
        c.close();
        close();
        return list;
    }

    public void saveEffects(EffectRow row) {
        ContentValues values = new ContentValues();
        // id is left out, so SQLite assigns a new one larger than any used before in this table.
        values.put("bassBoost", row.getBassBoost());
        values.put("presetLevel", row.getPresetLevel());
        values.put("virtualizer", row.getVirtualizer());
        values.put("valueOne", row.getValueOne());
        values.put("valueTwo", row.getValueTwo());
        values.put("valueThree", row.getValueThree());
        replaceRow("effects", values);
    }

    /**
     * The delete and the insert commit together; if an exception escapes before
     * setTransactionSuccessful, endTransaction rolls the delete back and the old row stays.
     */
    private void replaceRow(String table, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
