/*
 * Keeps a history of file conversions in one SQLite table, one row per conversion holding the
 * source and target types, the source and target paths, a status and a URL, all stored as text.
 * SQLiteOpenHelper creates the table the first time the database is opened. When DATABASE_VERSION
 * changes, onUpgrade drops the table and recreates it, so every stored row is lost. Callers
 * insert, update, delete or clear rows, read them back as model objects newest first, and count
 * either all rows or the rows that share a target path.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "pdftoword";

    // Conversion table name
    private static final String TABLE_CONVERT = "conversion";

    // Conversion table column names
    private static final String KEY_ID = "id1";
    /**
     * Every schema string, ContentValues key and query goes through these constants, so renaming
     * one changes the table onCreate builds; an installed database keeps its old columns unless
     * DATABASE_VERSION is raised, which wipes it.
     */
    private static final String KEY_FROM = "from1";
    private static final String KEY_TO = "to1";
    private static final String KEY_PATH_FROM = "pathFrom";
    private static final String KEY_PATH_TO = "pathTo";
    private static final String KEY_STATUS = "status1";
    private static final String KEY_URL = "url1";

    /**
     * SQLiteOpenHelper opens the file lazily, so the table is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes ids strictly increasing and never reused, which is what lets
        // getAllConversions treat a higher id as a newer row.
        String CREATE_CONVERSION_TABLE = "CREATE TABLE " + TABLE_CONVERT + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_FROM + " text,"
                + KEY_TO + " text," + KEY_PATH_FROM + " text," + KEY_PATH_TO + " text,"
                + KEY_STATUS + " text," + KEY_URL + " text" + ")";
        db.execSQL(CREATE_CONVERSION_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERT);
        // Create tables again
        onCreate(db);
    }

    // Adding new conversion
    public void addConversion(ConversionsModelClass conversion) {
        // The id is not put into the values, so SQLite assigns it, and the model passed in is not
        // told the new id; callers get ids back only through getAllConversions.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FROM, conversion.getFrom());
        values.put(KEY_TO, conversion.getTo());
        values.put(KEY_PATH_FROM, conversion.getFromPath());
        values.put(KEY_PATH_TO, conversion.getToPath());
        values.put(KEY_STATUS, conversion.getStatus());
        values.put(KEY_URL, conversion.getUrl());

        // Inserting Row
        db.insert(TABLE_CONVERT, null, values);
        // After close, the next getWritableDatabase or getReadableDatabase call reopens the
        // connection.
        db.close(); // Closing database connection
    }

    // Getting all conversions, newest first
    public List<ConversionsModelClass> getAllConversions() {
        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list,
        // never null, is returned.
        List<ConversionsModelClass> conversionList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERT + " ORDER BY " + KEY_ID + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ConversionsModelClass conversion = new ConversionsModelClass();
                // Columns are looked up by name, so the column order that SELECT * returns does
                // not matter.
                conversion.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                conversion.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversion.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversion.setFromPath(cursor.getString(cursor.getColumnIndex(KEY_PATH_FROM)));
                conversion.setToPath(cursor.getString(cursor.getColumnIndex(KEY_PATH_TO)));
                conversion.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversion.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URL)));
                conversionList.add(conversion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return conversionList;
    }

    public void updateConversion(ConversionsModelClass conversion) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_FROM, conversion.getFrom());
        cv.put(KEY_TO, conversion.getTo());
        cv.put(KEY_PATH_FROM, conversion.getFromPath());
        cv.put(KEY_PATH_TO, conversion.getToPath());
        cv.put(KEY_STATUS, conversion.getStatus());
        cv.put(KEY_URL, conversion.getUrl());

        // Matches by id alone, so a model whose id is not a stored row changes nothing, and all
        // six columns are overwritten, which stores null for any field left unset on the model.
        db.update(TABLE_CONVERT,cv, KEY_ID + " = ?",new String[]{String.valueOf(conversion.getId())});

    }

    // Getting conversion count
    public int getConversionCount() {
        // Counts by loading every row into a cursor and reading its size.
        String countQuery = "SELECT  * FROM " + TABLE_CONVERT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // Deleting single conversion
    public void deleteConversion(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONVERT, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    // Getting count of conversions with the given target path
    public int getCountToPath(String path) {
        // A bound value compared with = never matches a NULL column. String.valueOf turns a null
        // path into the text "null", so a null argument counts only rows whose target path is that
        // text.
        String countQuery = "SELECT  * FROM " + TABLE_CONVERT + " WHERE " + KEY_PATH_TO + "=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(path)});
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // Deleting all rows
    public void clearAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row, but AUTOINCREMENT keeps its counter, so ids continue after the
        // highest one ever used instead of restarting at 1.
        db.execSQL("delete from " + TABLE_CONVERT);
    }
}
