/*
 * Hosts the app's screens, swapping one fragment at a time into the content frame, and carries out
 * the navigation and loading requests that screens make through FragmentStateChanger. Each
 * instance owns a key into the shared ClassfiedManager. onCreate obtains the key before
 * super.onCreate, onResume and onPause move the instance's data into and out of the front, and
 * setNewData replaces that data when a new query opens. Classified loads run through the
 * LoaderManager with one callbacks object, which stores the results in the front data and passes
 * them on to the current screen. Favourites, history and the query lists arrive as local
 * broadcasts from UserDataService.
 */
package ru.dorvania.irealtor.tablet.main;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.BaseUser;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.Company;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.Subscription;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;
import ru.dorvania.irealtor.tablet.main.activity.AdvancedSearchActivity;
import ru.dorvania.irealtor.tablet.main.activity.BaseClassfiedPublishActivity;
import ru.dorvania.irealtor.tablet.main.activity.BaseSearchActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.main.activity.SubscriptionsActivity;
import ru.dorvania.irealtor.tablet.main.fragments.AdviceFragment;
import ru.dorvania.irealtor.tablet.main.fragments.BaseContentFragment;
import ru.dorvania.irealtor.tablet.main.fragments.ClassifiedMapFragment;
import ru.dorvania.irealtor.tablet.main.fragments.MagazineFragment;
import ru.dorvania.irealtor.tablet.main.fragments.MainPageFragment;
import ru.dorvania.irealtor.tablet.main.fragments.messages.MessagesFragment;
import ru.dorvania.irealtor.tablet.main.serviceloader.SyncProcess;
import ru.dorvania.irealtor.tablet.map.LeftMenuActivity;
import ru.dorvania.irealtor.tablet.map.dialog.AboutDialog;
import ru.dorvania.irealtor.tablet.map.dialog.AccountInformationDialog;
import ru.dorvania.irealtor.tablet.map.dialog.FeedbackDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LogOutDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.dialog.RulesDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.map.tablelist.BaseTableListFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * The hub: shows one screen (a BaseContentFragment) at a time in R.id.content_frame beside the
 * left menu, and does for its screens what FragmentStateChanger asks. Started from the splash it
 * shows the main page; started by openRealtorClassifieds or openCompanyClassifieds it is a second
 * instance that only shows those classifieds on the map, and Back returns to where it was opened.
 */
public class MainActivity extends LeftMenuActivity implements FragmentStateChanger {

	/**
	 * Bundle key that keeps activityCode across recreation, so the restored instance finds its own
	 * data again.
	 */
	private static final String STATE_ACTIVITY_CODE = "ACTIVITY_CODE";

	/**
	 * Request codes for the results handled in onActivityResult. That switch needs them distinct
	 * from BaseClassfiedPublishActivity.REQUEST_CODE.
	 */
	private static final int REQUEST_CODE_ADVANCED_SEARCH = 1;
	private static final int REQUEST_CODE_SUBSCRIPTIONS = 2;

	/**
	 * The key of this screen's data in ClassfiedManager. The instance started from the splash has
	 * 0, which AdvancedSearchActivity reads as the main data.
	 */
	private int activityCode;

	/**
	 * Opens the classifieds of a realtor on the map, in a new instance over the caller.
	 */
	public static void openRealtorClassifieds(Context context, RealtyDealType realtyDealType, Realtor realtor) {
		// The OutputXML built from the deal type and the realtor becomes the new instance's query.
		openUserClassifieds(context, new OutputXML(realtyDealType, realtor, context));
	}

	public static void openCompanyClassifieds(Context context, RealtyDealType realtyDealType, Company company) {
		openUserClassifieds(context, new OutputXML(realtyDealType, company, context));
	}

