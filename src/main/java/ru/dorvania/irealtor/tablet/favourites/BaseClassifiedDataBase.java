/*
 * Owns the single SQLite database that holds last searches, saved queries, favourites, history and
 * pending favourite deletions. It hands out table wrappers that all share its open writable
 * connection through the db field. The connection opens in the constructor, so the first
 * getInstance call creates or upgrades the schema. The helper methods build or run SQL on behalf
 * of those wrappers.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseClassifiedDataBase extends SQLiteOpenHelper {

	protected static final String DB_NAME = "classified.db";
	protected static final int DB_VERSION = 2;

	private static BaseClassifiedDataBase dbInstance;

	/**
	 * The first caller's context is kept for the life of the instance; contexts passed by later
	 * callers are ignored.
	 */
	public static BaseClassifiedDataBase getInstance(Context context) {
		if (dbInstance == null) {
			dbInstance = new BaseClassifiedDataBase(context);
		}
		return dbInstance;
	}

	protected final Context context;
	protected SQLiteDatabase db;

	private BaseClassifiedDataBase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// Opening the database here runs onCreate or onUpgrade at once, so the table wrappers can
		// use db without opening it themselves.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS LAST_SEARCHES (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT -100500, xml TEXT, title TEXT NOT NULL UNIQUE, time REALT DEFAULT 0);");
		db.execSQL(QueryFavouriteTabe.CREATE_QUERY);
		db.execSQL("CREATE TABLE IF NOT EXISTS FAVOURITES_SINGLE( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT -100500, classfield TEXT NOT NULL, classfield_id TEXT UNIQUE, price REAL DEFAULT 0, square REAL DEFAULT 0, publish_date REAL DEFAULT 0, is_sync INTEGER DEFAULT 0);");
		db.execSQL("CREATE TABLE IF NOT EXISTS HISTORY_TABLE( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT -100500, classfield TEXT NOT NULL, classfield_id TEXT UNIQUE, price REAL DEFAULT 0, square REAL DEFAULT 0, publish_date REAL DEFAULT 0);");
		db.execSQL(FavouritesToDeleteTable.CREATE_QUERY);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 1 to version 2 is handled: it adds the sync flag to
		// favourites and creates the pending-deletions table.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE FAVOURITES_SINGLE ADD COLUMN is_sync INTEGER DEFAULT 0");
			db.execSQL(FavouritesToDeleteTable.CREATE_QUERY);
		}
	}

	public SingleHistoryTable getHistoryTable() {
		return new SingleHistoryTable(context, this);
	}

	public SingleFavouriteTable getFavouriteTable() {
		return new SingleFavouriteTable(context, this);
	}

	public FavouritesToDeleteTable getFavouritesToDeleteTable() {
		return new FavouritesToDeleteTable(context, this);
	}

	public QueryFavouriteTabe getQueryFavouriteTable() {
		return new QueryFavouriteTabe(context, this);
	}

	public QueryLastSearchesTable getQueryLastSearchesTable() {
		return new QueryLastSearchesTable(context, this);
	}

	/**
	 * Returns the statement text without running it. For example, HISTORY_TABLE with _id gives a
	 * statement that deletes the row with the smallest id, which is the oldest row under
	 * autoincrement.
	 */
	protected String deleteFirstRow(String tableName, String idRowName) {
		final String delete = "DELETE FROM " + tableName + " WHERE " + idRowName + " = (SELECT MIN(" + idRowName
				+ ") FROM " + tableName + ");";
		return delete;
	}

	/**
	 * COUNT(*) returns one row even for an empty table; the else branch only covers a cursor that
	 * has no rows at all.
	 */
	protected int getCount(String tableName) {
		final String countQuery = "SELECT COUNT(*) FROM " + tableName;
		final Cursor countCursor = db.rawQuery(countQuery, null);
		final int count;
		if (countCursor.moveToFirst()) {
			count = countCursor.getInt(0);
		} else {
			count = 0;
		}
		countCursor.close();
		return count;
	}

	@Override
	protected void finalize() throws Throwable {
		if (dbInstance != null) {
			dbInstance.close();
		}
		if (db != null) {
			db.close();
		}
		super.finalize();
	}

}
