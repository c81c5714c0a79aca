/*
 * Base class for SQLite tables that keep each announcement as JSON next to sortable price, area
 * and date columns. Subclasses name the table and may add columns. Every public operation wraps
 * its work in a transaction on dbHelper.db. Writes take both the JSON and the sort columns from
 * one getContentValues call, so they describe the same object. Reads rebuild an Announcements only
 * from the JSON column.
 */
package ru.dorvania.irealtor.tablet.favourites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.Price;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * Предварительный класс для sub таблиц.
 */
public abstract class SingleClassfiedTable {

	public static final String ASC = "ASC";
	public static final String DESC = "DESC";
	public static final String ROW_PRICE = "price";
	public static final String ROW_SQUARE = "square";
	public static final String ROW_PUBLISH_DATE = "publish_date";
	protected static final String ROW_ID = "_id";
	protected static final String ROW_USER_ID = "user_id";
	protected static final String ROW_CLASSFIELD = "classfield";
	protected static final String ROW_CLASSFIELD_ID = "classfield_id";
	/**
	 * Default ORDER BY for get. publish_date is filled from the save date (see getContentValues),
	 * so the newest saved rows come first.
	 */
	public static final String DEFAULT_SORT_COLUMN = ROW_PUBLISH_DATE + " " + DESC;

	protected final Context context;
	protected final BaseClassifiedDataBase dbHelper;

	public SingleClassfiedTable(Context context, BaseClassifiedDataBase dbHelper) {
		this.context = context;
		this.dbHelper = dbHelper;
	}

	/**
	 * Добавление одного объявления в таблицу.
	 * 
	 * @param classified - объявление
	 * @return id объявления в sql таблице
	 */
	protected long addMethod(Announcement classified, ContentValues cv) {
		// When cv is null, addQuery builds the values itself. Android nests this transaction
		// inside any transaction the caller already holds, so an outer caller decides the final
		// commit.
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			long id = addQuery(db, classified, cv);
			Log.d("FAVOURITE", "Classfield inserted into table. ID: " + id);
			db.setTransactionSuccessful();
			return id;
		} finally {
			db.endTransaction();
		}
	}

	public abstract String getTableName();

	public long add(Announcement classified) {
		return addMethod(classified, null);
	}

	protected long addQuery(SQLiteDatabase db, Announcement classified, ContentValues cv) {
		if (cv == null) {
			cv = getContentValues(classified);
		}
		// With CONFLICT_IGNORE, a row whose classfield_id already exists in the subclass tables is
		// left untouched, and the call returns -1 instead of a new row id.
		return db.insertWithOnConflict(getTableName(), null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Получить все объявления из таблицы.
	 * 
	 * @return - указатель на все объявления таблицы
	 */
	public Announcements get(String sort_column) {
		SQLiteDatabase db = dbHelper.db;
		Announcements favoutites;
		db.beginTransaction();
		try {
			// sort_column is used verbatim as the ORDER BY clause, for example "price ASC" or
			// DEFAULT_SORT_COLUMN; null leaves the order to SQLite. Total items come from a
			// separate count of the whole table. The page count is fixed at 1 because every row is
			// returned at once. When there are no rows, an empty Announcements is returned without
			// these values.
			Cursor cursor = db.query(getTableName(), new String[] { ROW_CLASSFIELD }, null, null, null, null,
					sort_column);
			if (cursor.getCount() > 0) {
				int totalItems = dbHelper.getCount(getTableName());
				List<Announcement> classifieds = new ArrayList<Announcement>(cursor.getCount());
				while (cursor.moveToNext()) {
					getAllQuery(cursor, classifieds);
				}
				favoutites = new Announcements(classifieds);
				favoutites.setTotalItems(totalItems);
				favoutites.setPageCount(1);
			} else {
				favoutites = new Announcements();
			}
			cursor.close();
			db.setTransactionSuccessful();
			return favoutites;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The array position is the row's index in the sorted result, so the third row gets position
	 * 2.
	 */
	protected void getAllQuery(Cursor cursor, List<Announcement> classifieds) {
		String classfieldJSON = cursor.getString(cursor.getColumnIndex(ROW_CLASSFIELD));
		Announcement classified = Announcement.fromJSON(classfieldJSON);
		classified.setArrayPosition(cursor.getPosition());
		classifieds.add(classified);
	}

	/**
	 * Удалить все объекты из таблицы.
	 */
	public void removeAll() {
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			db.delete(getTableName(), null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Удалить объяект с указанным id.
	 * 
	 * @param classfieldID
	 */
	public void remove(String classfieldID) {
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			// The match on classfield_id is exact, through a bound argument. An unknown id deletes
			// nothing and logs a count of 0.
			int deleteCount = db.delete(getTableName(), ROW_CLASSFIELD_ID + "= ?", new String[] { classfieldID });
			Log.d("FAVOURITE", "Classfield delete count: " + deleteCount);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Обновление данных объекта.
	 */
	public void update(Announcement classfied) {
		SQLiteDatabase db = dbHelper.db;
		db.beginTransaction();
		try {
			// Rewrites the columns from getContentValues on rows with the same classfield_id.
			// Columns absent from those values keep their stored contents, such as user_id when
			// nobody is logged in or is_sync in the favourites table.
			int update = db.update(getTableName(), getContentValues(classfied), ROW_CLASSFIELD_ID + "= ?", new String[] {
					classfied.getId() });
			Log.d("SQL_CLASSFIED_UPDATE", "UPDATE_COUNT " + update);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	protected ContentValues getContentValues(Announcement classified) {
		ContentValues cv = new ContentValues(4);
		// добавляем идентификатор пользователя к записи
		UserData user = UserData.getInstance(context);
		// Without a logged-in user, user_id is left out, so inserts take the column default.
		if (UserData.isLogged()) {
			cv.put(ROW_USER_ID, user.getId());
		}
		cv.put(ROW_CLASSFIELD, classified.convertToJSON());
		cv.put(ROW_CLASSFIELD_ID, classified.getId());
		Price price = classified.getPrice();
		// A missing price stores 0. A price string that is not a number makes parseFloat throw
		// NumberFormatException, and the write fails.
		cv.put(ROW_PRICE, (price != null) ? Float.parseFloat(price.getValue()) : 0);
		cv.put(ROW_SQUARE, classified.getFullSquare());
		// publish_date receives the getTime() value of the parsed save date.
		cv.put(ROW_PUBLISH_DATE, Utils.string2date(classified.getSaveDate()).getTime());
		return cv;
	}

}