	private static void openUserClassifieds(Context context, OutputXML xml) {
		Intent intent = new Intent(context, MainActivity.class);
		// onCreate reads this extra when the intent lacks the splash action. The user type inside
		// it then chooses realtor or company data.
		intent.putExtra(MAP_BUNDLE_OUTPUT_XML, xml);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tells the three kinds of start apart: recreation, a fresh start from the splash, and a
		// user-classifieds instance opened with an OutputXML extra.
		boolean isFromSplash = SplashActivity.ACTION_FROM_SPLASH_SCREEN.equals(getIntent().getAction());
		ClassfiedManager mng = getClassfiedManager();
		// The data must be in front before super.onCreate, where restored screens already read it.
		if (savedInstanceState != null) {
			// The saved code goes back to the manager, and the code the manager returns is the one
			// this instance uses from now on.
			activityCode = mng.onCreate(savedInstanceState.getInt(STATE_ACTIVITY_CODE), false, false);
		} else if (isFromSplash) {
			// A start drops what earlier screens left, so the code is 0. The map's screens need a
			// query; this is the one AdvancedSearchActivity starts from.
			mng.removeAllCachedData();
			activityCode = mng.getNextActivityCode();
			mng.getLastClassfiedData().setOutputXML(new OutputXML(RealtyDealType.getSaleDealType(getApplicationContext()),
					RealtyType.getCityRealty(getApplicationContext()), getApplicationContext()));
		} else {
			OutputXML xml = getIntent().getParcelableExtra(MAP_BUNDLE_OUTPUT_XML);
			// The user in the query decides the data type: BaseUser.REALTOR gives realtor data,
			// and anything else gives company data. The extra must be present, because a null xml
			// throws NullPointerException here.
			activityCode = mng.createClassfiedData(xml.getUserToSearch().getType() == BaseUser.REALTOR
					? ClassfiedDataType.getRealtorType() : ClassfiedDataType.getCompanyType(), ClassfiedManager.UNDEFINED_ACTIVITY_CODE);
			mng.getLastClassfiedData().setOutputXML(xml);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_host);
		initLeftMenu();
		leftMenu.setOnMenuClickListener(onMenuClickListener);

		IntentFilter filter = UserDataService.getAllIntentsFilter();
		filter.addAction(UserData.INTENT_REMOVE_IREALTOR_ACCOUNT_ACTION);
		// The receiver is registered for the activity's whole life and unregistered in onDestroy,
		// so broadcasts reach it even while another activity is in front.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(userDataReceiver, filter);

		if (savedInstanceState != null) {
			// Listeners of the instance before recreation are gone with it.
			LoginDialog loginDialog = (LoginDialog) getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG);
			if (loginDialog != null) {
				loginDialog.setOnLoginListener(onLoginListener);
			}
			// Reattaches these callbacks to each loader that survived recreation, for every id
			// from LOADER_ID_ALL to LOADER_ID_LIST. initLoader keeps an existing loader and any
			// result it already holds.
			for (int id = ClassfieldLoader.LOADER_ID_ALL; id <= ClassfieldLoader.LOADER_ID_LIST; id++) {
				if (getSupportLoaderManager().getLoader(id) != null) {
					getSupportLoaderManager().initLoader(id, null, classfiedsLoaderCallbacks);
				}
			}
			// sync is called again, so a favourites sync that is still running reports to this
			// instance's syncListener.
			if (ClassfiedManager.getFavourites(getApplicationContext()).isSynProcessRunning()) {
				synchronizeFavourites();
			}
		} else if (isFromSplash) {
			// The menu counts and the main page's last searches wait for these.
			startFavouriteLoading(ClassfiedManager.getFavourites(getApplicationContext()).getSort());
			startHistoryLoading(ClassfiedManager.getHistory(getApplicationContext()).getSort());
			startLastSearchesLoading();
			startSavedQueriesLoading();
			openMainPage();
		} else {
			// A user-classifieds instance opens straight on the map, at list position 1 with the
			// search list as its second list.
			openMapAndCloseTable(1, 1);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVITY_CODE, activityCode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings this instance's data back to the front of the shared manager, which another
		// instance may have taken.
		getClassfiedManager().onResume(activityCode);
	}

