/*
 * Reads stored search queries from the local database on a loader thread. The table is fixed at
 * construction, and the last delivered list is cached so that a restart reuses it.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryClassfiedTable;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class QuiresLoader extends AsyncTaskLoader<List<OutputXML>> {
	public static final int LAST_LOADER = 643898235;
	public static final int SAVED_LOADER = 78468778;

	private final QueryClassfiedTable db;
	private List<OutputXML> result;

	public QuiresLoader(int type, Context context) {
		super(context);
		BaseClassifiedDataBase dbHelper = BaseClassifiedDataBase.getInstance(context);
		// SAVED_LOADER picks the favourite query table; LAST_LOADER and any other value fall back
		// to recent searches.
		if (type == SAVED_LOADER)
			db = dbHelper.getQueryFavouriteTable();

		else
			db = dbHelper.getQueryLastSearchesTable();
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
	public List<OutputXML> loadInBackground() {
		return db.getAll();
	}

	@Override
	public void deliverResult(List<OutputXML> data) {
		super.deliverResult(data);
		this.result = data;
	}
}
