/*
 * Answers for realtor search results: drawer hidden and locked closed, no action bar icon, loading
 * without a region and no recent-query entry. List clicks and scrolling zoom the map to a point.
 * Zoom to all results uses the same test as the own-classifieds answers, true only when the last
 * loaded output has no region.
 */
package ru.dorvania.irealtor.tablet.singletones.actions;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class RealtorSearchDataActions extends BaseDataAction {

	public RealtorSearchDataActions(Context context) {
		super(context);
	}

	@Override
	public boolean isDrawerTogleVisible() {
		return false;
	}

	@Override
	public int getDragwerLayoutMode() {
		// Locked closed keeps the drawer shut even on edge swipes, which matches the hidden
		// toggle.
		return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
	}

	@Override
	public boolean isActionBarIconVisible() {
		 return false;
	}

	@Override
	public boolean loadWithoutRegion() {
		return true;
	}

	@Override
	public boolean isNeedToAddQueryToLastQueries() {
		return false;
	}

	@Override
	public boolean isNeedToZoomOnClassfiedsAfterAllLoad() {
		OutputXML out = mng.getLastClassfiedData().getOutputXML();
		return out.getRegion() == null;

	}

	@Override
	public boolean isNeedToZoomOnPointAfterListClick() {
		return true;
	}

	@Override
	public boolean isNeedToSaveMapDataOnPause() {
		return false;
	}

	@Override
	public boolean isNeedToZoomOnPointOnListScrolling() {
		return true;
	}



}
