/*
 * Stores the user's recent search queries in the LAST_SEARCHES table and trims the table before
 * each insert. The trim and the inherited insert share one transaction on the helper's database.
 * Each addition is announced with a local broadcast.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

/**
 * Саб таблица для хранения последних запросов пользователя.
 */
public class QueryLastSearchesTable extends QueryClassfiedTable {

	public static final String TABLE_NAME = "LAST_SEARCHES";

	/**
	 * title is NOT NULL UNIQUE, so two queries with the same title cannot both be stored.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS LAST_SEARCHES (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER DEFAULT -100500, xml TEXT, title TEXT NOT NULL UNIQUE, time REALT DEFAULT 0);";

	public QueryLastSearchesTable(Context context, BaseClassifiedDataBase dbHelper) {
		super(context, dbHelper);
	}

	@Override
	public void add(OutputXML xml) {
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			// Не более 25 последних запросов.
			if (dbHelper.getCount(getTableName()) >= 25) {
				// When 25 rows already exist, the deleteFirstRow statement on _id removes one of
				// them first, so a successful insert leaves 25 rows. If super.add throws,
				// setTransactionSuccessful is never reached and endTransaction rolls the removal
				// back.
				db.execSQL(dbHelper.deleteFirstRow(getTableName(), "_id"));
			}
			super.add(xml);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void addToClassifiedManager() {
		// A local broadcast reaches only receivers registered in this process for this action.
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("ru.irealtor.tablet.action_last_queries_added"));
	}

}
