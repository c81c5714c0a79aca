/*
 * Base for background loaders of saved classifieds. doInBcg fills classifieds on the worker
 * thread, and the onPostExecute() hook runs on the main thread before a local broadcast whose
 * action equals the type string. getInstance returns the favourites loader only for the exact
 * favourite action string; any other type, null included, gives the history loader.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;

public abstract class SavedClassfiedLoader extends
		AsyncTask<Void, Void, Void>
{
	protected Announcements classifieds;
	protected final String type;
	protected final String action;
	protected final Context context;
	protected final BaseClassifiedDataBase dbHelper;
	protected final ClassfiedSort sortColumn;


	protected SavedClassfiedLoader(Context context, String type,
		ClassfiedSort sortColumn)
	{
		this.context = context;
		this.dbHelper = BaseClassifiedDataBase.getInstance(context);
		this.type = type;
		this.sortColumn = sortColumn;
		// Because the action is the type, receivers register for the same string that chose the
		// loader.
		action = type;
	}


	public static SavedClassfiedLoader getInstance(Context context,
		String type, ClassfiedSort sortColumn)
	{
		return "ru.irealtor.tablet.action_favourite".equals(type) ? new FavouriteClassfiedLoader(
			context, type, sortColumn) : new HistoryClassifiedsLoader(context,
			type, sortColumn);
	}


	@Override
	protected Void doInBackground(Void... params)
	{
		doInBcg();
		return null;
	}


	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// The hook runs before the broadcast, so the singletons are already updated when receivers
		// react.
		onPostExecute();
		Intent resultIntent = new Intent(action);
		// When classifieds is null the extra is left out, and receivers get an intent without
		// "CLASSFIEDS".
		if (classifieds != null)
		{
			resultIntent.putExtra("CLASSFIEDS", classifieds);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);

	}


	protected abstract void doInBcg();


	protected abstract void onPostExecute();
}