	/**
	 * While another screen is in front this one's data waits under its code. A finishing instance
	 * gives the front back to the data stored before it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing()) {
			activityCode = getClassfiedManager().onLeaveActivity(activityCode);
		} else {
			getClassfiedManager().onPause(activityCode);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(userDataReceiver);
	}

	/**
	 * Back from another screen of the hub returns to the main page.
	 */
	@Override
	public void onBackPressed() {
		// Only the hub started from the splash redirects; a user-classifieds instance always
		// finishes on Back. Example: on the magazine screen Back opens the main page, and a second
		// Back on the main page leaves through super.
		if (SplashActivity.ACTION_FROM_SPLASH_SCREEN.equals(getIntent().getAction()) && !(getCurrentFragment() instanceof MainPageFragment)) {
			openMainPage();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * super hands the results of the screens' own requests to them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first for every code, so requests that the screens started get their results
		// even when resultCode is not OK.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_ADVANCED_SEARCH:
			// The search screen returns its query under INTENT_DATA_SEARCH_XML. That query
			// replaces the front data as a search and opens on the map.
			openMap(ClassfiedDataType.getSearhcType(), (OutputXML) data.getParcelableExtra(BaseSearchActivity.INTENT_DATA_SEARCH_XML), false);
			break;
		case BaseClassfiedPublishActivity.REQUEST_CODE:
			// The menu counts the user's classifieds.
			startService(UserDataService.updateUserData(getApplicationContext()));
			break;
		case REQUEST_CODE_SUBSCRIPTIONS:
			// SubscriptionsActivity returns the chosen subscription under the extra SUBSCRIPTION.
			// Its generated XML and its id start the subscription load.
			Subscription subscription = data.getParcelableExtra("SUBSCRIPTION");
			openMapAndShowSubscriptions(subscription.generateXML(getApplicationContext(), null), subscription.getId());
			break;
		}
	}

