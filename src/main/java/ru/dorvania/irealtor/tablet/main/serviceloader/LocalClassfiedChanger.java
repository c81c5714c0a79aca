/*
 * Adds one announcement to, or removes it from, a local table and the matching in-memory
 * collection on a background thread, then sends a local broadcast that carries the announcement.
 * Subclasses choose the table, the collection and the broadcast action, and getInstance picks the
 * subclass. The constructor calls the abstract getTable and getUserClassifieds, so subclass
 * overrides run before their own constructor body and can rely only on base fields already
 * assigned.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;

public abstract class LocalClassfiedChanger extends
		AsyncTask<Void, Void, Void>
{

	protected final Announcement classfied;
	protected final Context context;
	protected final boolean addAction;
	protected final int type;
	protected final BaseClassifiedDataBase db;
	protected final SingleClassfiedTable singleClassfiedTable;
	protected final UserClassfieds userClassfieds;


	protected LocalClassfiedChanger(Context context,
		Announcement classfied, int type, boolean addAction)
	{
		this.context = context;
		this.addAction = addAction;
		this.classfied = classfied;
		this.type = type;
		// Must be assigned before getTable runs, because the subclasses' getTable reads db.
		db = BaseClassifiedDataBase.getInstance(context);
		singleClassfiedTable = getTable();
		userClassfieds = getUserClassifieds();
	}


	public static LocalClassfiedChanger getInstance(Context context,
			Announcement classfied, int type, boolean addAction)
	{
		// type 0 means favourites, anything else means history
		return (type == 0) ? new LocalFavouritesChanger(
			context, classfied, type, addAction)
			: new LocalHistoryChanger(context, classfied, type, addAction);
	}


	@Override
	protected Void doInBackground(Void... params)
	{
		onBcg();
		return null;
	}


	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		String action = getResultAction();
		Intent broadcast = new Intent(action);
		// Uses the same "CLASSFIEDS" extra key as SavedClassfiedLoader, so receivers read both
		// kinds of broadcast the same way.
		broadcast.putExtra("CLASSFIEDS", classfied);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
			.getInstance(context);
		broadcastManager.sendBroadcast(broadcast);
	}


	protected void onBcg()
	{
		if (addAction)
		{
			// The in-memory collection gets the announcement only when the table's add does not
			// return -1, so a failed insert leaves memory unchanged.
			if (singleClassfiedTable.add(classfied) != -1)
			{
				userClassfieds.add(classfied);
			}
		}
		else
		{
			// Removal is unconditional and by id in the table, but by object in the collection.
			singleClassfiedTable.remove(classfied.getId());
			userClassfieds.remove(classfied);
		}
	}


	protected abstract SingleClassfiedTable getTable();


	protected abstract String getResultAction();


	protected abstract UserClassfieds getUserClassifieds();

}
