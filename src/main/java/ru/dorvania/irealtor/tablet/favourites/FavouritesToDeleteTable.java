/*
 * Keeps a set of classified ids awaiting deletion in the FAVOURITES_TO_DELETE table, using the
 * shared connection of BaseClassifiedDataBase. Each read and write runs in its own transaction,
 * which commits only when the body finishes without throwing.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class FavouritesToDeleteTable {

	protected static final String TABLE_NAME = "FAVOURITES_TO_DELETE";
	protected static final String ROW_CLASSIFIED_ID = "classified_id";
	protected static final String ROW_ID = "_id";
	/**
	 * The UNIQUE constraint on classified_id keeps each id to a single row, which add relies on.
	 */
	protected static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ "( " + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ROW_CLASSIFIED_ID
			+ " TEXT UNIQUE NOT NULL" + ");";

	protected final Context context;
	protected final BaseClassifiedDataBase dbHelper;

	public FavouritesToDeleteTable(Context context, BaseClassifiedDataBase dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	public void add(String classifiedId) {
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			// Adding an id that is already present is silently ignored under CONFLICT_IGNORE
			// instead of failing.
			db.insertWithOnConflict(TABLE_NAME, null, getContentValues(classifiedId), SQLiteDatabase.CONFLICT_IGNORE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void remove(String... classifiedIds) {
		// Null or empty input returns before any SQL runs, because an empty where clause would
		// delete every row.
		if (classifiedIds == null || classifiedIds.length == 0) {
			return;
		}
		// one placeholder per id
		final StringBuilder whereClause = new StringBuilder();
		// Example: three ids give "classified_id =? OR classified_id =? OR classified_id =?", and
		// the placeholders are bound to the array in order.
		for (int index = 0; index < classifiedIds.length; index++) {
			if (index > 0) {
				whereClause.append(" OR ");
			}
			whereClause.append(ROW_CLASSIFIED_ID).append(" =?");
		}
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, whereClause.toString(), classifiedIds);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void removeAll() {
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Set<String> getIDs() {
		Set<String> ids = null;
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			final Cursor cursor = db.query(TABLE_NAME, new String[] { ROW_CLASSIFIED_ID }, null, null, null, null, null);
			// Returns null rather than an empty set when the table has no rows, so callers must
			// check for null.
			if (cursor.getCount() > 0) {
				ids = new HashSet<String>();
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					ids.add(id);
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	private ContentValues getContentValues(String id) {
		ContentValues values = new ContentValues();
		values.put(ROW_CLASSIFIED_ID, id);
		return values;
	}

}
