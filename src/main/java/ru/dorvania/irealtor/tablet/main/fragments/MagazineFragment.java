/*
 * Shows magazine items of one type as a list pane, when the layout has one, next to a main pane
 * that displays the opened item or its author. Pages of items come through the LoaderManager under
 * two ids: one reloads from page 0 and replaces everything, the other fetches the next page and
 * merges it in. The index currentOpenedMagazine is shared by the list pane, the main pane and the
 * previous/next menu buttons, and each load result or navigation step updates all three. Items,
 * type, index and the tracking flag are kept in the saved instance state so a recreated fragment
 * restores without reloading.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.accounts.Account;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.MagazineItemsLoader;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.MagazineListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.MagazineMainFragment;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.RealtorFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * Implements the content-fragment callbacks but reacts only to its own magazine loads.
 */
public class MagazineFragment extends BaseContentFragment {

	/**
	 * These keys serve the fragment arguments, the saved state and, for the type, the loader
	 * arguments too.
	 */
	private static final String BUNDLE_MAGAZINE_TYPE = "MAGAZINE_TYPE";
	private static final String BUNDLE_MAGAZINE_ITEMS = "MAGAZINE_ITEMS";
	private static final String BUNDLE_OPENED_MAGAZINE = "OPENED_MAGAZINE";
	private static final String BUNDLE_IS_FIRST_MAGAZINE_TRACKED = "IS_FIRST_MAGAZINE_TRACKED";

	private MagazineItems magazineItems;
	/**
	 * Stays null unless arguments or saved state supply it, and getTitle calls equals on it, so a
	 * type must be provided.
	 */
	private String currentMagazineType = null;
	private int currentOpenedMagazine = 0;
	/**
	 * Saved with the state so the first opened item is tracked only once, even across recreation.
	 */
	private boolean isFirstMagazineTracked = false;

	private ProgressBar mainFragmentRefreshBar;

	private MagazineListFragment list;
	private MagazineMainFragment main;

	/**
	 * Assigned only in portrait in onPrepareOptionsMenu; otherwise they keep earlier values or
	 * stay null.
	 */
	private MenuItem previous;
	private MenuItem next;

