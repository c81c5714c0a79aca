/*
 * Reads the history classifieds, sorted by the chosen column, on the background thread, then
 * stores them in the shared history singleton on the main thread before the base class broadcasts
 * them.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;

import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class HistoryClassifiedsLoader extends SavedClassfiedLoader
{

	public HistoryClassifiedsLoader(Context context, String type,
		ClassfiedSort sortColumn)
	{
		super(context, type, sortColumn);
	}


	@Override
	protected void doInBcg()
	{
		SingleClassfiedTable db = dbHelper.getHistoryTable();
		classifieds = db.get(sortColumn.getIdName());
	}


	@Override
	protected void onPostExecute()
	{
		ClassfiedManager.getHistory(context).set(classifieds);
	}

}
