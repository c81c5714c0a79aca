/*
 * Reads saved classifieds from the favourites or history table, sorted by a chosen column. The
 * last delivered result is cached so that a restart skips the query.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;

public class SavedClassfiedLoader extends AsyncTaskLoader<Announcements> {
	public static final String SORT_ARG = "sort_arg";

	private final SingleClassfiedTable db;
	private ClassfiedSort sortColumn;
	private Announcements result;

	public SavedClassfiedLoader(ClassfiedSort sortColumn, Context context, int dataBaseType) {
		super(context);
		this.sortColumn = sortColumn;
		this.db = getDataBase(context, dataBaseType);
	}

	private SingleClassfiedTable getDataBase(Context context, int dataBaseType) {
		BaseClassifiedDataBase dbHelper = BaseClassifiedDataBase.getInstance(context);

		SingleClassfiedTable db;
		// Type 2 selects favourites and 3 selects history; any other value yields null, so only
		// these two give the loader a table.
		switch (dataBaseType) {
		case 2:
			db = dbHelper.getFavouriteTable();
			break;
		case 3:
			db = dbHelper.getHistoryTable();
			break;

		default:
			db = null;
		}

		return db;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		if (result != null && !takeContentChanged())
			deliverResult(result);
		else
			forceLoad();
	}

	@Override
	public Announcements loadInBackground() {
		// The sort reaches the table as the column id name taken from ClassfiedSort.
		return db.get(sortColumn.getIdName());
	}

	@Override
	public void deliverResult(Announcements data) {
		super.deliverResult(data);
		this.result = data;
	}
}
