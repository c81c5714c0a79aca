/*
 * History variant of LocalClassfiedChanger: it uses the history table and the history singleton,
 * and adds no extra bookkeeping to the base add or remove.
 */
package ru.dorvania.irealtor.tablet.main.serviceloader;

import android.content.Context;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.favourites.SingleClassfiedTable;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;

public class LocalHistoryChanger extends LocalClassfiedChanger
{

	public LocalHistoryChanger(Context context, Announcement classfied,
		int type, boolean addAction)
	{
		super(context, classfied, type, addAction);
	}


	@Override
	protected SingleClassfiedTable getTable()
	{
		return db.getHistoryTable();
	}


	@Override
	protected UserClassfieds getUserClassifieds()
	{
		return ClassfiedManager.getHistory(context);
	}


	@Override
	protected String getResultAction()
	{
		// Receivers tell history adds from removals by these action strings.
		return addAction ? "ru.irealtor.tablet.action_add_classfied_to_history"
			: "ru.irealtor.tablet.action_remove_classfied_from_history";
	}

}
