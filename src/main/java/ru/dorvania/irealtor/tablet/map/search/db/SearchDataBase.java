/*
 * Keeps a short history of geocoded searches in a local SQLite table, with one row per address
 * line. addAddress flattens an Address into columns and, after each new row, trims the table so
 * that at most ten rows remain, dropping the oldest by id. getAddresses reads every row back and
 * rebuilds Address objects through the Cursor constructor, which looks up columns by the public
 * name constants declared here. Each method opens the database itself and closes it before
 * returning.
 */
package ru.dorvania.irealtor.tablet.map.search.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;

public class SearchDataBase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "searches.db";
    private static final String TABLE_QUERY = "Query";
    private static final String id = "id";
    /**
     * The public column names are shared with Address(Cursor), so renaming one changes both the
     * schema and the side that reads it.
     */
    public static final String name = "name";

    public static final String NEboundLat = "NEboundLat";
    public static final String NEboundLng = "NEboundLng";
    public static final String SWboundLat = "SWboundLat";
    public static final String SWboundLng = "SWboundLng";
    public static final String centerLat = "centerLat";
    public static final String centerLng = "centerLng";
    public static final String NEviewPortLat = "NEviewPortLat";
    public static final String NEviewPortLng = "NEviewPortLng";
    public static final String SWviewPortLat = "SWviewPortLat";
    public static final String SWviewPortLng = "SWviewPortLng";

    /**
     * The name column is UNIQUE, so a repeated search collapses onto its existing row. Every
     * coordinate column defaults to 0, so a row saved without bounds reads back with bounds at
     * 0,0.
     */
    private static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " +
            TABLE_QUERY + "(" + id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            name + " TEXT UNIQUE, " + NEboundLat + " REAL DEFAULT 0, " +
            NEboundLng + " REAL DEFAULT 0, " + SWboundLat + " REAL DEFAULT 0, " +
            SWboundLng + " REAL DEFAULT 0, " + centerLat + " REAL DEFAULT 0, " +
            centerLng + " REAL DEFAULT 0, " + NEviewPortLat + " REAL DEFAULT 0, " +
            NEviewPortLng + " REAL DEFAULT 0, " + SWviewPortLat + " REAL DEFAULT 0, " +
            SWviewPortLng + " REAL DEFAULT 0);";

    public SearchDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int j) {
    }

    public void addAddress(Address addrress) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(name, addrress.getAddressLine());
        // Bounds are written only when both corners exist; otherwise all four bound columns keep
        // their default of 0.
        if (addrress.getBoundsNortheast() != null && addrress.getBoundsSouthwest() != null) {
            values.put(NEboundLat, addrress.getBoundsNortheast().getLat());
            values.put(NEboundLng, addrress.getBoundsNortheast().getLng());
            values.put(SWboundLat, addrress.getBoundsSouthwest().getLat());
            values.put(SWboundLng, addrress.getBoundsSouthwest().getLng());
        }
        values.put(centerLat, addrress.getCenter().getLat());
        values.put(centerLng, addrress.getCenter().getLng());
        values.put(NEviewPortLat, addrress.getViewportNortheast().getLat());
        values.put(NEviewPortLng, addrress.getViewportNortheast().getLng());
        values.put(SWviewPortLat, addrress.getViewportSouthwest().getLat());
        values.put(SWviewPortLng, addrress.getViewportSouthwest().getLng());

        // With CONFLICT_IGNORE a duplicate address line does nothing and returns -1, leaving the
        // old row and its id unchanged, so a repeated search does not move to the newest position.
        long id = db.insertWithOnConflict(TABLE_QUERY, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // Trimming runs only after a row was really inserted.
        if (id != -1) {
            deleteFirstAddress(db);
        }

        db.close();
    }

    /**
     * Removes the row with the smallest id once the table holds more than ten rows. Because it
     * runs after every successful insert, ten rows plus one insert gives eleven, and one deletion
     * brings the count back to ten.
     */
    private void deleteFirstAddress(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT Count(*) FROM " + TABLE_QUERY, null);
        if (c.moveToFirst()) {
            int count = c.getInt(0);
            c.close();
            if (count > 10) {
                db.execSQL("DELETE FROM " + TABLE_QUERY + " WHERE id=(SELECT MIN(id) FROM " + TABLE_QUERY + ")");
            }
        }
    }

    public List<Address> getAddresses() {
        SQLiteDatabase db = this.getReadableDatabase();

        // No selection or ordering is passed, so all rows come back in whatever order SQLite
        // returns them.
        Cursor c = db.query(TABLE_QUERY,
                new String[]{name, NEboundLat, NEboundLng, SWboundLat, SWboundLng,
                        centerLat, centerLng, NEviewPortLat, NEviewPortLng, SWviewPortLat, SWviewPortLng},
                null, null, null, null, null);
        List<Address> result = new ArrayList<Address>(c.getCount());
        while (c.moveToNext()) {
            result.add(new Address(c));
        }
        c.close();

        db.close();
        return result;
    }
}
