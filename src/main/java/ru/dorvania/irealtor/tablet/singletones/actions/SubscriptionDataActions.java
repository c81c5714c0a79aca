/*
 * Answers for subscription results: drawer unlocked with toggle and icon, loading without a
 * region, no recent-query entry and no map saving on pause. Unlike the other sources shown, it
 * always zooms to all results after loading and never reads the manager's data. List clicks zoom
 * to a point, but scrolling does not.
 */
package ru.dorvania.irealtor.tablet.singletones.actions;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;

public class SubscriptionDataActions extends BaseDataAction {

    public SubscriptionDataActions(Context context) {
        super(context);
    }

    @Override
    public boolean isDrawerTogleVisible() {
        return true;
    }

    @Override
    public boolean isActionBarIconVisible() {
        return true;
    }

    @Override
    public int getDragwerLayoutMode() {
        return DrawerLayout.LOCK_MODE_UNLOCKED;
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
        // Constant true, so this answer does not depend on the last loaded data.
        return true;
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
        return false;
    }

}
