/*
 * Loads the favourite classifieds from the local database on the background thread and stores them
 * in the shared favourites singleton on the main thread, before the base class broadcasts them.
 * Sync bookkeeping is read and stored only while the singleton is not yet flagged as loaded: the
 * ids pending deletion and the ids not yet synced. After the flag is set, later loads refresh only
 * the list.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;

import java.util.Set;

import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.favourites.SingleFavouriteTable;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.FavouritesClassfieds;

public class FavouriteClassfiedLoader extends SavedClassfiedLoader
{

	private Set<String> idsToDelete;
	private Set<String> idNew;
	private final FavouritesClassfieds favouritesClassified;

	public FavouriteClassfiedLoader(Context context, String type,
		ClassfiedSort sortColumn)
	{
		super(context, type, sortColumn);
		favouritesClassified = ClassfiedManager.getFavourites(context);
	}


	@Override
	protected void doInBcg()
	{
		SingleFavouriteTable db = dbHelper.getFavouriteTable();
		classifieds = db.get(sortColumn.getIdName());
		// The same flag is checked again in onPostExecute, so the ids are read and stored in the
		// same run.
		if (!favouritesClassified.isDataWasLoaded())
		{
			idsToDelete = dbHelper.getFavouritesToDeleteTable().getIDs();
			idNew = db.getNotSyncId();
		}
	}


	@Override
	protected void onPostExecute()
	{
		favouritesClassified.set(classifieds);
		if (!favouritesClassified.isDataWasLoaded())
		{
			favouritesClassified.setIdsNew(idNew);
			favouritesClassified.setIdsToDelete(idsToDelete);
			// Setting the flag here stops later loads from overwriting the in-memory new and
			// to-delete sets.
			favouritesClassified.setDataWasLoaded(true);
		}
	}

}
