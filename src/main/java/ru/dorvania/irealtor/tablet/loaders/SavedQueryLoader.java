/*
 * Loads the titles of stored search queries, keyed by id, from either the recent-searches or the
 * favourite-queries table. The last delivered map is cached for restarts.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.Map;

import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryClassfiedTable;

public class SavedQueryLoader extends AsyncTaskLoader<Map<Long, String>> {
	private QueryClassfiedTable db;
	private Map<Long, String> result;

	public SavedQueryLoader(Context context, int dataBaseType) {
		super(context);
		this.db = getDataBase(context, dataBaseType);
	}

	private QueryClassfiedTable getDataBase(Context context, int dataBaseType) {
		BaseClassifiedDataBase dbHelper = BaseClassifiedDataBase.getInstance(context);

		QueryClassfiedTable db;
		// Type 0 is recent searches and 1 is favourite queries; other values give null.
		switch (dataBaseType) {
		case 0:
			db = dbHelper.getQueryLastSearchesTable();
			break;
		case 1:
			db = dbHelper.getQueryFavouriteTable();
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
	public Map<Long, String> loadInBackground() {
		// Returns titles only, not the full query objects that QuiresLoader reads.
		return db.getTitles();
	}

	@Override
	public void deliverResult(Map<Long, String> data) {
		super.deliverResult(data);
		this.result = data;
	}
}
