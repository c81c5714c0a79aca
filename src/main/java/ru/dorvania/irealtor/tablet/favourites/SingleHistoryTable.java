/*
 * History table of viewed announcements capped at 25 rows. Whenever it trims a row, it also drops
 * the first element of the history list held by ClassfiedManager.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;

/**
 * Управление sub таблицей для хранения истории просмотра единичных объектов.
 */
public class SingleHistoryTable extends SingleClassfiedTable {

	protected static final String TABLE_NAME = "HISTORY_TABLE";

	protected static final String CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " + ROW_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ROW_USER_ID + " INTEGER DEFAULT -100500, " + ROW_CLASSFIELD
			+ " TEXT NOT NULL, " + ROW_CLASSFIELD_ID + " TEXT UNIQUE, " + ROW_PRICE + " REAL DEFAULT 0, "
			+ ROW_SQUARE + " REAL DEFAULT 0, " + ROW_PUBLISH_DATE + " REAL DEFAULT 0);";

	public SingleHistoryTable(Context context, BaseClassifiedDataBase dbHelper) {
		super(context, dbHelper);
	}

	@Override
	public long add(Announcement classified) {
		SQLiteDatabase db = dbHelper.db;
		UserClassfieds classfieds = ClassfiedManager.getHistory(context);
		db.beginTransaction();
		// At 25 or more rows, one row is removed by the deleteFirstRow statement on _id, and the
		// list's first element is removed with it.
		try {
			// Не более 25 объектов в базе.
			if (dbHelper.getCount(getTableName()) >= 25) {
				// удаление самой первой записи из sql таблицы
				db.execSQL(dbHelper.deleteFirstRow(getTableName(), ROW_ID));
				// удаление из временного списка объектов
				classfieds.remove(classfieds.get(0));
			}
			// addMethod's transaction nests inside this one, so the trim and the insert commit
			// together only when this method reaches setTransactionSuccessful.
			long add = super.add(classified);
			db.setTransactionSuccessful();
			return add;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