	public static MagazineFragment getInstance(Bundle args) {
		MagazineFragment f = new MagazineFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			currentMagazineType = getArguments().getString(BUNDLE_MAGAZINE_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflaterView, ViewGroup x, Bundle savedState) {
		// Inflates with the application context and no parent, so the passed inflater and
		// container are unused.
		LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
		View rootView = inflater.inflate(R.layout.fragment_journal, null);

		mainFragmentRefreshBar = (ProgressBar) rootView.findViewById(R.id.mainRefreshing);

		// Saved state takes precedence over the type read from the arguments in onCreate.
		if (savedState != null) {
			currentMagazineType = savedState.getString(BUNDLE_MAGAZINE_TYPE);
			magazineItems = savedState.getParcelable(BUNDLE_MAGAZINE_ITEMS);
			currentOpenedMagazine = savedState.getInt(BUNDLE_OPENED_MAGAZINE, 0);
			isFirstMagazineTracked = savedState.getBoolean(BUNDLE_IS_FIRST_MAGAZINE_TRACKED, false);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view is needed to tell whether this layout has a place for the list pane.
		initFragments(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		setCustomActionBarOnlyTitle(getTitle());
	}

	@Override
	public void onStart() {
		super.onStart();

		// A refresh loader that still exists is still running, because every loader is destroyed
		// once its result arrives; initLoader reattaches the callback to it. Without one, an empty
		// fragment loads page 0, while a restored one rebuilds the list and reattaches any running
		// next-page load.
		Loader<BaseResponse<MagazineItems>> loaderFirstPage = getLoaderManager().getLoader(MagazineItemsLoader.ID_REFRESH_LIST);

		if (loaderFirstPage != null) {
			getLoaderManager().initLoader(MagazineItemsLoader.ID_REFRESH_LIST, null, magazineLoaderCallback);
		} else {
			if (magazineItems == null) {
				startLoadingAndRefresh();
			} else {
				if (list != null)
					list.updateListData(magazineItems);

				Loader<BaseResponse<MagazineItems>> loaderNextPage = getLoaderManager().getLoader(MagazineItemsLoader.ID_UPDATE_LIST);
				if (loaderNextPage != null) {
					if (list != null)
						list.setFooterVisibility(View.VISIBLE);

					getLoaderManager()
							.initLoader(MagazineItemsLoader.ID_UPDATE_LIST, null, magazineLoaderCallback);
				}

				// openMainFragment is false, so an attached main pane is reused rather than
				// replaced.
				openMagazine(currentOpenedMagazine, true, false);

				if (!isFirstMagazineTracked) {
					StatisticMethods.trackGoToArticle(fragmentStateChanger.getMobileAppTracker(), magazineItems.getItem(currentOpenedMagazine));
					isFirstMagazineTracked = true;
				}
			}
		}

		// Timed view is closed in onStop, so each start/stop pair measures one visible period.
		StatisticMethods.trackViewJournalTimed(getResources().getString(getTitle()));
	}

	@Override
	public void onStop() {
		super.onStop();
		StatisticMethods.endViewJournalTimed();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_magazine_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			previous = menu.findItem(R.id.previous);
			next = menu.findItem(R.id.next);
		}

		MenuItem increaseFont = menu.findItem(R.id.increaseFont);
		MenuItem decreaseFont = menu.findItem(R.id.decreaseFont);

		// Size is in sp with 14 as default; 14 and 22 are the bounds at which decrease and
		// increase are disabled.
		int currentFont = RealtorConstants.getSettingsPreferences(getActivity().getApplicationContext()).getInt(
				"magazineFontSizeSP", 14);

		decreaseFont.setEnabled(currentFont != 14);
		increaseFont.setEnabled(currentFont != 22);

		prepareMoveButtons();
	}

	private void prepareMoveButtons() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (previous != null && next != null) {
				// Removes any spinner left by setMenuItemLoadingState before the states are
				// recomputed.
				next.setActionView(null);

				if (magazineItems == null) {
					previous.setEnabled(false);
					next.setEnabled(false);
				} else {
					boolean enablePrev = (currentOpenedMagazine != 0);
					// getTotalItems counts all items, getItems only those loaded. With 25 total
					// and 10 loaded at index 9, next is enabled because 9 != 24; the inner block
					// then sees index 9 as the last loaded one and either enables next for a page
					// load or shows a spinner while one runs.
					boolean enableNext = (currentOpenedMagazine != (magazineItems.getTotalItems() - 1));

					previous.setEnabled(enablePrev);
					next.setEnabled(enableNext);

					if (currentOpenedMagazine > 0) {
						if (currentOpenedMagazine == (magazineItems.getItems().size() - 1)) {

							Loader<BaseResponse<MagazineItems>> loaderNextPage = getLoaderManager().getLoader(MagazineItemsLoader.ID_UPDATE_LIST);

							if (loaderNextPage == null) {
								next.setEnabled(true);
							} else {
								setMenuItemLoadingState(next);
							}

						}
					}

				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.previous:
			openMagazine(currentOpenedMagazine - 1, false, true);
			prepareMoveButtons();
			break;
		case R.id.next:
			// Past the last loaded item a next page is requested instead; with 10 loaded at index
			// 9, 10 <= 9 fails and the load starts.
			if ((currentOpenedMagazine + 1) <= (magazineItems.getItems().size() - 1)) {
				openMagazine(currentOpenedMagazine + 1, false, true);
				prepareMoveButtons();
			} else {
				setMenuItemLoadingState(next);

				startLoadingNextPage();
			}

			break;
		case R.id.decreaseFont:
			changeFont(false);
			break;
		case R.id.increaseFont:
			changeFont(true);
			break;
		case R.id.refresh:
			startLoadingAndRefresh();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	private void changeFont(boolean increase) {
		if (main != null) {
			main.changeFontSize(increase);

			ActionBarActivity activity = ((ActionBarActivity) getActivity());
			// Rebuilding the menu reruns onPrepareOptionsMenu, which re-checks the font bounds
			// against the new size.
			activity.supportInvalidateOptionsMenu();
		}
	}

	private void setMenuItemLoadingState(final MenuItem item) {
		// The progress view replaces the icon; prepareMoveButtons clears it on the next update.
		item.setActionView(R.layout.actionbar_progress);
		item.setEnabled(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_MAGAZINE_ITEMS, magazineItems);
		outState.putString(BUNDLE_MAGAZINE_TYPE, currentMagazineType);
		outState.putInt(BUNDLE_OPENED_MAGAZINE, currentOpenedMagazine);
		outState.putBoolean(BUNDLE_IS_FIRST_MAGAZINE_TRACKED, isFirstMagazineTracked);
	}

	/**
	 * An empty type means all sections; "news" gives map_menu_journal_news, and any unlisted type
	 * gives 0.
	 */
	private int getTitle() {
		return currentMagazineType.equals("") ? R.string.map_menu_journal_all : currentMagazineType
				.equals("blogs") ? R.string.map_menu_journal_blogs
				: currentMagazineType.equals("news") ? R.string.map_menu_journal_news
						: currentMagazineType.equals("article") ? R.string.map_menu_journal_article
								: currentMagazineType.equals("interview") ? R.string.map_menu_journal_interview
										: 0;
	}

	/**
	 * Only a full refresh puts both panes in a loading state; restartLoader drops any loader under
	 * the same id and starts anew.
	 */
	public void startMagazineLoading(int loaderID, String magazineType, int pageNumber) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_MAGAZINE_TYPE, magazineType);
		args.putInt("PAGE_NUMBER", pageNumber);

		if (loaderID == MagazineItemsLoader.ID_REFRESH_LIST) {
			if (list != null)
				list.setLoadingState();

			if (main != null)
				main.setLoadingState();
		}

		getLoaderManager().restartLoader(loaderID, args, magazineLoaderCallback);
	}

	/**
	 * Needs magazineItems to be loaded, since the next page number comes from its current page.
	 */
	public void startLoadingNextPage() {
		startMagazineLoading(MagazineItemsLoader.ID_UPDATE_LIST, currentMagazineType,
				magazineItems.getCurrentPage() + 1);
	}

	public void startLoadingAndRefresh() {
		magazineItems = null;
		// Dropping the next-page loader keeps a pending page from being merged into the fresh
		// list; buttons are disabled while items are null.
		getLoaderManager().destroyLoader(MagazineItemsLoader.ID_UPDATE_LIST);
		prepareMoveButtons();

		// Here main is null only while the author pane is shown (openAuthorFragment); it is
		// removed, if still present, so the panes are rebuilt for the fresh list.
		if (main == null) {
			mainFragmentRefreshBar.setVisibility(View.GONE);
			Fragment authorFragment = getChildFragmentManager().findFragmentByTag("REALTOR_FRAGMENT");
			if (authorFragment != null)
				getChildFragmentManager()
						.beginTransaction()
						.remove(authorFragment)
						.commit();
		}

		startMagazineLoading(MagazineItemsLoader.ID_REFRESH_LIST, currentMagazineType, 0);
	}

	/**
	 * One callback handles both loader ids, told apart by loader.getId().
	 */
	private LoaderManager.LoaderCallbacks<BaseResponse<MagazineItems>> magazineLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<MagazineItems>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<MagazineItems>> loader) {
		}

		@Override
		public void onLoadFinished(Loader<BaseResponse<MagazineItems>> loader,
				BaseResponse<MagazineItems> data) {
			// A null result changes nothing, but the loader is still destroyed below.
			if (data != null) {
				if (data.getException() == null) {
					if (loader.getId() == MagazineItemsLoader.ID_REFRESH_LIST) {
						magazineItems = data.getData();
						// A refresh always opens the first item in a new main pane.
						openMagazine(0, true, true);
						if (list != null)
							list.updateListData(magazineItems);
					} else if (loader.getId() == MagazineItemsLoader.ID_UPDATE_LIST) {
						// A next page is merged into the loaded items, or used alone if none are
						// loaded.
						if (magazineItems == null)
							magazineItems = data.getData();
						else
							magazineItems.update(data.getData());

						if (list != null)
							list.onListDataUpdate();
						else {
							// With no list pane the page was requested by the next button; a
							// spinner still on it means the user is waiting, so the first item of
							// the new page is opened.
							if (next.getActionView() != null)
								openMagazine(currentOpenedMagazine + 1, false, true);
						}
					}
				} else {
					// On a failed load items are cleared, so the list shows nothing and both move
					// buttons are disabled.
					magazineItems = null;
					if (list != null)
						list.updateListData(magazineItems);
				}
				prepareMoveButtons();
			}

			// Destroying each loader once it reports is what lets onStart treat an existing loader
			// as one still running.
			getLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<MagazineItems>> onCreateLoader(int id, Bundle args) {
			// Type and page come from the arguments built in startMagazineLoading.
			return new MagazineItemsLoader(getActivity().getApplicationContext(),
					args.getString(BUNDLE_MAGAZINE_TYPE), args.getInt("PAGE_NUMBER"));
		}
	};

	public MagazineItems getMagazineItems() {
		return magazineItems;
	}

	public int getCurrentOpenedMagazine() {
		return currentOpenedMagazine;
	}

	/**
	 * The main pane is replaced when forced or when it exists but is detached; otherwise an
	 * attached main pane shows the item in place. While the author pane is shown, main is null and
	 * an unforced call only moves the index and list selection.
	 */
	public void openMagazine(int position, boolean updateList, boolean openMainFragment) {
		currentOpenedMagazine = position;

		if (list != null)
			list.openItem(position, updateList);

		if ((main != null && !main.isAdded()) || openMainFragment) {
			openMainMagazineFragment();
		} else {
			if (main != null)
				main.openMagazine(magazineItems.getItem(position));
		}
	}

	public void openMainMagazineFragment() {
		// The JOURNAL_MAIN tag lets initFragments find this pane again after recreation.
		main = MagazineMainFragment.getInstance(magazineItems.getItem(currentOpenedMagazine));
		getChildFragmentManager().beginTransaction()
				.replace(R.id.journalMainPlace, main, "JOURNAL_MAIN").commit();
	}

	public void openAuthorFragment() {
		// A null main marks the author pane as shown; font changes do nothing until
		// openMainMagazineFragment restores the main pane.
		main = null;

		Realtor author = magazineItems.getItem(currentOpenedMagazine).getAuthor();
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.journalMainPlace, RealtorFragment.getInstance(author),
						"REALTOR_FRAGMENT").commit();
	}

