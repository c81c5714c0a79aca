/*
 * Favourites table that adds an is_sync flag to the shared announcement columns. The two-argument
 * adds mark each announcement as a favourite before it is serialized, so the stored JSON carries
 * that flag. getNotSyncId reads back the object ids of rows whose flag is still 0.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import ru.dorvania.irealtor.tablet.entity.Announcement;

/**
 * Управление sub таблицей для хранения избранных объявлений.
 */
public class SingleFavouriteTable extends SingleClassfiedTable {

	protected static final String TABLE_NAME = "FAVOURITES_SINGLE";
	protected static final String ROW_IS_SYNC = "is_sync";

	/**
	 * classfield_id is UNIQUE, so re-adding a stored announcement is ignored by the base insert.
	 * Rows written through the inherited one-argument add get the is_sync default of 0.
	 */
	protected static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " + ROW_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ROW_USER_ID + " INTEGER DEFAULT -100500, " + ROW_CLASSFIELD
			+ " TEXT NOT NULL, " + ROW_CLASSFIELD_ID + " TEXT UNIQUE, " + ROW_PRICE + " REAL DEFAULT 0, "
			+ ROW_SQUARE + " REAL DEFAULT 0, " + ROW_PUBLISH_DATE + " REAL DEFAULT 0, " + ROW_IS_SYNC
			+ " INTEGER DEFAULT 0);";

	public SingleFavouriteTable(Context context, BaseClassifiedDataBase dbHelper) {
		super(context, dbHelper);
	}

	/**
	 * Добавление одного объявления в таблицу избранного с указанием
	 * синхронизирован объект или нет.
	 * 
	 * @param classified
	 *            - добавляемое объявления
	 * @param isSync
	 *            - признак синхронизации
	 * @return id объявления в SQL базе
	 */
	public long add(Announcement classified, boolean isSync) {
		// This must run before getContentValues, which serializes the announcement to JSON.
		classified.setInFavourites(true);
		return addMethod(classified, getContentValues(classified, isSync));
	}

	/**
	 * Добавление коллекции объявлений в таблицу избранного с указанием
	 * синхронизирован объект или нет.
	 * 
	 * @param classifieds
	 *            - коллекция объявлений
	 * @param isSync
	 *            - признак синхронизации
	 */
	public void addAll(Collection<Announcement> classifieds, boolean isSync) {
		// All inserts share one transaction: an exception rolls back the whole batch, while
		// duplicates are skipped one by one without stopping it.
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			for (Announcement classified : classifieds) {
				classified.setInFavourites(true);
				addQuery(db, classified, getContentValues(classified, isSync));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null rather than an empty set when no row has is_sync 0.
	 */
	public Set<String> getNotSyncId() {
		Set<String> ids = null;
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			Cursor cursor = db.query(TABLE_NAME, new String[] { ROW_CLASSFIELD_ID }, ROW_IS_SYNC + "=?",
					new String[] { "0" }, null, null, null);
			if (cursor.getCount() > 0) {
				ids = new HashSet<String>();
			}
			while (cursor.moveToNext()) {
				// Keeps the part after the first "_", so "a_42_b" yields "42". Ids without "_",
				// and ids with nothing between the first "_" and the next, are skipped.
				String[] split = cursor.getString(0).split("_");
				if (split != null && split.length > 1) {
					String objectID = split[1];
					if (!TextUtils.isEmpty(objectID)) {
						ids.add(objectID);
					}
				}
			}
			cursor.close();
			return ids;
		} finally {
			db.endTransaction();
		}
	}

	protected ContentValues getContentValues(Announcement classified, boolean isSync) {
		ContentValues cv = super.getContentValues(classified);
		cv.put(ROW_IS_SYNC, (isSync) ? 1 : 0);
		return cv;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
