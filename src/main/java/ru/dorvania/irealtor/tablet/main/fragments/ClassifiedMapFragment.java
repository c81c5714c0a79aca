/*
 * Puts a map child fragment and, when the layout has a list slot, a sandwich list child fragment
 * inside one screen, and keeps the two in step. It passes server, favourite and search results to
 * both views, mirrors selection between them and shows an error panel. Two values are kept:
 * activeDataType, which data the second list holds, and activeOpenedList, 0 for the favourites
 * list and 1 for the second list. Both are copied into the fragment arguments and into saved
 * state. Loads go out through fragmentStateChanger and come back through onStartLoadFromServer and
 * onLoadedFromServer.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mobileapptracker.MobileAppTracker;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryFavouriteTabe;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.dialog.AddSubscriptionDialog;
import ru.dorvania.irealtor.tablet.map.dialog.ChangeClassifiedStatusDialog;
import ru.dorvania.irealtor.tablet.map.dialog.DeleteClassifiedDialog;
import ru.dorvania.irealtor.tablet.map.list.ClassifiedListFragment;
import ru.dorvania.irealtor.tablet.map.list.SandwichFragment;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.ya.MapErrorPanel;
import ru.dorvania.irealtor.tablet.map.ya.MapFragment;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;
import ru.dorvania.irealtor.tablet.singletones.actions.BaseDataAction;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;

public class ClassifiedMapFragment extends ClassfiedsFragment implements MapMethods {
	
	private final String STATE_ACTIVE_DATA_TYPE = "ACTIVE_DATA_TYPE";
	private final String STATE_ACTIVE_OPENED_LIST = "ACTIVE_OPENED_LIST";
	
	private MapFragment mapFragment;
	private SandwichFragment listFragment;
	private MapErrorPanel errorPanel;
	
	/**
	 * Data type of the second list: 1 search, 2 history, 3 my classifieds, 4 subscription, as set
	 * by the showXAsSecondList methods. It becomes 0 when the favourites group is reported to the
	 * map.
	 */
	private int activeDataType = 1;
	/**
	 * Which group is open: 0 is the favourites list, 1 is the second list. Getters read the
	 * argument copy first and fall back to this field.
	 */
	private int activeOpenedList = 1;
	
	/**
	 * One-shot flag set in onActivityResult when a detail screen returns an open announcement. The
	 * next showFoundedAnnouncementsOnMap skips zooming and clears it.
	 */
	private boolean flagDoNotZoomOnPoints = false;
	
	/**
	 * A null bundle is replaced by an empty one because several methods call getArguments().putInt
	 * without a null check.
	 */
	public static ClassifiedMapFragment getInstance(Bundle arguments) {
		ClassifiedMapFragment cmf = new ClassifiedMapFragment();
		cmf.setArguments(arguments == null ? new Bundle() : arguments);
		return cmf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over the original arguments. The restored values are written back into
		// the arguments so that getCurrentActiveList and getCurrentSecondListDataType, which read
		// arguments first, agree with the fields.
		if (savedInstanceState != null) {
			activeDataType = savedInstanceState.getInt(STATE_ACTIVE_DATA_TYPE, 1);
			// A type of 0 is never written to the arguments, so they keep the last nonzero
			// second-list type. notifyMapAboutListGroupState and showAnotherSecondList follow the
			// same rule.
			if (activeDataType != 0) {
				getArguments().putInt("MAP_DATA_TYPE_TO_OPEN", activeDataType);
			}
			
			activeOpenedList = savedInstanceState.getInt(STATE_ACTIVE_OPENED_LIST, 1);
			getArguments().putInt("MAP_LIST_TO_OPEN_FIRST", activeOpenedList);
		} else {
			if (getArguments() != null) {
				activeDataType = getArguments().getInt("MAP_DATA_TYPE_TO_OPEN", 1);
				activeOpenedList = getArguments().getInt("MAP_LIST_TO_OPEN_FIRST", 1);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initFragments must run before the error panel lookup and before onStart, because onStart
		// branches on whether listFragment was set.
		View root = inflater.inflate(R.layout.fragment_map, null);
		
		initFragments(root);
		errorPanel = (MapErrorPanel) root.findViewById(R.id.errorPanel);
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(STATE_ACTIVE_DATA_TYPE, activeDataType);
		outState.putInt(STATE_ACTIVE_OPENED_LIST, activeOpenedList);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// With no list child, the map gets state -1, the same value getListFragmentState returns
		// without a list. The group sent is the second list type if that list was open, otherwise
		// 0.
		if (listFragment == null) {
			notifyMapAboutListState((byte) -1);
			if (activeOpenedList == 1) {
				notifyMapAboutListGroupState(null, activeDataType);
			} else {
				notifyMapAboutListGroupState(null, 0);
			}
		} else {
			if (listFragment != null) {
				// With a list child, the map is told the list's own current visibility state
				// instead.
				notifyMapAboutListState(listFragment.getCurrentFragmentState());
			}
		}
	}
	
	/**
	 * Children are looked up by tag first, so after recreation the restored instances are reused
	 * instead of added twice. The list is created only if the layout has R.id.list; otherwise
	 * listFragment stays null, which isTwoFragmentsMode reports. Both adds go into one transaction
	 * with a single commit.
	 */
	private void initFragments(View root) {
		View listFragmentPlace = root.findViewById(R.id.list);
		
		FragmentTransaction tr = getChildFragmentManager().beginTransaction();
		
		if (listFragmentPlace != null) {
			listFragment = (SandwichFragment) getChildFragmentManager().findFragmentByTag("LIST_FRAGMENT");
			if (listFragment == null) {
				listFragment = new SandwichFragment();
				tr.add(R.id.list, listFragment, "LIST_FRAGMENT");
			}
		}
		
		mapFragment = (MapFragment) getChildFragmentManager().findFragmentByTag("MAP_FRAGMENT");
		if (mapFragment == null) {
			mapFragment = new MapFragment();
			tr.add(R.id.map, mapFragment, "MAP_FRAGMENT");
		}
		
		tr.commit();
	}
	
	/**
	 * Stores the xml as the current search parameters. The map moves to the xml's region only when
	 * the xml says it has coordinates.
	 */
	public void changeXML(OutputXML xml) {
		fragmentStateChanger.getClassfiedManager().getLastClassfiedData().setOutputXML(xml);
		if (xml.isHasCoordinates() && mapFragment != null) {
			mapFragment.setCoordinates(xml.getRegion());
		}
	}
	
	/**
	 * Marks favourites as open and opens group 0 with animation. The map is then told the list's
	 * current type; with no list, the map gets type 0 directly.
	 */
	public void showFavourites() {
		activeOpenedList = 0;
		getArguments().putInt("MAP_LIST_TO_OPEN_FIRST", activeOpenedList);
		if (listFragment != null) {
			listFragment.openClassifiedList(0, true);
			notifyMapAboutListGroupState(listFragment.getCurrentList(), listFragment.getCurrentList().getDataType());
		} else {
			notifyMapAboutListGroupState(null, 0);
		}
	}
	
	public void showHistoryAsSecondList() {
		showAnotherSecondList(2);
	}
	
	public void showSearchAsSecondList() {
		showAnotherSecondList(1);
	}
	
	public void showMyClassfiedsAsSecondList() {
		showAnotherSecondList(3);
	}
	
	public void showSubscriptionAsSecondList() {
		showAnotherSecondList(4);
	}
	
	/**
	 * Switches the second list to a data type and makes it the open group. For example,
	 * showSearchAsSecondList passes 1: activeDataType and the argument become 1, activeOpenedList
	 * becomes 1 and the list opens group 1 without animation.
	 */
	public void showAnotherSecondList(int listDataType) {
		activeDataType = listDataType;
		if (activeDataType != 0) {
			getArguments().putInt("MAP_DATA_TYPE_TO_OPEN", activeDataType);
		}
		
		activeOpenedList = 1;
		getArguments().putInt("MAP_LIST_TO_OPEN_FIRST", activeOpenedList);
		
		if (listFragment != null) {
			listFragment.setSecondListView(listDataType);
			listFragment.openClassifiedList(1, false);
			notifyMapAboutListGroupState(listFragment.getSecondList(), listDataType);
		} else {
			// With no list child, nothing else will trigger a search load. So a search view with
			// no announcements yet starts a full load with the stored xml.
			notifyMapAboutListGroupState(null, listDataType);
			if (listDataType == 1 && fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getAnnouncements() == null) {
				fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML());
			}
		}
		// The options menu is rebuilt because its content can depend on the new list type.
		getActivity().invalidateOptionsMenu();
		
	}
	
	private int getCurrentActiveList() {
		return getArguments() != null ? getArguments().getInt("MAP_LIST_TO_OPEN_FIRST", activeOpenedList) : activeOpenedList;
	}
	
	private int getCurrentSecondListDataType() {
		return getArguments() != null ? getArguments().getInt("MAP_DATA_TYPE_TO_OPEN", activeDataType) : activeDataType;
	}
	
	@Override
	public void addFavourite(Announcement classified, int position, boolean isChecked) {
		if (!classified.isInFavourites()) {
			UserClassfieds userFavourites = ClassfiedManager.getFavourites(getActivity().getApplicationContext());
			int favouriteCount = userFavourites.getCount() + 1;
			StatisticMethods.trackAddClassifiedToFavorites(getActivity().getApplicationContext(), getMobileAppTracker(), classified, favouriteCount);
		}
		classified.setInFavourites(isChecked);
		getActivity().startService(UserDataService.favouriteClassfied(getActivity().getApplicationContext(), classified, isChecked));
	}
	
	/**
	 * Only the start callback acts. It clears the map and the stored announcements, drops the
	 * region, starts a full reload with the xml's prepareToReload result and asks the user-data
	 * service to refresh. It returns false.
	 */
	private ChangeClassifiedStatusDialog.OnClassfiedChangeStatus onDeleteListener = new ChangeClassifiedStatusDialog.OnClassfiedChangeStatus() {
		@Override
		public void onFinishDeleteClassfied(String objectID) {
		}
		
		@Override
		public boolean onStartDeleteClassfied(String objectID) {
			showAnnouncementsOnMap(null, false);
			
			ClassfiedData currentData = fragmentStateChanger.getClassfiedManager().getLastClassfiedData();
			currentData.clearAnnouncements();
			currentData.getOutputXML().setRegion(null);
			fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, currentData.getOutputXML().prepareToReload());
			
			getActivity().startService(UserDataService.updateUserData(getActivity().getApplicationContext()));
			return false;
		}
		
		@Override
		public void onChangeClassfiedStatus(String objectID, int statusID) {
		}
	};
	
	@Override
	public void removeMyClassified(Announcement classified) {
		DeleteClassifiedDialog deleteDialog = DeleteClassifiedDialog.getInstance(getActivity().getApplicationContext(), classified);
		deleteDialog.setCallback(onDeleteListener);
		deleteDialog.show(getChildFragmentManager(), "DELETE_CLASSIFIED_DIALOG");
	}
	
	public void showFoundedAnnouncementsOnMap(Announcements list) {
		// The flag is cleared after every call, so it suppresses at most one zoom.
		showAnnouncementsOnMap(list, flagDoNotZoomOnPoints ? false : classfiedActions.isNeedToZoomOnClassfiedsAfterAllLoad());
		flagDoNotZoomOnPoints = false;
	}
	
	@Override
	public void showAnnouncementsOnMap(Announcements list, boolean zoomToPoints) {
		if (mapFragment != null) {
			mapFragment.showAnnouncements(list, zoomToPoints);
		}
	}
	
	@Override
	public void showAnnouncementsOnMap(Announcements list, int firstVisibleItem, int lastVisibleItem, boolean zoomToPoints) {
		Log.d("SHOW_REALTY_PART", "FIRST " + firstVisibleItem + " LAST " + lastVisibleItem);
		if (mapFragment != null) {
			mapFragment.showAnnouncements(list, firstVisibleItem, lastVisibleItem, zoomToPoints);
		}
	}
	
	@Override
	public void showAnnouncementsOnList(Announcements list) {
		// The list is updated only once its view exists. Slot 1 is the second list.
		if (listFragment != null && listFragment.getView() != null) {
			listFragment.updateDataInList(1, list);
		}
	}
	
	@Override
	public void checkItemOnMap(int announcememntPosition) {
		if (mapFragment != null) {
			mapFragment.selectItem(announcememntPosition);
		}
	}
	
	@Override
	public void checkItemOnList(int announcememntArrayPosition) {
		// Selection goes to whichever list is open at the moment, favourites or second.
		if (listFragment != null) {
			ClassifiedListFragment currentListView = listFragment.getCurrentList();
			currentListView.selectAnnouncement(announcememntArrayPosition);
		}
	}
	
	@Override
	public void checkItemOnList(Announcement checkedRealty) {
		if (listFragment != null) {
			ClassifiedListFragment currentListView = listFragment.getCurrentList();
			currentListView.selectAnnouncement(checkedRealty);
		}
	}
	
	@Override
	public int getListSelectedIndex() {
		// Returns -1 when there is no list child, the same no-selection value used elsewhere.
		return listFragment != null ? listFragment.getCurrentList().getAdapter().getCheckedAnnouncement() : -1;
	}
	
	@Override
	public void addQueryToFavourite() {
		// The saved-query count sent to tracking is read before the add, so it is incremented by
		// one to include this query. The left menu is then invalidated so it can show the new
		// entry.
		OutputXML xml = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
		QueryFavouriteTabe favouriTeQueryTable = BaseClassifiedDataBase.getInstance(getActivity().getApplicationContext()).getQueryFavouriteTable();
		
		StatisticMethods.trackAddSearchToFavorites(fragmentStateChanger.getMobileAppTracker(), xml, ClassfiedManager.getSavedQueies().getCount() + 1);
		
		favouriTeQueryTable.add(xml);
		Toast.makeText(getActivity().getApplicationContext(), R.string.query_add_favourite, Toast.LENGTH_SHORT).show();
		fragmentStateChanger.invalidateLeftMenu();
	}
	
	@Override
	public boolean isTwoFragmentsMode() {
		return listFragment != null;
	}
	
	@Override
	public void startLoadingFromList(OutputXML outputXML) {
		fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_LIST, outputXML);
	}
	
	@Override
	public void startLoadingFromMap(OutputXML outputXML) {
		// Stored announcements and the second list are cleared before a full load, so old items
		// don't stay on screen while new ones arrive.
		fragmentStateChanger.getClassfiedManager().getLastClassfiedData().clearAnnouncements();
		if (listFragment != null) {
			listFragment.eraseListView(1);
		}
		fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, outputXML);
	}
	
	@Override
	public void startLoadingFavClassfields(ClassfiedSort sortColumn) {
		// Favourite loading starts first, and then list slot 0 is erased.
		fragmentStateChanger.startFavouriteLoading(sortColumn);
		if (listFragment != null) {
			listFragment.eraseListView(0);
		}
	}
	
	@Override
	public byte getListFragmentState() {
		return listFragment != null ? listFragment.getCurrentFragmentState() : (byte) -1;
	}
	
	@Override
	public void changeListFragmentState(byte state) {
		if (listFragment != null) {
			listFragment.changeVisibility(state);
		}
	}
	
	@Override
	public void notifyMapAboutListState(byte state) {
		if (mapFragment != null && mapFragment.isVisible()) {
			mapFragment.notifyMapAboutListState(state);
		}
	}
	
	@Override
	public ClassfiedManager getClassfieldManager() {
		return fragmentStateChanger.getClassfiedManager();
	}
	
	@Override
	public SandwichFragment getSandwichList() {
		return listFragment;
	}
	
	@Override
	public ClassifiedListFragment getCurrentListFragment() {
		return listFragment != null ? listFragment.getCurrentList() : null;
	}
	
	@Override
	public int getCurrentListDataType() {
		// Returns 0 whenever favourites are open, otherwise the second list's type. For example,
		// arguments of list 1 and type 3 give 3; list 0 gives 0 whatever the type.
		return getCurrentActiveList() == 1 ? getCurrentSecondListDataType() : 0;
	}
	
	@Override
	public MapFragment getMapFragment() {
		return mapFragment;
	}
	
	@Override
	public ClassifiedListFragment getListFragment(int listType) {
		ClassifiedListFragment listFragment;
		if (this.listFragment != null) {
			listFragment = this.listFragment.getListFragment(listType);
		} else {
			SandwichFragment sandwichFragment = (SandwichFragment) getChildFragmentManager().findFragmentByTag("LIST_FRAGMENT");
			listFragment = sandwichFragment != null ? sandwichFragment.getListFragment(listType) : null;
		}
		return listFragment;
	}
	
	@Override
	public void notifyMapAboutListGroupState(ClassifiedListFragment listFragment, int listDataType) {
		activeDataType = listDataType;
		if (activeDataType != 0) {
			getArguments().putInt("MAP_DATA_TYPE_TO_OPEN", activeDataType);
		}
		
		if (listFragment != null) {
			activeOpenedList = listFragment.getTag().equals("FAVOURITES_LIST") ? 0 : 1;
			getArguments().putInt("MAP_LIST_TO_OPEN_FIRST", activeOpenedList);
		}
		
		if (mapFragment != null) {
			mapFragment.changeRealtyGroupState(listFragment, listDataType);
		}
	}
	
	@Override
	public int getListGroupState() {
		int currentOpenedListView;
		if (this.listFragment != null) {
			currentOpenedListView = this.listFragment.getCurrentOpenedListView();
		} else {
			SandwichFragment listFragment = (SandwichFragment) getChildFragmentManager().findFragmentByTag("LIST_FRAGMENT");
			currentOpenedListView = listFragment != null ? listFragment.getCurrentOpenedListView() : activeOpenedList;
		}
		return currentOpenedListView;
	};
	
	@Override
	public void openListGroup(int group, boolean animate) {
		if (listFragment != null) {
			listFragment.openClassifiedList(group, animate);
		}
	}

	@Override
	public void showClassfieldsAsTable() {
		fragmentStateChanger.openTable();
	}
	
	@Override
	public void showErrorMessage(CharSequence text, final int errorCode, View.OnClickListener onErrorClickListener) {
		errorPanel.setErrorText(text);
		errorPanel.setTag(errorCode);
		if (onErrorClickListener != null) {
			errorPanel.setOnClickListener(onErrorClickListener);
		} else {
			errorPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (errorCode == 5 && getCurrentListDataType() == 3) {
						fragmentStateChanger.openMapAndShowMyClassfieds();
					}
					v.setVisibility(View.GONE);
				}
			});
		}
		
		switch (errorCode) {
		case 5:
			errorPanel.setRefreshButtonVisibility(View.GONE);
			break;
		default:
			errorPanel.setRefreshButtonVisibility(View.VISIBLE);
			break;
		}
		
		errorPanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void showErrorMessage(int errorCode, View.OnClickListener onErrorClickListener) {
		int errorMessageRes;
		switch (errorCode) {
		case 0:
			errorMessageRes = R.string.map_errorMessage_noInternet;
			break;
		case 5:
			if (getCurrentListDataType() == 3) {
				OutputXML xml = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
				if (xml.getStatusId() == OutputXML.ANY_STATUS) {
					errorMessageRes = R.string.map_errorMessage_myclassfieds_noData;
				} else {
					errorMessageRes = R.string.map_errorMessage_myclassfieds_noData_by_status;
				}
			} else if (getCurrentListDataType() == 4) {
				errorMessageRes = R.string.map_subscription_baloon_empty;
			} else {
				errorMessageRes = R.string.map_errorMessage_noData;
			}
			break;
		default:
			errorMessageRes = R.string.map_errorMessage_noAnswer;
			break;
		}
		
		showErrorMessage(getResources().getString(errorMessageRes), errorCode, onErrorClickListener);
	}
	
	@Override
	public void showErrorMessage(int errorCode) {
		showErrorMessage(errorCode, null);
	}
	
	@Override
	public void hideErrorMessage() {
		if (errorPanel.getVisibility() == View.VISIBLE) {
			errorPanel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onFavouriteLoaded(Announcements favorites) {
		if (listFragment != null) {
			listFragment.updateDataInList(0, favorites);
		}
		if (getCurrentActiveList() == 0 && mapFragment != null) {
			mapFragment.showAnnouncements(favorites, true);
		}
	}
	
	@Override
	public void onHistoryLoaded(Announcements history) {
	}

	@Override
	public void onLastSearchesLoaded(Map<Long, String> lastSearches) {
	}

	@Override
	public void onFavouriteStartLoading() {
		if (listFragment != null) {
			listFragment.getFavouriteList().setListState(1);
		}
		if (getCurrentActiveList() == 0 && mapFragment != null) {
			mapFragment.clearMap();
		}
	}
	
	@Override
	public void onHistoryStartLoading() {
	}
	
	@Override
	public void onLastSearchesStartLoading() {
	}
	
	@Override
	public void onSavedQueriesLoaded(Map<Long, String> savedQueries) {
	}
	
	@Override
	public void onSavedQueriesStartLoading() {
	}

	@Override
	public void onStartLoadFromServer(int loaderId, OutputXML xml) {
		fragmentStateChanger.getClassfiedManager().getLastClassfiedData().setOutputXML(xml);
		
		if (loaderId == ClassfieldLoader.LOADER_ID_ALL) {
			if (mapFragment != null) {
				mapFragment.onBeginLoading();
			}
			if (listFragment != null) {
				ClassifiedListFragment currentListFragment = listFragment.getListFragment(1);
				if (currentListFragment != null) {
					currentListFragment.setListState(1);
					currentListFragment.eraseList();
				}
			}
		}
	}
	
	@Override
	public void onLoadedFromServer(BaseResponse<Announcements> result, int loaderID) {
		if (result != null) {
			// Надо сначала узнать, загружается ли второй список с сервера
			int currentDataType = getCurrentSecondListDataType();
			int currentActiveList = getCurrentActiveList();
			
			boolean isCanBeLoadedFromServer = currentDataType == 3 || currentDataType == 1 || currentDataType == 4;
			if (result.getException() != null) {
				if (isCanBeLoadedFromServer && currentActiveList == 1) {
					if (mapFragment != null) {
						mapFragment.showErrorMessage(result.getException());
					}
					showFoundedAnnouncementsOnMap(null);
					showAnnouncementsOnList(null); // подготовка к
													// показу
													// списка на
													// случай
													// если он
													// находится
													// в
													// открытом
													// состоянии
				}
			} else {
				// A full load always fills the list but draws on the map only while the second
				// list is open.
				if (loaderID == ClassfieldLoader.LOADER_ID_ALL) {
					if (isCanBeLoadedFromServer) {
						showAnnouncementsOnList(result.getData());
						if (currentActiveList == 1) {
							// For subscription (type 4), more than 25 total items draws only
							// positions 0 to 24, with zoom. For example, 40 items shows the first
							// 25.
							if (currentDataType != 4) {
								this.showFoundedAnnouncementsOnMap(result.getData());
							} else if (mapFragment != null) {
								if (result.getData() != null && result.getData().getTotalItems() > 25)
									mapFragment.showAnnouncements(result.getData(), 0, 24, true);
								else mapFragment.showAnnouncements(result.getData(), true);
							}
						}
						// An empty result shows error 5. For my classifieds at the root level (no
						// region), no error is shown.
						if (result.getData() == null || result.getData().getListSize() == 0) {
							if (currentDataType == 3) {
								boolean isRootLevel = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().getRegion() == null;
								if (!isRootLevel) {
									showErrorMessage(5);
								}
							} else {
								showErrorMessage(5);
							}
						}
					}
				} else if (loaderID == ClassfieldLoader.LOADER_ID_LIST) {
					showAnnouncementsOnList(result.getData());
				}
			}
		}
	}

	@Override
	public BaseDataAction getClassfiedDataActions() {
		return classfiedActions;
	}
	
	@Override
	public void onFavouriteChange(Announcement changedAnnouncement) {
		if (listFragment != null) {
			ClassifiedListFragment favouriteListFragment = listFragment.getFavouriteList();
			favouriteListFragment.updateData(ClassfiedManager.getFavourites(getActivity().getApplicationContext()).getClassfieds());
			if (favouriteListFragment.getAdapter() != null) favouriteListFragment.getAdapter().notifyDataSetChanged();

			if (listFragment.getCurrentOpenedListView() == 0) {
				notifyMapAboutListGroupState(listFragment.getFavouriteList(), listFragment.getFavouriteList().getDataType());
				listFragment.getFavouriteList().selectAnnouncement(-1);
				listFragment.getSecondList().getAdapter().notifyDataSetInvalidated();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ClassfiedManager mng = fragmentStateChanger.getClassfiedManager();
		switch (requestCode) {
		// Request 0 is the address search result; MapSearchActivity codes are checked below. In
		// subscription mode (type 4), the region and simple-search data go into the last saved
		// search data instead.
		case 0:
			
			if (getCurrentSecondListDataType() == 4) {
				if (resultCode == Activity.RESULT_OK) {
					Address selectedAddress = data.getParcelableExtra("ru.dorvania.irealtor.tablet.result_address");
					if (!selectedAddress.isFakeAddress()) {
						mng.getLastSavedSearhData().getOutputXML().setRegion(new Region(selectedAddress));
					}
					
					mng.getLastSavedSearhData().addData("DATA_GROUP_SIMPLE_SEARCH", ClassfiedData.getDataForSimpleSearch(resultCode, data));
				} else if (resultCode == MapSearchActivity.RESULT_NO_DATA) {
					mng.getLastSavedSearhData().addData("DATA_GROUP_SIMPLE_SEARCH", ClassfiedData.getDataForSimpleSearch(resultCode, data));
				}
				
				// The switch to the search map is posted to the view's queue, so it runs after
				// this callback returns rather than inside it. The return skips the normal search
				// handling below.
				if (resultCode == Activity.RESULT_OK || resultCode == MapSearchActivity.RESULT_NO_DATA) {
					getView().post(new Runnable() {
						@Override
						public void run() {
							fragmentStateChanger.openMapAndShowSearch();
						}
					});
				}
				
				return;
			}
			
			if (listFragment != null) {
				listFragment.openClassifiedList(1, false);
			}
			
			if (resultCode == Activity.RESULT_OK) {
				Address selectedAddress = data.getParcelableExtra("ru.dorvania.irealtor.tablet.result_address");
				
				// Search parameter -2 is removed before a real (non-fake) address replaces the
				// region, and then the address is shown on the map.
				fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().removeSearchParameter(-2);
				if (!selectedAddress.isFakeAddress()) {
					fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().setRegion(new Region(selectedAddress));
				}
				
				if (mapFragment != null) {
					mapFragment.showAddressOnMap(selectedAddress);
				}
			} else if (resultCode == MapSearchActivity.RESULT_NO_DATA) {
				String query = data.getStringExtra("ru.dorvania.irealtor.tablet.result_query");
				if (mapFragment != null) {
					mapFragment.showNoSearchResult(query);
				}
			}
			break;
		// After the announcement screen, both lists re-check their data and redraw. Only
		// favourites (0) and my classifieds (3) react to the returned extras.
		case MultiAnnouncementActivity.REQUEST_CODE:
			if (listFragment != null) {
				listFragment.getFavouriteList().checkIsAnyDataAvailable();
				listFragment.getFavouriteList().getAdapter().notifyDataSetChanged();
				listFragment.getSecondList().checkIsAnyDataAvailable();
				listFragment.getSecondList().getAdapter().notifyDataSetChanged();
			}
			
			int dataType = getCurrentListDataType();
			if (dataType == 3 || dataType == 0) {
				if (data != null) {
					boolean classifiedWasDeleted = data.getBooleanExtra("IS_ANY_CLASSIFIED_WAS_DELETED", false);
					boolean classifiedWasEdited = data.getBooleanExtra("IS_ANY_CLASSIFIED_WAS_EDITED", false);
					final int currentOpenedAnnouncement = data.getIntExtra("CURRENT_ANNOUNCEMENT", -1);
					// A returned position suppresses the next zoom, so the map stays where the
					// user was.
					if (currentOpenedAnnouncement != -1) {
						flagDoNotZoomOnPoints = true;
					}
					// After a delete or edit, the stored data is pushed through the normal loaded
					// path again. Reselection then waits for the map's points-painted callback,
					// because it must come after the redraw.
					if (classifiedWasDeleted || classifiedWasEdited) {
						if (dataType == 0) {
							onFavouriteLoaded(ClassfiedManager.getFavourites(getActivity().getApplicationContext()).getClassfieds());
						} else if (dataType == 3) {
							onLoadedFromServer(new BaseResponse<Announcements>(fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getAnnouncements()), ClassfieldLoader.LOADER_ID_ALL);
						}
						
						mapFragment.setPointPaintCallback(new MapFragment.OnPointsPainted() {
							@Override
							public void onPointPainted() {
								if (currentOpenedAnnouncement != -1) {
									checkItemOnMap(currentOpenedAnnouncement);
									checkItemOnList(currentOpenedAnnouncement);
								}
							}
						});
					} else {
						// With nothing changed, the returned item is selected right away, list
						// first and then map.
						if (currentOpenedAnnouncement != -1) {
							checkItemOnList(currentOpenedAnnouncement);
							checkItemOnMap(currentOpenedAnnouncement);
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onLoginFinished(UserData data, IrealtorException ex, int actionType, Bundle actionData) {
		// Only a successful login with a real action (not Integer.MIN_VALUE) continues. Action 0
		// opens the subscription dialog for the xml passed under xmlToSubscribe.
		if (data != null && ex == null && actionType != Integer.MIN_VALUE) {
			if (actionType == 0) {
				if (actionData != null) {
					OutputXML xml = actionData.getParcelable("xmlToSubscribe");
					AddSubscriptionDialog addSubscriptionDialog = AddSubscriptionDialog.getInstance(xml);
					addSubscriptionDialog.show(getChildFragmentManager(), "ADD_SUBSCRIPTION_DIALOG");
				}
			}
		}
	}
	
	@Override
	public void onUserAccountRemove(Account removedAccount) {
		// Types 3 and 4 switch back to the search view. The favourites list is emptied, and the
		// map is cleared if favourites are open.
		if (activeDataType == 3 || activeDataType == 4) {
			fragmentStateChanger.openMapAndShowSearch();
		}
		if (listFragment != null) {
			listFragment.updateDataInList(0, null);
		}
		if (getCurrentActiveList() == 0 && mapFragment != null) {
			mapFragment.showAnnouncements(null, false);
		}
	}

	@Override
	public MobileAppTracker getMobileAppTracker() {
		return fragmentStateChanger.getMobileAppTracker();
	}
	
	@Override
	public void synchronizeFavourites() {
		fragmentStateChanger.synchronizeFavourites();
	}
	
	@Override
	public void sortClassifiedsViaComparator(ClassfiedSort sort) {
		ClassfiedData data = fragmentStateChanger.getClassfiedManager().getLastClassfiedData();
		Announcements classifieds = data.getAnnouncements();
		
		if (classifieds != null) {
			classifieds.sort(sort);
			data.getOutputXML().setSort(sort);
			
			if (listFragment != null) {
				listFragment.updateDatainCurrentList(classifieds);
			}
			
			if (mapFragment != null) {
				mapFragment.showSearchParams();
				mapFragment.showAnnouncements(classifieds, 0, 24, true);
			}
		}
	}
	
	@Override
	public void openLoginDialog(int actionType, Bundle actionData) {
		fragmentStateChanger.showLoginDialog(actionType, actionData);
	}
}
