/*
 * Declares the answers a data source gives about drawer, action bar, loading, query history, zoom
 * and pause-time saving behaviour. Each subclass fixes these answers, and some base an answer on
 * the manager's last loaded data.
 */
package ru.dorvania.irealtor.tablet.singletones.actions;

import android.content.Context;

import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public abstract class BaseDataAction {

	/**
	 * Fetched once in the constructor so subclasses can read the last loaded classified data at
	 * any time.
	 */
	protected final ClassfiedManager mng;
	protected final Context context;

	public BaseDataAction(Context context) {
		mng = ClassfiedManager.getInstance(context);
		this.context = context;
	}
	
	public abstract boolean isDrawerTogleVisible();

	public abstract int getDragwerLayoutMode();

	public abstract boolean isActionBarIconVisible();

	public abstract boolean loadWithoutRegion();


	public abstract boolean isNeedToAddQueryToLastQueries();

	public abstract boolean isNeedToZoomOnClassfiedsAfterAllLoad();

	public abstract boolean isNeedToZoomOnPointAfterListClick();

	public abstract boolean isNeedToSaveMapDataOnPause();

	public abstract boolean isNeedToZoomOnPointOnListScrolling();
}
