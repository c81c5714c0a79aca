/*
 * Declares the screen switching, data loading, dialog and shared-object access that a host object
 * offers to its callers. Int state codes name each screen. String constants are the Bundle keys
 * used when the map, table, advanced search and magazine screens are opened. The methods switch
 * screens, start loads of searches, favourites, history and server results, show login, logout,
 * account, about and rules dialogs, and expose the ClassfiedManager and MobileAppTracker.
 */
package ru.dorvania.irealtor.tablet.main;

import android.os.Bundle;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public interface FragmentStateChanger {

	/**
	 * Screen state codes run from 0 to 7, one per screen, and every value is distinct. A new state
	 * needs an unused number.
	 */
	public static final int STATE_MAP = 0;
	public static final int STATE_MAIN_PAGE = 1;
	public static final int STATE_MAP_TABLE = 2;
	public static final int STATE_MAGAZINE = 3;
	public static final int STATE_ADVICE = 4;
	public static final int STATE_ADVANCED_SEARCH = 5;
	public static final int STATE_ADVANCED_PUBLISH = 6;
	public static final int STATE_MESSAGES = 7;
	/**
	 * Bundle keys for opening the map: which list opens first, the data type, the map type, an
	 * OutputXML query, and the realty and deal types.
	 */
	public static final String MAP_BUNDLE_LIST_TO_OPEN_FIRST = "MAP_LIST_TO_OPEN_FIRST";
	public static final String MAP_BUNDLE_DATA_TYPE_TO_OPEN = "MAP_DATA_TYPE_TO_OPEN";
	public static final String MAP_BUNDLE_TYPE = "MAP_TYPE";
	public static final String MAP_BUNDLE_OUTPUT_XML = "MAP_OUTPUT_XML";
	public static final String MAP_BUNDLE_REALTY_TYPE = "MAP_REALTY_TYPE";
	public static final String MAP_BUNDLE_REALTY_DEAL_TYPE = "MAP_REALTY_DEAL_TYPE";

	/**
	 * Bundle keys for the table screen's first and second tabs and for the advanced search and
	 * magazine screen types.
	 */
	public static final String TABLE_BUNDLE_TAB_TO_OPEN_FIRST = "TABLE_TAB_TO_OPEN_FIRST";
	public static final String TABLE_BUNDLE_SECOND_TAB_TYPE = "TABLE_SECOND_TAB_TYPE";
	public static final String ADVANCES_SEARCH_BUNDLE_TYPE = "ADVANCED_SEARCH_TYPE";
	public static final String MAGAZINE_BUNDLE_TYPE = "MAGAZINE_TYPE";

	public boolean isUserLoggedIn();

	public void openMainPage();

	public void openSavedSearches();

	public void openLastSearches();

	public void openLeftMenuSlider();

	public void openAdvice();

	public void openAdvancedSearch();

	public void openAdvancedPublish();

	/**
	 * Overloaded openMap: one form selects by realty and deal type, the other passes an OutputXML
	 * query plus a boolean for the list.
	 */
	public void openMap(ClassfiedDataType dataType, RealtyType realtyType,
			RealtyDealType realtyDealType);

	public void openMap(ClassfiedDataType dataType, OutputXML xml,
			boolean isOpenList);

	/**
	 * Two openTable forms: this one takes a position to open and a second-tab value, matching the
	 * table Bundle keys above.
	 */
	public void openTable(int positionToOpen, int secondTab);

	public void openTable();

	public void openMapAndCloseTable(int positionToOpen, int secondTab);

	public void openMapAndShowSearch();

	public void openMapAndShowHistory();

	public void openMapAndShowFavorites();

	public void openMapAndShowMyClassfieds();

	public void openMapAndShowSubscriptions(OutputXML outputXML,
			String subscriptionId);

	public void startLastSearchesLoading();

	public void startSavedQueriesLoading();

	public void startFavouriteLoading(ClassfiedSort sort);

	public void startHistoryLoading(ClassfiedSort sort);

	/**
	 * Two server-load forms: one pages by offset, the other carries a check id alongside the
	 * OutputXML query.
	 */
	public void startLoadingFromServer(int offset, OutputXML outputXML);

	public void startLoadingFromServer(OutputXML outputXML, String checkId);

	public void showLoginDialog();

	public void showLogOutDialog();

	public void showAccountInfoDialog();

	/**
	 * Login dialog overload that also takes a request code and a Bundle of data.
	 */
	public void showLoginDialog(int requestCode, Bundle data);

	public void synchronizeFavourites();

	public ClassfiedManager getClassfiedManager();

	public void showAboutDialog();

	public void setActionBarVisibility(boolean visible, boolean needToAnimate,
			int duration);

	public void invalidateLeftMenu();

	public void showRulesDialog();

	public MobileAppTracker getMobileAppTracker();

	public void openMessages();

	public void openMagazine(String url);
}
