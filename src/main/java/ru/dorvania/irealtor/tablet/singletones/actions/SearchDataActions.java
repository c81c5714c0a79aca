/*
 * Answers for the regular search: drawer unlocked with toggle and icon, a region required for
 * loading, each query stored among recent queries, and map data saved on pause. Zoom to all
 * results is chosen only when the search targets a real region and also carries a subregion value.
 * List clicks and scrolling do not move the map.
 */
package ru.dorvania.irealtor.tablet.singletones.actions;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class SearchDataActions extends BaseDataAction {

	public SearchDataActions(Context context) {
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
		return false;
	}

	@Override
	public boolean isNeedToAddQueryToLastQueries() {
		return true;
	}

	@Override
	public boolean isNeedToZoomOnClassfiedsAfterAllLoad() {
		OutputXML out = mng.getLastClassfiedData().getOutputXML();
		Region region = out.getRegion();
		// A null region or one that isRealRegion rejects skips the lookup and ends in false.
		if (region != null && region.isRealRegion()) {
			// -2 is the subregion search property
			BaseSearchValue cValue = out.getSearchValueForProperty(
					-2, context.getResources());
			// For example, a real region with no subregion value gives null here and the method
			// still returns false.
			if (cValue != null) {
				return true;

			}
		}
		return false;

	}

	@Override
	public boolean isNeedToZoomOnPointAfterListClick() {
		return false;
	}

	@Override
	public boolean isNeedToSaveMapDataOnPause() {
		return true;
	}

	@Override
	public boolean isNeedToZoomOnPointOnListScrolling() {
		return false;
	}

}
