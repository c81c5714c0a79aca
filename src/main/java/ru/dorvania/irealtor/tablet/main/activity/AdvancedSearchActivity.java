/*
 * Runs an advanced-search screen with four tabs: sale and rent, which edit the search, and saved
 * and last searches, which list stored queries. The tabs have only empty zero-size content, so
 * each tab switch swaps fragments instead: the params list, a query list or a region fragment, in
 * either a two-pane or a single-pane layout. The current search is held in generatedSearchXML.
 * doOnCreate seeds it from ClassfiedManager, a query click replaces it, and sendResultXML returns
 * it to the caller. A local broadcast receiver, registered in doOnCreate and unregistered in
 * onDestroy, updates the query counts on the tabs and reloads a visible query list. Code that
 * switches tabs itself detaches the tab listener first, so onTabsChangeListener runs only for user
 * tab changes.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.ParamsListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.lastsearches.QuiresFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.view.QueryTab;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.AskQuestionRegionFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class AdvancedSearchActivity extends BaseSearchActivity {

	/**
	 * These values come from the "ADVANCED_SEARCH_TYPE" intent extra in doOnCreate and choose the
	 * opening tab. Any other value leaves the first added tab, sale, selected.
	 */
	public static final int TYPE_SEARCH = 0;
	public static final int TYPE_SAVED_QUERIES = 1;
	public static final int TYPE_LAST_QUERIES = 2;
	
	private TabHost tabHost;
	/**
	 * These are the indicator views of the two query tabs, kept so the receiver can update their
	 * counts. They stay null until initTabs runs.
	 */
	private QueryTab savedSearchesTab, lastSearchesTab;
	private QueriesReceiver queryReceiver;
	
	/**
	 * This is the Bundle key under which onSaveInstanceState stores the current tab tag and
	 * doOnCreate restores it.
	 */
	private final String STATE_CHECKED_TAB_ID = "CHECKED_TAB__ID";
	/**
	 * These are the tab tags. SALE_TAB and RENT_TAB count as deal-type tabs everywhere they are
	 * checked.
	 */
	private final String SALE_TAB = "saleTab";
	private final String RENT_TAB = "rentTab";
	private final String SAVED_SEARCHES_TAB = "savedSearchesTab";
	private final String LAST_SEARCHES_TAB = "lastSearchesTab";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// tabHost is assigned only in doOnCreate, so that must have run by this point. A null tag
		// is treated as sale inside initFragments.
		initFragments(tabHost.getCurrentTabTag());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_CHECKED_TAB_ID, tabHost.getCurrentTabTag());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in doOnCreate.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(queryReceiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		tabHost.setOnTabChangedListener(onTabsChangeListener);
	}
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		//регистр на сервис
		queryReceiver = new QueriesReceiver();
		// The receiver is registered before the tabs exist, so onReceive checks that both tab
		// views are non-null before it touches them.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(queryReceiver, UserDataService.getAllIntentsFilter());
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found with findViewById needs setup() before addTab can be called.
		tabHost.setup();
		
		initTabs();
		
		// Restored state wins over the intent. Note that this branch does not assign
		// generatedSearchXML.
		if(savedInstanceState != null) {
			checkTab(savedInstanceState.getString(STATE_CHECKED_TAB_ID));
		} else if(getIntent() != null) {
			ClassfiedManager mng = ClassfiedManager.getInstance(getApplicationContext());
			// After a simple search the last search data is reused. After my-classifieds or
			// subscriptions the last saved search is used, or a new sale/city search if there is
			// none. Any other type uses the data stored for activity 0, or the same default.
			if(mng.getLastClassfiedData().getType().isSimpleSearch()) {
				generatedSearchXML = mng.getLastClassfiedData().getOutputXML().copy();
			} else if(mng.getLastClassfiedData().getType().isMyClassfiedsSearch() || mng.getLastClassfiedData().getType().isMySubscriptions()) {
				ClassfiedData lastSavedSearhData = mng.getLastSavedSearhData();
				if(lastSavedSearhData != null) {
					generatedSearchXML = lastSavedSearhData.getOutputXML().copy();
				} else {
					generatedSearchXML = new OutputXML(RealtyDealType.getSaleDealType(getApplicationContext()), RealtyType.getCityRealty(getApplicationContext()), getApplicationContext());
				}
			} else {
				ClassfiedData mainData = mng.getClassifiedDataForSpecificActivity(0);
				if(mainData != null) {
					generatedSearchXML = mainData.getOutputXML().copy();
				} else {
					generatedSearchXML = new OutputXML(RealtyDealType.getSaleDealType(getApplicationContext()), RealtyType.getCityRealty(getApplicationContext()), getApplicationContext());
				}
			}
			
			// 0 selects the deal tab that matches the seeded XML, 1 the saved searches and 2 the
			// last searches.
			int tabType = getIntent().getIntExtra("ADVANCED_SEARCH_TYPE", TYPE_SEARCH);
			
			if(tabType == TYPE_SEARCH) {
				checkDealTypeTab();
			} else if(tabType == TYPE_SAVED_QUERIES) {
				checkTab(SAVED_SEARCHES_TAB);
			} else if(tabType == TYPE_LAST_QUERIES) {
				checkTab(LAST_SEARCHES_TAB);
			}
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_advanced_search;
	}
	
	@Override
	protected void changeViewsState(boolean isLoading) {
		// The tab strip is disabled while loading, so the user cannot switch tabs in the middle of
		// a load.
		tabHost.getTabWidget().setEnabled(!isLoading);
		super.changeViewsState(isLoading);
	}
	
	@Override
	protected void onClearClick() {
		// The listener is detached so that jumping back to sale does not run onDealTypeTabCheck.
		// The reset itself is done by the base class's clear.
		tabHost.setOnTabChangedListener(null);
		tabHost.setCurrentTabByTag(SALE_TAB);
		tabHost.setOnTabChangedListener(onTabsChangeListener);
		
		super.onClearClick();
	}

	/**
	 * This listener is handed to every QuiresFragment this activity creates or re-adds.
	 */
	private QuiresFragment.OnQueryClickListener queryClickListener = new QuiresFragment.OnQueryClickListener() {
		
		@Override
		public void onQueryDelete(int type) {
			// Deleting a query reloads that list through UserDataService. Type 1 means last
			// queries and type 0 saved queries, matching openQueryFragment.
			if(type == 1) {
				startService(UserDataService.loadLastQueries(getApplicationContext()));
			} else if(type == 0) {
				startService(UserDataService.loadSavedQueries(getApplicationContext()));
			}
		}
		
		@Override
		public void onQueryClick(OutputXML selectedXML) {
			Region currentSearchRegion = generatedSearchXML.getRegion();
			RealtyDealType currentSearchDealType = generatedSearchXML.getRealtyDealType();
			RealtyType currentSearchRealtyType = generatedSearchXML.getRealtyType();
			
			// If region, deal type and realty type all equal the current ones, the loaded property
			// set still fits, so only the values are applied. Example: current sale in region A
			// and selected rent in region A goes to the else branch, where the params must be
			// loaded again.
			if(currentSearchRegion != null && currentSearchDealType != null && currentSearchRealtyType != null &&
					currentSearchRegion.equals(selectedXML.getRegion()) && currentSearchDealType.equals(selectedXML.getRealtyDealType()) &&
					currentSearchRealtyType.equals(selectedXML.getRealtyType())) {
				generatedSearchXML = selectedXML;
				
				setValuesToProperty();
				if(isTwoFragmentMode) {
					ParamsListFragment fr = getParamsListFragment();
					fr.invalidateParamsList();
				}
			} else {
				generatedSearchXML = selectedXML;
				if(isTwoFragmentMode) {
					paramsListCallback.startLoadingParams(false);
				}
			}
			
			// In single pane the cached properties are dropped and the params list is put back,
			// reusing the existing one if found. The deal tab is then selected silently to match
			// the selected XML.
			if (!isTwoFragmentMode) {
				properties = null;
				ParamsListFragment paramsFragment = getParamsListFragment();
				if (paramsFragment == null) {
					paramsFragment = new ParamsListFragment();
					paramsFragment.setCallback(paramsListCallback);
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.singleFragmentPlace, paramsFragment, "ADVANCED_SEARCH_PARAMS_LIST").commit();
				
				tabHost.setOnTabChangedListener(null);
				checkDealTypeTab();
				tabHost.setOnTabChangedListener(onTabsChangeListener);
			}
		}
	};
	
	@Override
	protected void onDealTypeChange(RealtyDealType selectedType) {
		String tabToCheck;
		// Id 1 is sale and id 2 is rent; any other id falls back to sale.
		switch (selectedType.getId()) {
		case 1:
			tabToCheck = SALE_TAB;
			break;
		case 2:
			tabToCheck = RENT_TAB;
			break;
		default:
			tabToCheck = SALE_TAB;
			break;
		}
		
		// The tab is switched only when it differs. checkTab mutes the listener, so this does not
		// loop back into onDealTypeTabCheck.
		if(!tabHost.getCurrentTabTag().equals(tabToCheck)) {
			checkTab(tabToCheck);
		}
		super.onDealTypeChange(selectedType);
	}
	
	@Override
	protected boolean onPropertyOpen(int paramIndex) {
		// This may be called before doOnCreate has assigned tabHost, in which case no property
		// opens.
		if (tabHost == null) {
			return false;
		}
		String tabTag = tabHost.getCurrentTabTag();
		// Opening a property from a query tab moves back to the deal tab of the current XML. If
		// the deal id is neither 1 nor 2, the tab stays as it is.
		if (!tabTag.equals(SALE_TAB) && !tabTag.equals(RENT_TAB)) {
			checkDealTypeTab();
		}
		return super.onPropertyOpen(paramIndex);
	};
	
	private TabHost.OnTabChangeListener onTabsChangeListener = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			if(tabId.equals(SALE_TAB)) {
				onDealTypeTabCheck(RealtyDealType.getSaleDealType(getApplicationContext()));
			} else if(tabId.equals(RENT_TAB)) {
				onDealTypeTabCheck(RealtyDealType.getRentDealType(getApplicationContext()));
			} else if(tabId.equals(SAVED_SEARCHES_TAB)) {
				// Zero means saved searches and one means last searches, the same numbering
				// QuiresFragment.getInstance receives elsewhere.
				openQueryFragment(0);
			} else if(tabId.equals(LAST_SEARCHES_TAB)) {
				openQueryFragment(1);
			}
		}
	};
	
	@Override
	protected void onPropertiesLoaded(SearchProperties properties) {
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		super.onPropertiesLoaded(properties);
		
		// The first row is auto-selected only when properties arrived, a deal tab is showing and
		// no row is already selected. This requires that a params list fragment exists.
		if(properties != null && isDealTypeTabChecked() && !getParamsListFragment().isAnyRowSelected()) {
			getParamsListFragment().setCurrentRow(0);
		}
	}
	
	@Override
	protected void sendResultXML() {
		Intent data = new Intent();
		// The caller must read the result with exactly this extra key, spelling included.
		data.putExtra("ru.dorvania.tablet.advanced_searhc_xml", generatedSearchXML);
		
		setResult(RESULT_OK, data);
		finish();
	}
	
	//----------методы для работы с запросами------------------
	private void initTabs() {
		// One factory serves all four tabs. Its empty zero-size views leave all visible content to
		// the fragments.
		TabHost.TabContentFactory factrory = new SearchTabFactory(getApplicationContext());
		tabHost.addTab(tabHost.newTabSpec(SALE_TAB).setIndicator(getDealTabView(R.string.main_saleType)).setContent(factrory));
		tabHost.addTab(tabHost.newTabSpec(RENT_TAB).setIndicator(getDealTabView(R.string.main_rentType)).setContent(factrory));
		
		// These are the starting counts on the badges; QueriesReceiver updates them afterwards.
		int savedCount = ClassfiedManager.getSavedQueies().getCount(),
			lastCount = ClassfiedManager.getLastSearches().getCount();
		savedSearchesTab = getSearchesTabView(R.string.map_menu_classified_savedsearched, savedCount);
		lastSearchesTab = getSearchesTabView(R.string.map_menu_classified_lastsearches, lastCount);
		tabHost.addTab(tabHost.newTabSpec(SAVED_SEARCHES_TAB).setIndicator(savedSearchesTab).setContent(factrory));
		tabHost.addTab(tabHost.newTabSpec(LAST_SEARCHES_TAB).setIndicator(lastSearchesTab).setContent(factrory));
	}
	
	private void openQueryFragment(int type) {
		QuiresFragment queryFragment = QuiresFragment.getInstance(false, type);
		queryFragment.setOnQueryClickListener(queryClickListener);
		
		// In two-pane the query list is opened as the second fragment beside the params list; in
		// single pane it replaces whatever is shown. The params row selection is then cleared and
		// the clear button hidden, because no parameter is being edited.
		if (isTwoFragmentMode) {
			openSecondFragment(queryFragment, "QUIRES_FRAGMENT");
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.singleFragmentPlace, queryFragment, "QUIRES_FRAGMENT").commit();	
		}
		
		ParamsListFragment paramListFragment = getParamsListFragment();
		if (paramListFragment != null) {
			paramListFragment.clearRowSelection();
		}
		
		clearButton.setVisibility(View.GONE);
	}
	
	public void openSavedQueries() {
		openQueries(0);
	}
	
	public void openLastQueries() {
		openQueries(1);
	}
	
	/**
	 * 0 selects saved searches and any other value last searches. Nothing happens if that tab is
	 * already current. Because checkTab mutes the listener, the fragment has to be opened
	 * explicitly here.
	 */
	private void openQueries(int queryType) {
		String s = queryType == 0 ? SAVED_SEARCHES_TAB : LAST_SEARCHES_TAB;
		if (!tabHost.getCurrentTabTag().equals(s)) {
			checkTab(s);
			openQueryFragment(queryType);
		}
	}
	
	private View getDealTabView(int titleResID) {
		TextView dealTypeTab = (TextView)LayoutInflater.from(getApplicationContext()).inflate(R.layout.advan_search_tab_without_drawable, null);
		dealTypeTab.setText(titleResID);
		return dealTypeTab;
	}
	
	private QueryTab getSearchesTabView(int titleResID, int count) {
		// Title and count are set again after the constructor, which already received them.
		QueryTab queryTab = new QueryTab(getApplicationContext(), titleResID, count);
		queryTab.setTitle(titleResID);
		queryTab.setCount(count);
		return queryTab;
	}
	
	/**
	 * On first creation, when the manager holds no fragments, the fragments are simply added. When
	 * the activity is recreated, the surviving fragments are removed and re-added, so they get the
	 * callbacks, which are fields of this activity instance. executePendingTransactions makes each
	 * removal finish before a fragment with the same tag is added again. ftr gathers the final
	 * adds and is committed once, at the end.
	 */
	private void initFragments(String checkedTabID) {
		if(checkedTabID == null) {
			checkedTabID =  SALE_TAB;
		}
		boolean isDealTypeTabChecked = checkedTabID.equals(SALE_TAB) || checkedTabID.equals(RENT_TAB);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ftr = fm.beginTransaction();
		
		// On a fresh start, two-pane always gets the params list plus either a query list or the
		// region fragment, while single pane gets just one of them.
		if(fm.getFragments() == null || fm.getFragments().isEmpty()) {
			ParamsListFragment list = new ParamsListFragment();
			list.setCallback(paramsListCallback);
			
			if(isTwoFragmentMode) {
				ftr.add(R.id.twoFragmentsPlace, list, "ADVANCED_SEARCH_PARAMS_LIST");
				
				if(!isDealTypeTabChecked) {
					int queryType = checkedTabID.equals(SAVED_SEARCHES_TAB) ? 0 : 1;
					QuiresFragment queriesFragment = QuiresFragment.getInstance(false, queryType); 
					queriesFragment.setOnQueryClickListener(queryClickListener);
					ftr.add(R.id.twoFragmentsPlace, queriesFragment, "QUIRES_FRAGMENT");
				} else {
					AskQuestionRegionFragment regionFragment = AskQuestionRegionFragment.getInstance(1, false, !isTwoFragmentMode);
					regionFragment.setCallback(regionCallback);
					ftr.add(R.id.twoFragmentsPlace, regionFragment, "REGION_FRAGMENT");
				}
			} else {
				if(isDealTypeTabChecked) {
					ftr.add(R.id.singleFragmentPlace, list, "ADVANCED_SEARCH_PARAMS_LIST");
				} else {
					QuiresFragment queriesFragment = QuiresFragment.getInstance(false, checkedTabID.equals(SAVED_SEARCHES_TAB) ? 0 : 1);
					queriesFragment.setOnQueryClickListener(queryClickListener);
					ftr.add(R.id.singleFragmentPlace, queriesFragment, "QUIRES_FRAGMENT");
				}
			}
		} else {
			// The params list is re-added first and run at once. In two-pane, if addSecondFragment
			// reports that nothing was added beside it, the list is told to open a property
			// itself.
			if(isDealTypeTabChecked) {
				ParamsListFragment listFragment = getParamsListFragment();
				fm.beginTransaction().remove(listFragment).commit();
				fm.executePendingTransactions();
				
				listFragment.setCallback(paramsListCallback);
				
				if(isTwoFragmentMode) {
					fm.beginTransaction().add(R.id.twoFragmentsPlace, listFragment, "ADVANCED_SEARCH_PARAMS_LIST").commit();
					fm.executePendingTransactions();
					
					boolean secondFragmentAdded = addSecondFragment(fm, ftr, false);
					listFragment.setNeedOpenProperty(!secondFragmentAdded);
				} else {
					ftr.add(R.id.singleFragmentPlace, listFragment, "ADVANCED_SEARCH_PARAMS_LIST");
					
					addSecondFragment(fm, ftr, true);
				}
			} else {
				// This path requires that a query fragment exists under "QUIRES_FRAGMENT".
				QuiresFragment queryFragment = (QuiresFragment) getChildFragment("QUIRES_FRAGMENT");
				fm.beginTransaction().remove(queryFragment).commit();
				fm.executePendingTransactions();
				
				queryFragment.setOnQueryClickListener(queryClickListener);
				
				ParamsListFragment paramsListFragment = getParamsListFragment();
				if(isTwoFragmentMode) {
					if(paramsListFragment != null) {
						fm.beginTransaction().remove(paramsListFragment).commit();
						fm.executePendingTransactions();
					} else {
						paramsListFragment = new ParamsListFragment();
					}
					paramsListFragment.setCallback(paramsListCallback);
					
					fm.beginTransaction().add(R.id.twoFragmentsPlace, paramsListFragment, "ADVANCED_SEARCH_PARAMS_LIST").commit();
					fm.executePendingTransactions();
					
					ftr.add(R.id.twoFragmentsPlace, queryFragment, "QUIRES_FRAGMENT");
				} else {
					// In single pane the query list takes the slot and any params list is removed
					// in the same transaction.
					ftr.replace(R.id.singleFragmentPlace, queryFragment, "QUIRES_FRAGMENT");
					if(paramsListFragment != null) {
						ftr.remove(paramsListFragment);
					}
				}
			}
		}
		
		ftr.commit();
	}
	
	private void checkDealTypeTab() {
		// The tab is chosen from the XML's deal id, 1 for sale and 2 for rent. A null type or any
		// other id leaves the tab unchanged.
		RealtyDealType dealType = generatedSearchXML.getRealtyDealType();
		if(dealType != null) {
			if(dealType.getId() == 1) {
				checkTab(SALE_TAB);
			} else if(dealType.getId() == 2) {
				checkTab(RENT_TAB);
			}
		}
	}
	
	private void checkTab(String tabTag) {
		// The clear button is shown only on deal tabs.
		if(tabTag.equals(SALE_TAB) || tabTag.equals(RENT_TAB)) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
		
		// The listener is detached during the switch, so programmatic selections never run
		// onTabChanged, and it is attached again afterwards.
		tabHost.setOnTabChangedListener(null);
		tabHost.setCurrentTabByTag(tabTag);
		tabHost.setOnTabChangedListener(onTabsChangeListener);
	}
	
	private void onDealTypeTabCheck(RealtyDealType dealType) {
		// The returned flag says whether loading of params began. In two-pane, coming from a query
		// list with no load started opens the first param; otherwise the row selection is cleared.
		// Single pane only adds a params list if none exists.
		boolean isLoadingStarted = doItOnEveryDealTypeChange(dealType, true);
		
		if(isTwoFragmentMode) {
			if(getChildFragment("QUIRES_FRAGMENT") != null && !isLoadingStarted) {
				paramsListCallback.openParam(0);
			} else {
				// This assumes a params list fragment is present in two-pane.
				getParamsListFragment().clearRowSelection();
			}
		} else if(!isTwoFragmentMode && getParamsListFragment() == null) {
			ParamsListFragment list = new ParamsListFragment();
			list.setCallback(paramsListCallback);
			getSupportFragmentManager().beginTransaction().replace(R.id.singleFragmentPlace, list, "ADVANCED_SEARCH_PARAMS_LIST").commit();
		}
		
		clearButton.setVisibility(View.VISIBLE);
	}
	
	private boolean isDealTypeTabChecked() {
		String checkedTabTag = tabHost.getCurrentTabTag();
		return (checkedTabTag.equals(SALE_TAB) || checkedTabTag.equals(RENT_TAB));
	}
	
	private static class SearchTabFactory implements TabHost.TabContentFactory {

		private final Context context;
		
		public SearchTabFactory(Context context) {
			this.context = context;
		}
		
		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			// The zero size keeps the tab content from taking any space.
			v.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			return v;
		}
	}
	
	private class QueriesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null) {
				return;
			}
			
			if(action.equals("ru.irealtor.tablet.action_last_queries")  || action.equals("ru.irealtor.tablet.action_saved_queries")) {
				Map<Long, String> query = null;
				// Counts are updated only once initTabs has created both tab views.
				if(lastSearchesTab != null && savedSearchesTab != null) {
					// ids and names are parallel arrays, so names must be at least as long as ids.
					// Without "QUERIES_ID" the count becomes 0.
					if(intent.hasExtra("QUERIES_ID")) {
						long[] ids = intent.getLongArrayExtra("QUERIES_ID");
						String[] names = intent.getStringArrayExtra("QUERIES_NAME");
						query = new LinkedHashMap<Long, String>();
						
						for(int index = 0; index < ids.length; index++) {
							query.put(ids[index], names[index]);
						}
					}
					
					QueryTab tab;
					if(action.equals("ru.irealtor.tablet.action_last_queries")) {
						tab = lastSearchesTab;
					} else {
						tab = savedSearchesTab;
					}
					// The count is the number of distinct ids, because the map drops duplicate
					// keys. For example, ids {5, 7, 5} give 2.
					tab.setCount(query != null ? query.size() : 0);
				}
				
				QuiresFragment queryFragment = (QuiresFragment) getChildFragment("QUIRES_FRAGMENT");
				// The list reloads only when the fragment shown has the same kind as the
				// broadcast: the last-queries action with type 1, or the saved-queries action with
				// type 0.
				if(queryFragment != null && (action.equals("ru.irealtor.tablet.action_last_queries") && queryFragment.getType() == 1 || 
						action.equals("ru.irealtor.tablet.action_saved_queries") && queryFragment.getType() == 0)) {
					queryFragment.startLoading();
				}
			} else if(action.equals("ru.irealtor.tablet.action_remove_query_favourite")) {
				
			} else if(action.equals("ru.irealtor.tablet.action_remove_query_last")) {
				
			}
		}
	}
}
