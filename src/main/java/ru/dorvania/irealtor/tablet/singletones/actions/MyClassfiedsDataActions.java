/*
 * Answers for the user's own classifieds: drawer unlocked with its toggle and action bar icon
 * shown, loading without a region, no recent-query entry and no map saving on pause. List clicks
 * and scrolling zoom to a point. Zoom to all results happens only when the last loaded output has
 * no region.
 */
package ru.dorvania.irealtor.tablet.singletones.actions;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class MyClassfiedsDataActions extends BaseDataAction {

	public MyClassfiedsDataActions(Context context) {
		super(context);

	}

	@Override
	public boolean isDrawerTogleVisible() {
		return true;
	}

	@Override
	public int getDragwerLayoutMode() {
		return DrawerLayout.LOCK_MODE_UNLOCKED;
	}

	@Override
	public boolean isActionBarIconVisible() {
		return true;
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
		// Read at call time, so the answer follows whichever data the manager loaded last.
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
