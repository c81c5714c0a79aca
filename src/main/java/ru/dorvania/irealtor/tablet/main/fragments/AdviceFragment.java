/*
 * Advice screen. It hosts a list child fragment (only when the layout has a list pane) and a
 * detail child fragment, and feeds both from AdvicesLoader pages of 25. Loader 0 replaces all
 * advices and opens either the advice being refreshed or the first one. Loader 1 appends the next
 * page and moves forward if the Next button was waiting for it. currentOpenedAdvice is the shared
 * cursor read by the Previous/Next menu items, the list callbacks and the detail callbacks. Both
 * it and the loaded advices survive recreation through saved state. Login, account removal and a
 * successfully asked question reload from page 0.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.accounts.Account;
import android.os.Bundle;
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

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Advice;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.AdvicesLoader;
import ru.dorvania.irealtor.tablet.main.FragmentStateChanger;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.main.fragments.advice.AdviceListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advice.AdviceMainFragment;
import ru.dorvania.irealtor.tablet.map.dialog.AnswerQuestionDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LoadingDialog;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.AskQuestionDialog;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class AdviceFragment extends BaseContentFragment {
	private static final String BUNDLE_CURRENT_OPENED_ADVICE = "CURRENT_OPENED_ADVICE";
	private static final String BUNDLE_ADVICES = "ADVICES";
	/**
	 * Null until loader 0 delivers, and null again while a reload runs; the null checks below
	 * treat this as nothing to show.
	 */
	private Advices advices;
	/**
	 * Index into advices of the advice in the detail pane; reset to 0 whenever advices is cleared.
	 */
	private int currentOpenedAdvice;
	/**
	 * Set in onCreateView from whether the layout contains journalListPlace; while it is false,
	 * list stays null.
	 */
	private boolean isTwoPaneMode = false;
	private MenuItem previousMenuButton;
	private MenuItem nextMenuItem;
	/**
	 * Not saved in state, so the go-to-advice statistic is sent once per fragment instance, for
	 * the first advice opened.
	 */
	private boolean isFistAdviceTracked = false;

	private AdviceMainFragment main;
	private AdviceListFragment list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			advices = savedInstanceState.getParcelable(BUNDLE_ADVICES);
			currentOpenedAdvice = savedInstanceState.getInt(BUNDLE_CURRENT_OPENED_ADVICE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_journal, null);
		View mainFragmentPlace = root.findViewById(R.id.journalMainPlace);
		mainFragmentPlace.setPadding(0, 0, 0, 0);
		isTwoPaneMode = root.findViewById(R.id.journalListPlace) != null;
		initFragments(root);
		// A loader still exists only until onLoadFinished destroys it, so getLoader finds only
		// pending loads. A pending full load is reattached first. With no advices, a fresh load of
		// page 0 starts. With advices restored from state, only a pending next-page load is
		// reattached.
		if (getLoaderManager().getLoader(0) != null) {
			getLoaderManager().initLoader(0, null, advicesLoaderCallback);
		} else if (advices == null) {
			startLoading(0, 0);
		} else if (getLoaderManager().getLoader(1) != null) {
			getLoaderManager().initLoader(1, null, advicesLoaderCallback);
		}
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are set only in answerQuestion, so an answer dialog that outlived a recreation
		// gets this fragment's listener again here.
		AnswerQuestionDialog answerDialog = (AnswerQuestionDialog) getFragmentManager().findFragmentByTag("ANSWER_QUESTION_DIALOG");
		if (answerDialog != null) {
			answerDialog.setDialogResponseListener(onDialogResponseLostener);
		}
		setCustomActionBarOnlyTitle(R.string.map_menu_advice_title);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		StatisticMethods.trackViewAdviceTimed();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		StatisticMethods.endViewAdviceTimed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_ADVICES, advices);
		outState.putInt(BUNDLE_CURRENT_OPENED_ADVICE, currentOpenedAdvice);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_advice_menu, menu);
		previousMenuButton = menu.findItem(R.id.previous);
		nextMenuItem = menu.findItem(R.id.next);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		invalidateMeneButtons();
		MenuItem increaseFont = menu.findItem(R.id.increaseFont);
		MenuItem decreaseFont = menu.findItem(R.id.decreaseFont);
		// The stored size defaults to 14. Decrease is disabled at 14 and increase at 22, which
		// keeps the value inside 14..22 as far as these buttons go.
		int currentFont = RealtorConstants.getSettingsPreferences(getActivity().getApplicationContext()).getInt("magazineFontSizeSP", 14);
		decreaseFont.setEnabled(currentFont != 14);
		increaseFont.setEnabled(currentFont != 22);
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has found both items. It first clears any spinner,
	 * then applies these rules. At index 0, only Next may be enabled, and only when totalItems
	 * exceeds 1. At the last item of the whole set, only Previous is enabled. At the last loaded
	 * item while loader 1 runs, the spinner shows and both stay disabled. Otherwise both are
	 * enabled. Example: with 25 of 60 loaded and index 24 with no page loading, both are enabled,
	 * and Next then requests the next page.
	 */
	private void invalidateMeneButtons() {
		if (previousMenuButton != null && nextMenuItem != null) {
			setMenuButtonLoadingState(false);
			boolean isPreviousEnabled = false;
			boolean isNextEnabled = false;
			if (advices == null) {
				isPreviousEnabled = false;
				isNextEnabled = false;
			} else {
				if (currentOpenedAdvice == 0) {
					isNextEnabled = currentOpenedAdvice < advices.getTotalItems() - 1;
				} else if (currentOpenedAdvice > 0 && currentOpenedAdvice == advices.getTotalItems() - 1) {
					isPreviousEnabled = true;
				} else if (currentOpenedAdvice == advices.getItems().size() - 1 && getLoaderManager().getLoader(1) != null) {
					setMenuButtonLoadingState(true);
				} else {
					isPreviousEnabled = true;
					isNextEnabled = true;
				}
			}
			previousMenuButton.setEnabled(isPreviousEnabled);
			nextMenuItem.setEnabled(isNextEnabled);
		}
	}
	
	/**
	 * onLoadFinished for loader 1 takes a non-null action view on Next as the sign that it should
	 * advance.
	 */
	private void setMenuButtonLoadingState(boolean isLoadingState) {
		if (isLoadingState) {
			nextMenuItem.setActionView(R.layout.actionbar_progress);
		} else {
			nextMenuItem.setActionView(null);
		}
		nextMenuItem.setEnabled(!isLoadingState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.previous:
			// Relies on Previous being disabled at index 0, so the index does not go negative.
			openAdvice(currentOpenedAdvice - 1, true, true);
			invalidateMeneButtons();
			break;
			
		case R.id.next:
			// Next past the loaded items but still within totalItems requests the next page, and
			// the move happens in onLoadFinished. Example: index 24 with 25 loaded of 60 gives 25
			// > 24 and 24 < 59, so a page is requested.
			if (currentOpenedAdvice + 1 > advices.getItems().size() - 1 && currentOpenedAdvice < advices.getTotalItems() - 1) {
				setMenuButtonLoadingState(true);
				startLoadingNextPage();
			} else {
				openAdvice(currentOpenedAdvice + 1, true, true);
				invalidateMeneButtons();
			}
			break;
			
		case R.id.decreaseFont:
			changeFontSize(false);
			break;
			
		case R.id.increaseFont:
			changeFontSize(true);
			break;
			
		case R.id.refresh:
			startRefresh();
			break;
			
		case R.id.askQuestion:
			askQuestion();
			break;
			
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}
	
	/**
	 * Invalidating the menu re-runs onPrepareOptionsMenu, which re-reads the stored size and
	 * re-enables or disables the font buttons.
	 */
	private void changeFontSize(boolean increase) {
		if (main != null) {
			main.changeAdviceFontSize(increase);
			ActionBarActivity activity = (ActionBarActivity) getActivity();
			activity.supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * Children found by tag after recreation are reused, and new ones are added only when absent,
	 * so no pane is added twice. Callbacks are set on found and new children alike. The list
	 * exists only in two-pane mode.
	 */
	private void initFragments(View root) {
		FragmentTransaction tr = getChildFragmentManager().beginTransaction(); 
		if (isTwoPaneMode) {
			list = (AdviceListFragment) getChildFragmentManager().findFragmentByTag("ADVICE_LIST");
			if (list == null) {
				list = new AdviceListFragment();
				tr.replace(R.id.journalListPlace, list, "ADVICE_LIST");
			}
			list.setCallback(listCallback);
		}
		main = (AdviceMainFragment) getChildFragmentManager().findFragmentByTag("ADVICE_MAIN");
		if (main == null) {
			main = new AdviceMainFragment();
			tr.replace(R.id.journalMainPlace, main, "ADVICE_MAIN");
		}
		main.setCallback(mainCallback);
		tr.commit();
	}
	
	/**
	 * Page size is fixed at 25. The null advice means nothing is reselected, so loader 0 will open
	 * the first advice.
	 */
	private void startLoading(int loaderID, int pageNumber) {
		getLoaderManager().restartLoader(loaderID, AdvicesLoader.getArgsForRefresh(pageNumber, 25, null), advicesLoaderCallback);
	}
	
	private void startRefresh() {
		// The current advice is captured before advices is cleared, because getCurrentOpenedAdvice
		// returns null afterwards. Loader 0 then reopens that advice by id.
		Bundle args = AdvicesLoader.getArgsForRefresh(0, 25, getCurrentOpenedAdvice());
		getLoaderManager().restartLoader(0, args, advicesLoaderCallback);
		if (advices != null) {
			advices = null;
			currentOpenedAdvice = 0;
		}
		// With advices null, both menu buttons end up disabled until the result arrives.
		invalidateMeneButtons();
		if (list != null) {
			list.setLoadingState();
		}
		main.setLoadingState();
	}
	
	public FragmentStateChanger getFragmentStateChanger() {
		return fragmentStateChanger;
	}
	
	/**
	 * Unlike startRefresh, it passes no advice to reselect, so the first advice opens after the
	 * reload. main must already exist from initFragments.
	 */
	public void startLoadingAndRefresh() {
		startLoading(0, 0);
		if (advices != null) {
			advices = null;
			currentOpenedAdvice = 0;
		}
		if (list != null) {
			list.setLoadingState();
		}
		main.setLoadingState();
	}
	
	public void startLoadingNextPage() {
		// Needs advices to be loaded. The first load asks for page 0, so the next page number is
		// the current page plus 1.
		startLoading(1, advices.getCurrentPage() + 1);
	}
	
	/**
	 * index must lie within the loaded items, since advices.getItem(index) goes to the detail
	 * pane. moveToItem affects only the list, and reloadAnswers only the detail pane.
	 */
	public void openAdvice(int index, boolean moveToItem, boolean reloadAnswers) {
		currentOpenedAdvice = index;
		if (list != null) {
			list.openItem(index, moveToItem);
		}
		main.openAdvice(advices.getItem(index), reloadAnswers);
		if (!isFistAdviceTracked) {
			StatisticMethods.trackGoToAdvice(fragmentStateChanger.getMobileAppTracker(), advices.getItem(currentOpenedAdvice).getTitle());
			isFistAdviceTracked = true;
		}
	}
	
	public Advices getAdvices() {
		return advices;
	}
	
	public int getCurrentOpenedAdviceIndex() {
		return currentOpenedAdvice;
	}
	
	public Advice getCurrentOpenedAdvice() {
		return advices != null ? advices.getItem(currentOpenedAdvice) : null;
	}
	
	public void askQuestion() {
		AskQuestionDialog askQuestionDialog = new AskQuestionDialog();
		askQuestionDialog.setAskQuestionListener(askQuestionListener);
		askQuestionDialog.show(getFragmentManager(), "ASK_QUESTION_DIALOG");
	}
	
	public void answerQuestion() {
		Advice currentAdvice = getCurrentOpenedAdvice();
		AnswerQuestionDialog answerDialog = AnswerQuestionDialog.getInstance(currentAdvice.getId(), currentAdvice.getTitle(), currentAdvice.getText());
		answerDialog.setDialogResponseListener(onDialogResponseLostener);
		answerDialog.show(getFragmentManager(), "ANSWER_QUESTION_DIALOG");
	}
	
	private AskQuestionDialog.AskQuestionListener askQuestionListener = new AskQuestionDialog.AskQuestionListener() {
		
		@Override
		public void onAskQuestionSuccess() {
			startLoadingAndRefresh();
		}
	};
	
	private LoadingDialog.OnDialogResponseListener onDialogResponseLostener = new LoadingDialog.OnDialogResponseListener() {
		
		@Override
		public void onBadResponse(IrealtorException ex) {
			
		}
		
		@Override
		public void OnGoodResponse(LoadingDialog<BaseEntity> dialog) {
			// Only the answer dialog's success reopens the current advice with reloadAnswers true;
			// other dialogs using this listener change nothing.
			if (dialog.getTag().equals("ANSWER_QUESTION_DIALOG")) {
				main.openAdvice(getCurrentOpenedAdvice(), true);
			}
		}
	};
	
	private AdviceMainFragment.AdviceMainFragmentCallback mainCallback = new AdviceMainFragment.AdviceMainFragmentCallback() {
		
		@Override
		public void openLoginDialog() {
			fragmentStateChanger.showLoginDialog();
		}

		@Override
		public void onFullDataLoaded(Advice openedAdvice) {
			if (list != null) {
				list.onListDataUpdate();
			}
		}

		@Override
		public void onAnswerClick(View v) {
			// A null UserData instance is treated as not logged in, so login is offered instead of
			// the answer dialog.
			if (UserData.getInstance(getActivity().getApplicationContext()) == null) {
				fragmentStateChanger.showLoginDialog();
			} else {
				answerQuestion();
			}
		}

		@Override
		public Advice getCurrentOpenedAdvice() {
			return AdviceFragment.this.getCurrentOpenedAdvice();
		}

		@Override
		public Advices getAllAdvices() {
			return advices;
		}
	};
	
	private AdviceListFragment.AdviceListCallback listCallback = new AdviceListFragment.AdviceListCallback() {
		
		@Override
		public void startLoadingNextAdvicesPage() {
			startLoadingNextPage();
		}
		
		@Override
		public void onAskQuestionClick(View v) {
			askQuestion();
		}
		
		@Override
		public void onAdviceClick(int index) {
			openAdvice(index, false, true);
		}

		@Override
		public int getCurrentOpenedAdviceIndex() {
			return currentOpenedAdvice;
		}

		@Override
		public Advices getAdvices() {
			return advices;
		}
	};
	
	private LoaderManager.LoaderCallbacks<BaseResponse<Advices>> advicesLoaderCallback = new LoaderManager.LoaderCallbacks<BaseResponse<Advices>>() {
		
		@Override
		public void onLoaderReset(Loader<BaseResponse<Advices>> loader) {
			
		}
		
		@Override
		public void onLoadFinished(Loader<BaseResponse<Advices>> loader, BaseResponse<Advices> result) {
			// A failed or empty result clears only the list pane. The detail pane, the index and
			// the menu keep their state.
			if (result.getException() == null && result.getData() != null) {
				// Загрузка списка советов	
				if (loader.getId() == 0) {
					advices = result.getData();
					if (list != null) {
						list.updateListData(advices);
					}
					AdvicesLoader advicesLoader = (AdvicesLoader) loader;
					// Set only by startRefresh. The advice is looked up by id among the new page-0
					// items. If it is not there, or nothing was open, the first advice opens.
					// Answers are not reloaded on this path.
					if (advicesLoader.getAdviceToUpdate() != null) {
						boolean isAdviceFounded = false;
						for (int i = 0; i < advices.getItemsCount(); i++) {
							Advice adviceInList = advices.getItem(i);
							if (adviceInList.getId().equals(advicesLoader.getAdviceToUpdate().getId())) {
								openAdvice(i, true, false);
								isAdviceFounded = true;
								break;
							}
						}
						if (!isAdviceFounded) {
							openAdvice(0, true, false);
						}
					} else {
						openAdvice(0, true, false);
					}
					invalidateMeneButtons();
				// Загрузка страницы списка советов
				} else if (loader.getId() == 1) {
					// If advices is null, for example because startRefresh cleared it meanwhile,
					// the page is taken whole; otherwise it is merged into the existing advices.
					if (advices == null) {
						advices = result.getData();
					} else {
						advices.update(result.getData());
					}
					if (list != null) {
						list.onListDataUpdate();
					}
					// The detail pane moves forward only when the Next button started this load
					// and its spinner is showing. A load requested through the list callback only
					// refreshes the list.
					if (nextMenuItem != null && nextMenuItem.getActionView() != null) {
						openAdvice(currentOpenedAdvice + 1, true, true);
						invalidateMeneButtons();
					}
				}
			} else {
				if (list != null) {
					list.updateListData(null);
				}
			}
			// Destroying the loader after each result lets onCreateView treat any existing loader
			// as pending. It also means reattaching later cannot deliver the same result a second
			// time.
			getLoaderManager().destroyLoader(loader.getId());
		}
		
		@Override
		public Loader<BaseResponse<Advices>> onCreateLoader(int id, Bundle args) {
			// Both IDs use the same loader class; the args bundle carries the page number and the
			// advice to reselect.
			return new AdvicesLoader(getActivity().getApplicationContext(), args);
		}
	};

	@Override
	public void onFavouriteLoaded(Announcements favouriteAnnouncements) {
	}

	@Override
	public void onFavouriteStartLoading() {
	}

	@Override
	public void onHistoryLoaded(Announcements historyAnnouncements) {
	}

	@Override
	public void onHistoryStartLoading() {
	}

	@Override
	public void onLastSearchesLoaded(Map<Long, String> lastSearchStep) {
	}

	@Override
	public void onLastSearchesStartLoading() {
	}

	@Override
	public void onSavedQueriesLoaded(Map<Long, String> lastSearchStep) {
	}

	@Override
	public void onSavedQueriesStartLoading() {
	}

	@Override
	public void onStartLoadFromServer(int loaderId, OutputXML xml) {
	}

	@Override
	public void onLoadedFromServer(BaseResponse<Announcements> result, int loaderID) {
	}

	@Override
	public void onFavouriteChange(Announcement changedAnnouncement) {
	}

	@Override
	public void onLoginFinished(UserData user, IrealtorException exception, int actionType, Bundle actionData) {
		// A failed login, which gives a null user, leaves the screen as it is.
		if (user != null) {
			startLoadingAndRefresh();
		}
	}

	@Override
	public void onUserAccountRemove(Account removedAccount) {
		// An account removal always reloads from page 0, whoever was logged in.
		startLoadingAndRefresh();
	}
}
