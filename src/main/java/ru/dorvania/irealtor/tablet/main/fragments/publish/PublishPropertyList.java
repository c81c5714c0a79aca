/*
 * Publishing parameter list with a Sale/Rent TabHost above it; the tabs only choose the deal type.
 * Each tab has an empty View as content, and the PublishPropertyAdapter list is the TabHost's
 * tabcontent view. The selected tab is saved in the instance state and restored before the change
 * listener is attached. The tab strip is hidden while loading and shown again once the list has
 * loaded.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.lists.AdvancedSearchList;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.ParamsListFragment;

public class PublishPropertyList extends ParamsListFragment {

	public static final String TAB_SALE = "SALE";
	public static final String TAB_RENT = "RENT";

	private final String STATE_DEAL_TYPE_TAB = "DEAL_TYPE_TAB";

	private TabHost tabs;
	private TabHost.OnTabChangeListener tabChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_publish_list, container,
				false);

		PublishPropertyAdapter adapter = new PublishPropertyAdapter(
				getActivity().getApplicationContext(), savedInstanceState);
		// The list is the TabHost's tabcontent view itself, so it stays the same for both tabs.
		paramsList = (AdvancedSearchList) root
				.findViewById(android.R.id.tabcontent);
		paramsList.getListView().setOnItemClickListener(onParamClickListener);
		paramsList.setAdapter(adapter);

		tabs = (TabHost) root.findViewById(android.R.id.tabhost);

		initTabs();

		// Restored before the listener is attached, so restoring the tab does not report a
		// deal-type change.
		if (savedInstanceState != null) {
			tabs.setCurrentTabByTag(savedInstanceState
					.getString(STATE_DEAL_TYPE_TAB));
		}

		// Attaches whatever setDealTypeChangeListener stored before this point; setting it later
		// does not attach it until changeTab runs.
		tabs.setOnTabChangedListener(tabChangeListener);

		dataCheck();

		registerForContextMenu(paramsList.getListView());
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_DEAL_TYPE_TAB, tabs.getCurrentTabTag());
	}

	private void initTabs() {
		TabFactory fakeFactory = new TabFactory(getActivity()
				.getApplicationContext());

		// A TabHost found by id must be set up before tabs can be added.
		tabs.setup();

		tabs.addTab(tabs.newTabSpec(TAB_SALE).setContent(fakeFactory)
				.setIndicator(getTabIndicator(R.string.main_saleType)));
		tabs.addTab(tabs.newTabSpec(TAB_RENT).setContent(fakeFactory)
				.setIndicator(getTabIndicator(R.string.main_rentType)));
	}

	private View getTabIndicator(int titleResID) {
		TextView tabTitle = (TextView) LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.advan_search_tab_without_drawable, null);
		tabTitle.setText(titleResID);

		return tabTitle;
	}

	public void setDealTypeChangeListener(
			TabHost.OnTabChangeListener onDealTypeChange) {
		tabChangeListener = onDealTypeChange;
	}

	public String getCurrentTabTag() {
		return tabs.getCurrentTabTag();
	}

	public boolean isSaleChecked() {
		return getCurrentTabTag().equals(TAB_SALE);
	}

	public boolean isRentChecked() {
		return getCurrentTabTag().equals(TAB_RENT);
	}

	public void moveListViewToPosition(int position) {
		paramsList.getListView().setSelection(position);
	}

	/**
	 * With useTabListener false, the listener is detached during the switch so the change is
	 * silent, and then the current listener field is attached again.
	 */
	public void changeTab(String dealType, boolean useTabListener) {
		if (!useTabListener) {
			tabs.setOnTabChangedListener(null);
		}
		tabs.setCurrentTabByTag(dealType);
		if (!useTabListener) {
			tabs.setOnTabChangedListener(tabChangeListener);
		}
	}

	@Override
	public void setLoadingState() {
		super.setLoadingState();
		tabs.getTabWidget().setVisibility(View.GONE);
	}

	@Override
	public void setLoadedStat() {
		super.setLoadedStat();
		tabs.getTabWidget().setVisibility(View.VISIBLE);
	}

	@Override
	public void setParams(SearchProperties params) {
		super.setParams(params);
		if (paramsList.getCurrentState() == 0) {
			tabs.getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	private AdapterView.OnItemClickListener onParamClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// In portrait a click always opens the parameter when a callback is set. In landscape
			// it opens only when getCurrentRow is neither -100 nor the clicked position, so
			// clicking row 3 while row 3 is current does nothing.
			int orientation = getResources().getConfiguration().orientation;
			if (callback != null
					&& (orientation != Configuration.ORIENTATION_LANDSCAPE
							|| (getCurrentRow() != -100 && getCurrentRow() != position))) {
				callback.openParam(position);
			}
		}
	};

	/**
	 * Returns a blank View for each tab, because the shared list is the visible content.
	 */
	private static class TabFactory implements TabHost.TabContentFactory {

		private final Context context;

		public TabFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(context);
		}

	}

}
