/*
 * Declares the operations that a map-and-list search screen provides to the fragments inside it.
 * These cover showing announcements on the map or list, starting loads from the map, list or
 * favourites, sorting, keeping the selection the same in both views, and handling the list panel's
 * state. Error messages, login, favourites and analytics tracking are also included. It declares
 * contracts only and holds no behaviour.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import android.os.Bundle;
import android.view.View;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.map.list.ClassifiedListFragment;
import ru.dorvania.irealtor.tablet.map.list.SandwichFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.ya.MapFragment;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.actions.BaseDataAction;

public interface MapMethods {
	/**
	 * selectedIndex marks one announcement on the map and listPosition gives the matching list
	 * row. The shorter overload below leaves both out.
	 */
	void showAnnouncementsOnMap(Announcements announcements, int selectedIndex, int listPosition, boolean ignoreBounds);
	void showAnnouncementsOnMap(Announcements announcements, boolean ignoreBounds);
	void addQueryToFavourite();
	SandwichFragment getSandwichList();
	ClassifiedListFragment getCurrentListFragment();
	ClassifiedListFragment getListFragment(int position);
	void removeMyClassified(Announcement classifield);
	void showClassfieldsAsTable();
	void startLoadingFromMap(OutputXML query);
	void startLoadingFromList(OutputXML query);
	void startLoadingFavClassfields(ClassfiedSort sort);
	void sortClassifiedsViaComparator(ClassfiedSort sort);
	void checkItemOnMap(int position);
	/**
	 * Selects a list item either by position or by the announcement itself.
	 */
	void checkItemOnList(int position);	
	void checkItemOnList(Announcement at);
	void openListGroup(int position, boolean animate);
	int getListGroupState();
	ClassfiedManager getClassfieldManager();
	/**
	 * List panel visibility is passed as a byte code, the same type used by getListFragmentState
	 * and changeListFragmentState.
	 */
	void notifyMapAboutListState(byte visibleState);
	void notifyMapAboutListGroupState(ClassifiedListFragment fragment, int newState);
	void showAnnouncementsOnList(Announcements announcements);
	MobileAppTracker getMobileAppTracker();
	int getCurrentListDataType();
	boolean isTwoFragmentsMode();
	byte getListFragmentState();
	void changeListFragmentState(byte visibleState);
	MapFragment getMapFragment();
	void showErrorMessage(int textId, View.OnClickListener listener);
	void showErrorMessage(int textId);
	void showErrorMessage(CharSequence message, int textId, View.OnClickListener listener);
	BaseDataAction getClassfiedDataActions();
	void openLoginDialog(int loginType, Bundle extra);
	void hideErrorMessage();
	int getListSelectedIndex();
	void addFavourite(Announcement at, int listPosition, boolean showRank);
	void synchronizeFavourites();
}
