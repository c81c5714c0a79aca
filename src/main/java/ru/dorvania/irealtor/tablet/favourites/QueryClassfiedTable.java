/*
 * Stores saved search queries as rows holding JSON produced from OutputXML, together with a
 * display title, an owner id and the save time, in a table named by each subclass. Subclasses
 * supply the table name and a hook that runs inside add's transaction. Reads return rows newest
 * first by time, and getAll deletes any row whose JSON no longer parses. Every call goes through
 * the shared connection of BaseClassifiedDataBase, each in its own transaction.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.map.xmloutput.BaseOutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public abstract class QueryClassfiedTable {

	protected static final String ROW_ID = "_id";
	protected static final String ROW_USER_ID = "user_id";
	protected static final String ROW_XML = "xml";
	protected static final String ROW_SEARCH_TITLE = "title";
	protected static final String ROW_TIME = "time";

	protected final Context context;
	protected final BaseClassifiedDataBase dbHelper;

	public QueryClassfiedTable(Context context, BaseClassifiedDataBase dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	public void add(OutputXML xml) {
		// A parameter list whose only entry has a null property name is emptied before saving, so
		// it is stored as having no parameters.
		if (xml.getSearchParameters() != null && xml.getSearchParameters().size() == 1
				&& xml.getSearchParameters().get(0).getPropertyName() == null) {
			xml.getSearchParameters().clear();
		}
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			ContentValues cv = getXMLValues(xml);
			// For a table that declares title UNIQUE, saving the same title again deletes the
			// older row and inserts a new one with a fresh id.
			db.insertWithOnConflict(getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			// The hook runs before setTransactionSuccessful, so an exception it throws rolls back
			// the insert.
			addToClassifiedManager();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public Map<Long, String> getTitles() {
		Map<Long, String> titles;
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			Cursor cursor = db.query(getTableName(), new String[] { ROW_ID, ROW_SEARCH_TITLE }, null, null, null,
					null, ROW_TIME + " DESC");
			if (cursor.getCount() > 0) {
				// LinkedHashMap keeps the cursor's newest-first order; both branches produce a
				// map, so the result is never null.
				titles = new LinkedHashMap<Long, String>(cursor.getCount());
				while (cursor.moveToNext()) {
					titles.put(cursor.getLong(0), cursor.getString(1));
				}
			} else {
				titles = new LinkedHashMap<Long, String>();
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return titles;
	}

	public List<OutputXML> getAll() {
		List<OutputXML> result = null;
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			final Cursor cursor = db.query(getTableName(), new String[] { ROW_ID, ROW_XML }, null, null, null, null,
					ROW_TIME + " DESC");
			if (cursor.getCount() > 0) {
				result = new ArrayList<OutputXML>(cursor.getCount());
				final Gson gson = BaseOutputXML.getGson(context);
				while (cursor.moveToNext()) {
					long id = cursor.getLong(0);
					String json = cursor.getString(1);
					// A row whose JSON fails to parse is logged, deleted and skipped, so bad rows
					// are cleared out as they are read.
					try {
						OutputXML xml = gson.fromJson(json, OutputXML.class);
						xml.setId(id);
						result.add(xml);
					} catch (Exception ex) {
						ex.printStackTrace();
						deleteXML(id);
					}
				}
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Returns null when the table is empty, unlike getTitles, which returns an empty map.
		return result;
	}

	public OutputXML getOutputXML(long rowID) {
		OutputXML xml = null;
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			Cursor cursor = db.query(getTableName(), new String[] { ROW_XML }, ROW_ID + " =?",
					new String[] { String.valueOf(rowID) }, null, null, null);
			if (cursor.moveToFirst()) {
				final Gson gson = BaseOutputXML.getGson(context);
				String jsonXML = cursor.getString(0);
				// Unlike getAll, this does not set the id on the result, and a parse failure
				// propagates instead of deleting the row.
				xml = gson.fromJson(jsonXML, OutputXML.class);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return xml;
	}

	public void deleteXML(long... rowID) {
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		final StringBuilder argsBuilder = new StringBuilder();
		final String[] whereArgs = new String[rowID.length];
		// Builds one "_id =?" per id, joined with OR; for example, ids 4 and 9 give "_id =? OR _id
		// =?" with the arguments "4" and "9".
		for (int index = 0; index < rowID.length; index++) {
			whereArgs[index] = String.valueOf(rowID[index]);
			if (argsBuilder.length() > 0) {
				argsBuilder.append(' ').append("OR").append(' ');
			}
			argsBuilder.append(ROW_ID).append(' ').append("=?");
		}
		try {
			int count = db.delete(getTableName(), argsBuilder.toString(), whereArgs);
			db.setTransactionSuccessful();
			Log.i(getTableName(), "XML WAS DELETED " + count);
		} finally {
			db.endTransaction();
		}
	}

	public void deleteAll() {
		final SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			int count = db.delete(getTableName(), null, null);
			Log.i(getTableName(), "XML WAS DELETED " + count);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues getXMLValues(OutputXML xml) {
		ContentValues cv = new ContentValues();
		UserData user = UserData.getInstance(context);
		// The user id is written only when a user is logged in; otherwise the column default
		// applies.
		if (UserData.isLogged()) {
			cv.put(ROW_USER_ID, user.getId());
		}
		cv.put(ROW_XML, xml.toJSON(context));
		cv.put(ROW_SEARCH_TITLE, xml.getAsString(context));
		// The save time in milliseconds drives the newest-first ordering of every read.
		cv.put(ROW_TIME, System.currentTimeMillis());
		return cv;
	}

	protected abstract String getTableName();

	protected abstract void addToClassifiedManager();

}