	public String getCurrentMagazineType() {
		return currentMagazineType;
	}

	/**
	 * Child fragments survive recreation under their tags, so new ones are added only when
	 * missing, all in one transaction. A main pane is created only when neither the main nor the
	 * author pane exists.
	 */
	private void initFragments(View rootView) {
		FragmentTransaction childTr = getChildFragmentManager().beginTransaction();

		Fragment authorFragment = getChildFragmentManager().findFragmentByTag("REALTOR_FRAGMENT");

		main = (MagazineMainFragment) getChildFragmentManager().findFragmentByTag(
				"JOURNAL_MAIN");

		if (main == null && authorFragment == null) {
			main = new MagazineMainFragment();
			childTr.add(R.id.journalMainPlace, main, "JOURNAL_MAIN");
		}

		// The list pane exists only in layouts that have a place for it
		if (rootView.findViewById(R.id.journalListPlace) != null) {
			list = (MagazineListFragment) getChildFragmentManager().findFragmentByTag(
					"JOURNAL_LIST");

			if (list == null) {
				list = new MagazineListFragment();
				childTr.add(R.id.journalListPlace, list, "JOURNAL_LIST");
			}
		}

		childTr.commit();
	}

	/**
	 * This and the following callbacks of the base fragment are deliberately empty, since this
	 * screen has no history, favourites, search or login state to update.
	 */
	@Override
	public void onHistoryStartLoading() {
	}

	@Override
	public void onHistoryLoaded(Announcements historyList) {
	}

	@Override
	public void onFavouriteStartLoading() {
	}

	@Override
	public void onFavouriteLoaded(Announcements favourites) {
	}

	@Override
	public void onStartLoadFromServer(int requestType, OutputXML outPutXML) {
	}

	@Override
	public void onLoadedFromServer(BaseResponse<Announcements> result, int requestType) {
	}

	@Override
	public void onUserAccountRemove(Account removedUser) {
	}

	@Override
	public void onFavouriteChange(Announcement announcement) {
	}

	@Override
	public void onSavedQueriesLoaded(Map<Long, String> savedQueries) {
	}

	@Override
	public void onSavedQueriesStartLoading() {
	}

	@Override
	public void onLastSearchesLoaded(Map<Long, String> lastSearches) {
	}

	@Override
	public void onLastSearchesStartLoading() {
	}

	@Override
	public void onLoginFinished(UserData data, IrealtorException exception, int stage, Bundle userData) {
	}
}
