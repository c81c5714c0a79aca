/*
 * Fills the magazine list pane from data held by the parent MagazineFragment and passes item taps
 * and next-page requests back to it. If the parent already has items, they are shown at once and
 * its opened item is selected again; otherwise the pane stays in loading state until
 * updateListData is called. magazineItems keeps the last data passed in, and isLastPageLoaded and
 * the tracking in openItem read it.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.tablet.entity.MagazineItems;
import ru.dorvania.irealtor.tablet.lists.MagazineListView;
import ru.dorvania.irealtor.tablet.main.fragments.MagazineFragment;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * Magazine list pane of MagazineFragment, which must be its parent: the items, paging and the
 * opened item come from it.
 */
public class MagazineListFragment extends BaseMagazineListFragment<MagazineItems> {

	public static final String TAG = "JOURNAL_LIST";

	private MagazineItems magazineItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list view is built in code rather than inflated, so the inflater and container are
		// not used.
		listView = new MagazineListView(getActivity());
		setListView();
		((MagazineListView) listView).setAdapter(new MagazineAdapter(getActivity().getApplicationContext()));

		// The list is refilled from the parent, so a recreated pane shows the same page and item.
		MagazineItems loadedItems = getMagazineFragment().getMagazineItems();
		if (loadedItems != null) {
			updateListData(loadedItems);
			openItem(getMagazineFragment().getCurrentOpenedMagazine(), true);
		} else {
			setLoadingState();
		}
		return listView;
	}

	@Override
	public void updateListData(MagazineItems items) {
		// Stored before the base update, so any call made during that update already sees the new
		// items.
		this.magazineItems = items;
		super.updateListData(items);
	}

	private MagazineFragment getMagazineFragment() {
		return (MagazineFragment) getParentFragment();
	}

	@Override
	protected boolean isLastPageLoaded() {
		// With no data yet, this reports that the last page is not loaded.
		return magazineItems != null ? magazineItems.isLastPageLoaded() : false;
	}

	@Override
	protected void openItem(int position) {
		// The opened item is not opened again. A new main pane is asked for, since the author page
		// may be shown in its place.
		if (getMagazineFragment().getCurrentOpenedMagazine() != position) {
			getMagazineFragment().openMagazine(position, false, true);
			// magazineItems is read here, so a tap is expected only after updateListData has run.
			StatisticMethods.trackGoToArticle(StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext()),
					magazineItems.getItem(position));
		}
	}

	@Override
	protected void startLoadingNextPage() {
		// The parent holds the items, so loading is left to it.
		getMagazineFragment().startLoadingNextPage();
	}
}
