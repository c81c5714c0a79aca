/*
 * Keeps the favourites' sync bookkeeping on top of the base add or remove. An added announcement's
 * object id is queued as new. A removed one that was already synced is queued for deletion, both
 * in memory and in the to-delete table; otherwise it is only dropped from the pending-new set.
 * Utils.checkFavouriteAnnouncement then runs with the same add flag.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.FavouritesClassfieds;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;
import ru.dorvania.irealtor.tablet.utils.Utils;

public class LocalFavouritesChanger extends LocalClassfiedChanger
{
	public LocalFavouritesChanger(Context context, Announcement classfied,
		int type, boolean addAction)
	{
		super(context, classfied, type, addAction);
	}


	@Override
	protected void onBcg()
	{
		super.onBcg();
		// The cast holds because getUserClassifieds below returns ClassfiedManager.getFavourites.
		// The bookkeeping keys on getObjectId, while the base table removal uses getId.
		FavouritesClassfieds userFavourites = (FavouritesClassfieds) userClassfieds;
		if (addAction)
		{
			userFavourites.addIdsNew(new String[]{classfied.getObjectId()});
		}
		else
		{
			if (userFavourites.isClassifiedSync(classfied.getObjectId()))
			{
				userFavourites.addIdsToDelete(new String[]{classfied.getObjectId()});
				db.getFavouritesToDeleteTable().add(classfied.getObjectId());
			}
			else if (userFavourites.getIdsNew() != null)
			{
				// A favourite that was never synced needs no server deletion, so removing it from
				// the pending-new set is enough.
				userFavourites.getIdsNew().remove(classfied.getObjectId());
			}
		}
		Utils.checkFavouriteAnnouncement(context, classfied, addAction);
	}


	@Override
	protected SingleClassfiedTable getTable()
	{
		return db.getFavouriteTable();
	}


	@Override
	protected UserClassfieds getUserClassifieds()
	{
		return ClassfiedManager.getFavourites(context);
	}


	@Override
	protected String getResultAction()
	{
		return addAction ? "ru.irealtor.tablet.action_add_classfied_to_favourite"
			: "ru.irealtor.tablet.action_remove_classfied_to_favourite";
	}

}
