/*
 * Binds the saved-query storage to the FAVOURITE_QUERY table and sends a local broadcast on each
 * save, so listeners within the app can refresh their lists of saved queries.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class QueryFavouriteTabe extends QueryClassfiedTable {

	public static final String TABLE_NAME = "FAVOURITE_QUERY";
	/**
	 * Titles in this table are not UNIQUE, so saving an equal query again adds another row instead
	 * of replacing the old one.
	 */
	public static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "user_id INTEGER DEFAULT -100500, xml TEXT, title TEXT NOT NULL, time REALT DEFAULT 0);";

	public QueryFavouriteTabe(Context context, BaseClassifiedDataBase dbHelper) {
		super(context, dbHelper);
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected void addToClassifiedManager() {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ru.irealtor.tablet.action_saved_queries_added"));
	}

}