	/**
	 * Returns null while the screen shown is not a BaseContentFragment.
	 */
	private BaseContentFragment getCurrentFragment() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return current instanceof BaseContentFragment ? (BaseContentFragment) current : null;
	}

	private ClassifiedMapFragment getMapFragment() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Null while any other screen is shown. showSecondList and openMapAndShowFavorites use
		// this to choose between updating the map and opening it.
		return current instanceof ClassifiedMapFragment ? (ClassifiedMapFragment) current : null;
	}

	/**
	 * Shows the screen of a STATE_ code, or starts its activity. The transaction runs at once, so
	 * what the caller does next reaches the new screen.
	 */
	private void openState(int state, Bundle args) {
		// Stays null for the two states that start an activity, so no transaction runs for them.
		Fragment screen = null;
		switch (state) {
		case STATE_MAP:
			screen = ClassifiedMapFragment.getInstance(args);
			break;
		case STATE_MAIN_PAGE:
			screen = new MainPageFragment();
			break;
		case STATE_MAP_TABLE:
			screen = BaseTableListFragment.getInstance(args);
			break;
		case STATE_MAGAZINE:
			screen = MagazineFragment.getInstance(args);
			break;
		case STATE_ADVICE:
			screen = new AdviceFragment();
			break;
		case STATE_ADVANCED_SEARCH:
			// args must hold ADVANCES_SEARCH_BUNDLE_TYPE, which is why this state is reached
			// through openAdvancedSearch(int). A null args throws here.
			startActivityForResult(BaseSearchActivity.openAdvancedSearchWithType(getApplicationContext(), args.getInt(ADVANCES_SEARCH_BUNDLE_TYPE)), REQUEST_CODE_ADVANCED_SEARCH);
			break;
		case STATE_ADVANCED_PUBLISH:
			BaseClassfiedPublishActivity.startActivityForResult(this);
			break;
		case STATE_MESSAGES:
			screen = new MessagesFragment();
			break;
		}
		if (screen != null) {
			// replace drops the previous screen without a back stack entry, so Back goes to
			// onBackPressed and never pops screens.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	private void openAdvancedSearch(int type) {
		Bundle args = new Bundle();
		args.putInt(ADVANCES_SEARCH_BUNDLE_TYPE, type);
		openState(STATE_ADVANCED_SEARCH, args);
	}

	/**
	 * Puts new data of the type with the query in front under this screen's code. createClassfiedData
	 * takes back data still stored under the code (a result arrives before onResume), so its old
	 * results are cleared.
	 */
	private void setNewData(ClassfiedDataType dataType, OutputXML xml) {
		ClassfiedManager mng = getClassfiedManager();
		mng.createClassfiedData(dataType, activityCode);
		mng.getLastClassfiedData().clearAnnouncements();
		mng.getLastClassfiedData().setOutputXML(xml);
	}

	/**
	 * The data of the user's own classifieds or of a subscription gives way to the search saved
	 * before them.
	 */
	private void restoreSearchData() {
		if (!getClassfiedManager().getLastClassfiedData().getType().isSimpleSearch()) {
			getClassfiedManager().restoreSearchData(ClassfiedDataType.getSearhcType());
		}
	}

	/**
	 * Keeps the search for openMapAndShowSearch to return to, before other data takes the front.
	 */
	private void saveSearchData() {
		restoreSearchData();
		getClassfiedManager().saveSearchData(false);
	}

	/**
	 * listDataType is the map's second list: 1 search, 2 history, 3 my classifieds, 4 subscriptions.
	 */
	private void showSecondList(int listDataType) {
		// When the map is shown, it is told the data type changed and switches its second list in
		// place. Otherwise a new map opens at list position 1 with that second list.
		ClassifiedMapFragment map = getMapFragment();
		if (map != null) {
			map.onMapDataTypeChange();
			map.showAnotherSecondList(listDataType);
		} else {
			openMapAndCloseTable(1, listDataType);
		}
	}

	@Override
	public boolean isUserLoggedIn() {
		// Logged in means that UserData has an instance for the application context.
		return UserData.getInstance(getApplicationContext()) != null;
	}

	@Override
	public void openMainPage() {
		openState(STATE_MAIN_PAGE, null);
	}

	@Override
	public void openSavedSearches() {
		openAdvancedSearch(AdvancedSearchActivity.TYPE_SAVED_QUERIES);
	}

	@Override
	public void openLastSearches() {
		openAdvancedSearch(AdvancedSearchActivity.TYPE_LAST_QUERIES);
	}

	@Override
	public void openLeftMenuSlider() {
		leftMenu.openMenu();
	}

	@Override
	public void openAdvice() {
		openState(STATE_ADVICE, null);
	}

	@Override
	public void openAdvancedSearch() {
		openAdvancedSearch(AdvancedSearchActivity.TYPE_SEARCH);
	}

	@Override
	public void openAdvancedPublish() {
		openState(STATE_ADVANCED_PUBLISH, null);
	}

	@Override
	public void openMap(ClassfiedDataType dataType, RealtyType realtyType, RealtyDealType realtyDealType) {
		// Builds the query from the deal type and the realty type, and shows it on the map rather
		// than in the table.
		openMap(dataType, new OutputXML(realtyDealType, realtyType, getApplicationContext()), false);
	}

	/**
	 * The screens load the query themselves; isOpenList shows it in the table instead of the map.
	 */
	@Override
	public void openMap(ClassfiedDataType dataType, OutputXML xml, boolean isOpenList) {
		// setNewData runs before the screen opens, so the new screen finds the new query already
		// in front.
		setNewData(dataType, xml);
		if (isOpenList) {
			openTable(1, 1);
		} else {
			openMapAndCloseTable(1, 1);
		}
	}

	@Override
	public void openTable(int positionToOpen, int secondTab) {
		// The table opens with this first list position and this second list type.
		Bundle args = new Bundle();
		args.putInt(TABLE_BUNDLE_TAB_TO_OPEN_FIRST, positionToOpen);
		args.putInt(TABLE_BUNDLE_SECOND_TAB_TYPE, secondTab);
		openState(STATE_MAP_TABLE, args);
	}

	/**
	 * Opens the table on the map's open list, which the map keeps in its arguments.
	 */
	@Override
	public void openTable() {
		// getMapFragment is null when the map is not shown, so this overload needs the map on
		// screen. Keys that are missing default to 1.
		Bundle mapArgs = getMapFragment().getArguments();
		openTable(mapArgs.getInt(MAP_BUNDLE_LIST_TO_OPEN_FIRST, 1), mapArgs.getInt(MAP_BUNDLE_DATA_TYPE_TO_OPEN, 1));
	}

	@Override
	public void openMapAndCloseTable(int positionToOpen, int secondTab) {
		Bundle args = new Bundle();
		args.putInt(MAP_BUNDLE_LIST_TO_OPEN_FIRST, positionToOpen);
		args.putInt(MAP_BUNDLE_DATA_TYPE_TO_OPEN, secondTab);
		openState(STATE_MAP, args);
	}

	@Override
	public void openMapAndShowSearch() {
		restoreSearchData();
		showSecondList(1);
	}

	@Override
	public void openMapAndShowHistory() {
		restoreSearchData();
		showSecondList(2);
		// History is reloaded with its stored sort every time it is shown.
		startHistoryLoading(ClassfiedManager.getHistory(getApplicationContext()).getSort());
	}

	/**
	 * The favourites are the map's first list, so the second one stays as it is.
	 */
	@Override
	public void openMapAndShowFavorites() {
		ClassifiedMapFragment map = getMapFragment();
		if (map != null) {
			map.showFavourites();
		} else {
			restoreSearchData();
			// Position 0 opens the favourites first, with the search list as the second list.
			openMapAndCloseTable(0, 1);
		}
	}

	@Override
	public void openMapAndShowMyClassfieds() {
		saveSearchData();
		setNewData(ClassfiedDataType.getMyClassfiedsType(), new OutputXML(UserData.getInstance(getApplicationContext()), ClassfiedSort.getSortNew(getApplicationContext())));
		showSecondList(3);
	}

	@Override
	public void openMapAndShowSubscriptions(OutputXML outputXML, String subscriptionId) {
		saveSearchData();
		setNewData(ClassfiedDataType.getMySubscriptionsType(), outputXML);
		showSecondList(4);
		// The subscription's classifieds are requested here by its id, with the sort taken from
		// its XML.
		startLoadingFromServer(outputXML, subscriptionId);
	}

	@Override
	public void startLastSearchesLoading() {
		// Each list is loaded by UserDataService, and its broadcasts come back through
		// userDataReceiver.
		startService(UserDataService.loadLastQueries(getApplicationContext()));
	}

	@Override
	public void startSavedQueriesLoading() {
		startService(UserDataService.loadSavedQueries(getApplicationContext()));
	}

	@Override
	public void startFavouriteLoading(ClassfiedSort sort) {
		startService(UserDataService.loadFavourites(getApplicationContext(), sort));
	}

	@Override
	public void startHistoryLoading(ClassfiedSort sort) {
		startService(UserDataService.loadHistory(getApplicationContext(), sort));
	}

	/**
	 * The callers pass the loader id: ClassfieldLoader.LOADER_ID_ALL (510) loads a query anew,
	 * LOADER_ID_LIST (511) its next page. A new search of the simple kind goes to the last searches.
	 */
	@Override
	public void startLoadingFromServer(int loaderId, OutputXML outputXML) {
		BaseContentFragment current = getCurrentFragment();
		if (current != null) {
			// The shown screen learns of the load before the loader restarts.
			current.onStartLoadFromServer(loaderId, outputXML);
		}
		if (loaderId == ClassfieldLoader.LOADER_ID_ALL && getClassfiedManager().getLastClassfiedData().getType().isSimpleSearch()) {
			startService(UserDataService.addQueryToSQL(getApplicationContext(), outputXML, UserDataService.LOCAL_QUERY_TYPE_LAST));
		}
		// restartLoader drops any load already running with this id, so a newer query always
		// replaces an older one.
		getSupportLoaderManager().restartLoader(loaderId, ClassfieldLoader.getArgs(outputXML), classfiedsLoaderCallbacks);
	}

	/**
	 * Loads the new classifieds of the subscription checkId, as a load anew.
	 */
	@Override
	public void startLoadingFromServer(OutputXML outputXML, String checkId) {
		BaseContentFragment current = getCurrentFragment();
		if (current != null) {
			current.onStartLoadFromServer(ClassfieldLoader.LOADER_ID_ALL, outputXML);
		}
		// The subscription arguments make onCreateLoader build a subscription loader. This load is
		// never added to the last searches.
		getSupportLoaderManager().restartLoader(ClassfieldLoader.LOADER_ID_ALL,
				ClassfieldLoader.getSubscriptionLoaderArgs(checkId, outputXML.getSort()), classfiedsLoaderCallbacks);
	}

	@Override
	public void showLoginDialog() {
		showLoginDialog(LoginDialog.ACTION_UNSPECIFIC, null);
	}

	@Override
	public void showLogOutDialog() {
		new LogOutDialog().show(getSupportFragmentManager(), LogOutDialog.TAG);
	}

	@Override
	public void showAccountInfoDialog() {
		new AccountInformationDialog().show(getSupportFragmentManager(), AccountInformationDialog.TAG);
	}

	@Override
	public void showLoginDialog(int requestCode, Bundle data) {
		LoginDialog loginDialog = LoginDialog.getInstance(requestCode, data);
		// onLoginListener passes the outcome, with this request code and data, to the screen that
		// is shown.
		loginDialog.setOnLoginListener(onLoginListener);
		loginDialog.show(getSupportFragmentManager(), LoginDialog.TAG);
	}

	@Override
	public void synchronizeFavourites() {
		// syncListener reports start, success and error to the screen that is shown.
		ClassfiedManager.getFavourites(getApplicationContext()).sync(syncListener);
	}

	@Override
	public ClassfiedManager getClassfiedManager() {
		// Fetched through getInstance with the application context on every call. Instances tell
		// their data apart by activityCode.
		return ClassfiedManager.getInstance(getApplicationContext());
	}

	@Override
	public void showAboutDialog() {
		new AboutDialog().show(getSupportFragmentManager(), AboutDialog.TAG);
	}

	/**
	 * The callers pass the drawer toggle's visibility and a DrawerLayout lock mode, not an
	 * animation.
	 */
	@Override
	public void setActionBarVisibility(boolean visible, boolean isDrawerToggleVisible, int drawerLockMode) {
		if (visible) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
		// The toggle and the lock mode apply even while the bar is hidden.
		leftMenuToggle.setDrawerIndicatorEnabled(isDrawerToggleVisible);
		leftMenu.setDrawerLockMode(drawerLockMode);
	}

	@Override
	public void invalidateLeftMenu() {
		leftMenu.invalidateMenu();
	}

	@Override
	public void showRulesDialog() {
		new RulesDialog().show(getSupportFragmentManager(), RulesDialog.TAG);
	}

	@Override
	public MobileAppTracker getMobileAppTracker() {
		return mobileAppTracker;
	}

	@Override
	public void openMessages() {
		openState(STATE_MESSAGES, null);
	}

	/**
	 * The callers pass a magazine type, one of the MagazineItems.TYPE_ values.
	 */
	@Override
	public void openMagazine(String magazineType) {
		Bundle args = new Bundle();
		args.putString(MAGAZINE_BUNDLE_TYPE, magazineType);
		openState(STATE_MAGAZINE, args);
	}

	/**
	 * The adapter's item id is the menu's ID_ constant.
	 */
	private AdapterView.OnItemClickListener onMenuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			leftMenu.closeMenu();
			// The long id is cast to int on both sides, which holds as long as the menu IDs fit in
			// an int.
			switch ((int) id) {
			case (int) MapMenuAdapter.ID_SEARCH:
				openMapAndShowSearch();
				break;
			case (int) MapMenuAdapter.ID_ADD_CLASSIFIED:
				openAdvancedPublish();
				break;
			case (int) MapMenuAdapter.ID_FAVOURITES:
				openMapAndShowFavorites();
				break;
			case (int) MapMenuAdapter.ID_HISTORY:
				openMapAndShowHistory();
				break;
			case (int) MapMenuAdapter.ID_SAVED_SEARCHES:
				openSavedSearches();
				break;
			case (int) MapMenuAdapter.ID_LAST_SEARCHES:
				openLastSearches();
				break;
			case (int) MapMenuAdapter.ID_JOURNAL_ALL:
				openMagazine(MagazineItems.TYPE_ALL);
				break;
			case (int) MapMenuAdapter.ID_JOURNAL_ARTICLE:
				openMagazine(MagazineItems.TYPE_ARTICLES);
				break;
			case (int) MapMenuAdapter.ID_JOURNAL_INTERVIEW:
				openMagazine(MagazineItems.TYPE_INTERVIEWS);
				break;
			case (int) MapMenuAdapter.ID_JOURNAL_NEWS:
				openMagazine(MagazineItems.TYPE_NEWS);
				break;
			case (int) MapMenuAdapter.ID_JOURNAL_BLOGS:
				openMagazine(MagazineItems.TYPE_BLOGS);
				break;
			case (int) MapMenuAdapter.ID_ADVICE_ALL:
				openAdvice();
				break;
			case (int) MapMenuAdapter.ID_CABINET_LOGIN:
				showLoginDialog();
				break;
			case (int) MapMenuAdapter.ID_CABINET_LOGOUT:
				showLogOutDialog();
				break;
			case (int) MapMenuAdapter.ID_CABINET_MY_CLASSIFIEDS:
				openMapAndShowMyClassfieds();
				break;
			case (int) MapMenuAdapter.ID_CABINET_MY_MESSAGES:
				openMessages();
				break;
			case (int) MapMenuAdapter.ID_CABINET_MY_INFORMATION:
				showAccountInfoDialog();
				break;
			case (int) MapMenuAdapter.ID_INFORMATION_ABOUT_APP:
				showAboutDialog();
				break;
			case (int) MapMenuAdapter.ID_INFORMATION_RULES:
				showRulesDialog();
				break;
			case (int) MapMenuAdapter.ID_INFORMATION_FEEDBACK:
				// Feedback has no FragmentStateChanger method, so its dialog is shown here
				// directly.
				new FeedbackDialog().show(getSupportFragmentManager(), FeedbackDialog.TAG);
				break;
			case (int) MapMenuAdapter.ID_CABINET_SUBSCRIPTIONS:
				// A subscription chosen there comes back to be shown on the map.
				startActivityForResult(new Intent(getApplicationContext(), SubscriptionsActivity.class), REQUEST_CODE_SUBSCRIPTIONS);
				break;
			}
		}
	};

	/**
	 * Hands UserDataService's results and the account removal to the screen shown; the menu reads
	 * its counts from them.
	 */
	private BroadcastReceiver userDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A query added to a list is read again; the loaded list comes back here.
			if (action.equals(UserDataService.ACTION_SAVED_QUERIES_ADDED)) {
				startSavedQueriesLoading();
			} else if (action.equals(UserDataService.ACTION_LAST_QUERIES_ADDED)) {
				startLastSearchesLoading();
			}
			invalidateLeftMenu();

			BaseContentFragment current = getCurrentFragment();
			// With no BaseContentFragment shown, nothing more is passed on.
			if (current == null) {
				return;
			}
			if (action.equals(UserDataService.ACTION_FAVOURITE_START)) {
				current.onFavouriteStartLoading();
			} else if (action.equals(UserDataService.ACTION_FAVOURITE)) {
				current.onFavouriteLoaded((Announcements) intent.getParcelableExtra(UserDataService.INTENT_EXTRA_CLASSFIEDS));
			} else if (action.equals(UserDataService.ACTION_HISTORY_START)) {
				current.onHistoryStartLoading();
			} else if (action.equals(UserDataService.ACTION_HISTORY)) {
				current.onHistoryLoaded((Announcements) intent.getParcelableExtra(UserDataService.INTENT_EXTRA_CLASSFIEDS));
			} else if (action.equals(UserDataService.ACTION_LAST_QUERIES_START)) {
				current.onLastSearchesStartLoading();
			} else if (action.equals(UserDataService.ACTION_LAST_QUERIES)) {
				// The last and saved queries are read from ClassfiedManager's lists, not from the
				// intent.
				current.onLastSearchesLoaded(ClassfiedManager.getLastSearches().get());
			} else if (action.equals(UserDataService.ACTION_SAVED_QUERIES_START)) {
				current.onSavedQueriesStartLoading();
			} else if (action.equals(UserDataService.ACTION_SAVED_QUERIES)) {
				current.onSavedQueriesLoaded(ClassfiedManager.getSavedQueies().get());
			} else if (action.equals(UserDataService.ACTION_ADD_CLASSFIED_TO_FAVOURITE)
					|| action.equals(UserDataService.ACTION_REMOVE_CLASSFIED_TO_FAVOURITE)) {
				current.onFavouriteChange((Announcement) intent.getParcelableExtra(UserDataService.INTENT_EXTRA_CLASSFIEDS));
			} else if (action.equals(UserData.INTENT_REMOVE_IREALTOR_ACCOUNT_ACTION)) {
				current.onUserAccountRemove((Account) intent.getParcelableExtra(UserData.INTENT_REMOVE_IREALTOR_ACCOUNT_DATA));
			}
		}
	};

	private LoginDialog.onLoginListener onLoginListener = new LoginDialog.onLoginListener() {
		@Override
		public void onLoginSuccess(UserData result, int actionType, Bundle data) {
			BaseContentFragment current = getCurrentFragment();
			if (current != null) {
				// Success passes the user with a null exception and failure passes the reverse, so
				// the screen checks which of the two is null.
				current.onLoginFinished(result, null, actionType, data);
			}
			// Only a success refreshes the menu.
			invalidateLeftMenu();
		}

		@Override
		public void onLoginFail(IrealtorException exception, int actionType, Bundle data) {
			BaseContentFragment current = getCurrentFragment();
			if (current != null) {
				current.onLoginFinished(null, exception, actionType, data);
			}
		}
	};

	private SyncProcess.SyncProcessListener syncListener = new SyncProcess.SyncProcessListener() {
		@Override
		public void onStartLoading() {
			BaseContentFragment current = getCurrentFragment();
			if (current != null) {
				current.onFavouriteStartLoading();
			}
		}

		@Override
		public void onSyncSuccess(Announcements classfieds) {
			BaseContentFragment current = getCurrentFragment();
			if (current != null) {
				current.onFavouriteLoaded(classfieds);
			}
			invalidateLeftMenu();
		}

		/**
		 * The local favourites are kept, so they are shown again.
		 */
		@Override
		public void onSyncError(Announcements classfieds, IrealtorException ex) {
			onSyncSuccess(classfieds);
			Toast.makeText(getApplicationContext(), Utils.getErrorMessage(ex, getApplicationContext()), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The results go to the data in front, a new query's in place of the old ones and a next page's
	 * after them, and then to the screen. The loader is destroyed so that it does not deliver its
	 * result again.
	 */
	private LoaderManager.LoaderCallbacks<BaseResponse<Announcements>> classfiedsLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseResponse<Announcements>>() {
		@Override
		public Loader<BaseResponse<Announcements>> onCreateLoader(int id, Bundle args) {
			// Subscription arguments carry an id string and a sort. Any other arguments must carry
			// the query under XML_DATA.
			if (args.containsKey(ClassfieldLoader.SUBSCRIPTION_DATA)) {
				return new ClassfieldLoader(getApplicationContext(), args.getString(ClassfieldLoader.SUBSCRIPTION_DATA),
						(ClassfiedSort) args.getParcelable(ClassfieldLoader.SUBSCRIPTION_SORT_DATA));
			}
			return new ClassfieldLoader(getApplicationContext(), (OutputXML) args.getParcelable(ClassfieldLoader.XML_DATA));
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<Announcements>> loader, BaseResponse<Announcements> result) {
			// A null result, or one with an exception, leaves the front data as it was, but the
			// result still goes to the screen.
			if (result != null && result.getException() == null) {
				if (loader.getId() == ClassfieldLoader.LOADER_ID_LIST) {
					getClassfiedManager().getLastClassfiedData().update(result.getData());
				} else {
					getClassfiedManager().getLastClassfiedData().setAnnouncements(result.getData());
				}
			}
			BaseContentFragment current = getCurrentFragment();
			if (current != null) {
				current.onLoadedFromServer(result, loader.getId());
			}
			getSupportLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public void onLoaderReset(Loader<BaseResponse<Announcements>> loader) {

		}
	};
}
