/*
 * Shows two stacked child list fragments, one for favourites and one for the current map result
 * set, under a bar of buttons, and forwards list events to the parent fragment's MapMethods.
 * onAttach takes the parent as MapMethods. onCreateView then creates or reuses the two lists,
 * wires the buttons and restores saved state, and onStart opens the current list. Two fields carry
 * the shared state: currentFragmentState records whether this fragment is shown or hidden, and
 * currentOpenedListView records which list is open. Most changes to either are reported back to
 * the map through MapMethods.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.main.fragments.MapMethods;
import ru.dorvania.irealtor.tablet.map.dialog.BaseSortDialog;
import ru.dorvania.irealtor.tablet.map.dialog.FavouriteSortDialog;
import ru.dorvania.irealtor.tablet.map.dialog.MapSortDialog;
import ru.dorvania.irealtor.tablet.map.dialog.SortByStatusDialog;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.utils.CheatSheet;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;

/**
 * The child list fragments call back into this class through the implemented listener interfaces,
 * so list taps, swipes, favourite toggles and paging requests all end up in the methods below.
 */
public class SandwichFragment extends Fragment implements ClassifiedListFragment.ClassfieldListListener, OnClassfieldCheckListener, ClassifiedListFragment.OnTitleClickListener {

    /**
     * Child fragment tags; getListFragment finds the lists by these tags in the child fragment
     * manager.
     */
    public static final String FAVOURITES_LIST_TAG = "FAVOURITES_LIST";
    public static final String SECOND_LIST_TAG = "SECOND_LIST";
    public static final String LIST_TAG = "LIST_FRAGMENT";

    /**
     * List selectors; getListFragment maps 0 to the favourites list and every other value to the
     * second list.
     */
    public static final int FAVOURITE_LIST_VIEW = 0;
    public static final int SECOND_LIST_VIEW = 1;

    /**
     * Visible is 1 and hidden is -1, so multiplying the state by -1 toggles it.
     */
    public static final byte LIST_FRAGMENT_VISIBLE = 1;
    public static final byte LIST_FRAGMENT_HIDDEN = -1;

    private static final String VISIBILITY_STATE_BUNDLE = "visibility_state";
    private static final String OPENED_LIST_VIEW_BUNDLE = "opened_list_view";

    /**
     * Starts visible, and is overwritten by the saved byte in onCreateView after recreation.
     */
    private byte currentFragmentState = LIST_FRAGMENT_VISIBLE;
    private int currentOpenedListView = SECOND_LIST_VIEW;

    private CompoundListTitle secondListHiddenTitle;
    private View addToFavourite;
    private View setFilterByStatus;

    private View synchronizeButton;

    private MapMethods mapMethods;

    /**
     * Limits the map notification in onStart to the first start of this instance.
     */
    private boolean isFirstTimeStarted = true;

    /**
     * One listener serves every bottom button and dispatches on the clicked view's id.
     */
    private View.OnClickListener onBottomButtonsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseSortDialog sortDialog;
            switch (v.getId()) {
                case R.id.hideList:
                    // Toggles the state: 1 * -1 gives -1 (hide) and -1 * -1 gives 1 (show).
                    changeVisibility((byte) (currentFragmentState * -1));
                    break;

                case R.id.showSortDialog:
                    // The dialog type depends on which list is open; see openSortDialog.
                    sortDialog = openSortDialog();
                    sortDialog.setMapMethods(mapMethods);
                    sortDialog.show(getFragmentManager(), "sortDialog");
                    break;

                case R.id.showAsTable:
                    mapMethods.showClassfieldsAsTable();
                    break;

                case R.id.secondListHidden:
                    onHiddenSecondListClick();
                    break;

                case R.id.queryToFavourite:
                    mapMethods.addQueryToFavourite();
                    break;

                case R.id.setFilterByStatus:
                    openFilterByStatus();
                    break;

                case R.id.sync:
                    mapMethods.synchronizeFavourites();
                    break;
            }
        }
    };

    /**
     * A long press sets up a tip for the pressed button and returns true to consume the press. Ids
     * with no case here, such as the hidden second-list title, return false.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.hideList:
                    CheatSheet.setup(v, R.string.tip_toast_hide_list);
                    return true;
                case R.id.showSortDialog:
                    CheatSheet.setup(v, R.string.tip_toast_set_sort);
                    return true;
                case R.id.showAsTable:
                    CheatSheet.setup(v, R.string.tip_toast_show_as_table);
                    return true;
                case R.id.setFilterByStatus:
                    CheatSheet.setup(v, R.string.tip_toast_set_filter);
                    return true;

                case R.id.queryToFavourite:
                    CheatSheet.setup(v, R.string.tip_toast_add_query_to_favourites);
                    return true;
                case R.id.sync:
                    CheatSheet.setup(v, R.string.tip_toast_synchronize);
                    return true;
            }
            return false;
        }
    };

    /**
     * Called when a status is chosen. It writes the status into the last request's OutputXML and
     * reloads the map with that same object. It does nothing while mapMethods is null.
     */
    private SortByStatusDialog.OnCheckFilterStatusListener onFilterCheckListener = new SortByStatusDialog.OnCheckFilterStatusListener() {

        @Override
        public void onCheckFilterStatus(int checkedStatus) {
            if (mapMethods != null) {
                OutputXML outXML = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
                outXML.setStatusId(getResources(), checkedStatus);
                mapMethods.startLoadingFromMap(outXML);
            }
        }
    };

    /**
     * The favourites list always gets FavouriteSortDialog with 0. The second list gets
     * MapSortDialog built for that list's data type.
     */
    private BaseSortDialog openSortDialog() {
        if (getCurrentOpenedListView() == FAVOURITE_LIST_VIEW) {
            return FavouriteSortDialog.getInstance(0);
        } else {
            BaseSortDialog sortDialog = MapSortDialog.getInstance(getCurrentList().getDataType());
            return sortDialog;
        }
    }

    private void openFilterByStatus() {
        // The dialog opens with the status already stored in the last request, so the current
        // filter appears preselected.
        SortByStatusDialog dialog = SortByStatusDialog.getInstance(mapMethods.getClassfieldManager().getLastClassfiedData()
                .getOutputXML().getStatusId());
        dialog.setListener(onFilterCheckListener);
        // The dialog goes into the child fragment manager under this tag, and onCreateView looks
        // it up by the same tag.
        dialog.show(getChildFragmentManager(), "SORT_BY_STATUS_DIALOG");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement MapMethods; otherwise this cast throws
        // ClassCastException.
        mapMethods = (MapMethods) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /**
         * Создаём фрагмент со списком избранного
         */
        ClassifiedListFragment favouritesList = getListFragment(FAVOURITE_LIST_VIEW);
        // The child fragment manager keeps child lists across recreation, so a new favourites list
        // is added only when none is found.
        if (favouritesList == null) {
            setFavouritesListView();
        }

        /**
         * Создаём фрагмент со списком "Найдено"
         */
        ClassifiedListFragment secondList = getListFragment(SECOND_LIST_VIEW);

        // The data type defaults to 1 when the parent has no arguments or no MAP_DATA_TYPE_TO_OPEN
        // key.
        int openedListType = 1;
        if (getParentFragment().getArguments() != null) {
            openedListType = getParentFragment().getArguments().getInt("MAP_DATA_TYPE_TO_OPEN", 1);
        }

        // An existing second list is switched to the requested data type instead of being
        // replaced.
        if (secondList == null) {
            setSecondListView(openedListType);
        } else {
            secondList.changeDataType(openedListType);
        }

        // The view is inflated without a parent. The buttons found below are stored in fields
        // because changeFavouriteVisibility toggles them later.
        View rootView = inflater.inflate(R.layout.fragment_classfield_list, null);
        secondListHiddenTitle = (CompoundListTitle) rootView.findViewById(R.id.secondListHidden);
        secondListHiddenTitle.setOnClickListener(onBottomButtonsListener);
        // The count stays at 0 until updateDataInList supplies data for the second list.
        secondListHiddenTitle.setCount(0);

        View hideListButton = rootView.findViewById(R.id.hideList);
        hideListButton.setOnClickListener(onBottomButtonsListener);
        hideListButton.setOnLongClickListener(onLongClickListener);

        View showSortDialogButton = rootView.findViewById(R.id.showSortDialog);
        showSortDialogButton.setOnClickListener(onBottomButtonsListener);
        showSortDialogButton.setOnLongClickListener(onLongClickListener);

        View showAsTableButton = rootView.findViewById(R.id.showAsTable);
        showAsTableButton.setOnClickListener(onBottomButtonsListener);
        showAsTableButton.setOnLongClickListener(onLongClickListener);

        synchronizeButton = rootView.findViewById(R.id.sync);
        synchronizeButton.setOnLongClickListener(onLongClickListener);
        synchronizeButton.setOnClickListener(onBottomButtonsListener);

        addToFavourite = rootView.findViewById(R.id.queryToFavourite);
        addToFavourite.setOnLongClickListener(onLongClickListener);
        addToFavourite.setOnClickListener(onBottomButtonsListener);

        setFilterByStatus = rootView.findViewById(R.id.setFilterByStatus);
        setFilterByStatus.setOnClickListener(onBottomButtonsListener);
        setFilterByStatus.setOnLongClickListener(onLongClickListener);

        // Restoring the saved visibility runs a show/hide transaction and notifies the map, so
        // mapMethods must already be set by onAttach.
        if (savedInstanceState != null) {
            changeVisibility(savedInstanceState.getByte(VISIBILITY_STATE_BUNDLE));
        }

        // A saved opened list is restored first. Otherwise the parent's arguments set
        // currentOpenedListView, falling back to the second list.
        if (savedInstanceState != null) {
            currentOpenedListView = savedInstanceState.getInt(OPENED_LIST_VIEW_BUNDLE, currentOpenedListView);
        } else if (getParentFragment().getArguments() != null) {
            currentOpenedListView = getParentFragment().getArguments().getInt("MAP_LIST_TO_OPEN_FIRST",
                    SECOND_LIST_VIEW);
        }

        // The favourites list is refilled from ClassfiedManager's favourites each time the view is
        // created. The SECOND_LIST_VIEW count branch in updateDataInList does not run here.
        updateDataInList(FAVOURITE_LIST_VIEW, ClassfiedManager.getFavourites(getActivity().getApplicationContext()).getClassfieds());

        // A status dialog restored by the child fragment manager is given this fragment's
        // listener, so a choice made after recreation still reloads the map.
        SortByStatusDialog filterDialog = (SortByStatusDialog) getChildFragmentManager().findFragmentByTag("SORT_BY_STATUS_DIALOG");
        if (filterDialog != null) {
            filterDialog.setListener(onFilterCheckListener);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing false applies no animation, and onCheckedListViewChange sets the content
        // visibility of both lists directly.
        openClassifiedList(currentOpenedListView, false);

        // Skipped on large portrait devices. Elsewhere it runs once per instance and tells the map
        // which list group is open and whether this fragment is shown.
        if (!DeviceUtils.isLargePortrait(getActivity().getApplicationContext()) && isFirstTimeStarted) {
            final ClassifiedListFragment openedList = getCurrentList();
            mapMethods.notifyMapAboutListGroupState(openedList, openedList.getDataType());
            mapMethods.notifyMapAboutListState(currentFragmentState);

            changeFavouriteVisibility();
            isFirstTimeStarted = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putByte(VISIBILITY_STATE_BUNDLE, currentFragmentState);
        outState.putInt(OPENED_LIST_VIEW_BUNDLE, currentOpenedListView);
    }

    /**
     * Stores the state, then shows or hides this fragment in the parent's fragment manager with a
     * right-side slide. A value other than 1 or -1 is still stored and passed to the map, but no
     * show or hide is added.
     */
    public void changeVisibility(byte visibilityState) {
        currentFragmentState = visibilityState;
        FragmentTransaction tr = getFragmentManager().beginTransaction();
        tr.setCustomAnimations(R.anim.list_in_right, R.anim.list_out_right);
        switch (currentFragmentState) {
            case LIST_FRAGMENT_VISIBLE:
                tr.show(this);
                break;
            case LIST_FRAGMENT_HIDDEN:
                tr.hide(this);
                break;
        }

        tr.commit();

        mapMethods.notifyMapAboutListState(visibilityState);
    }

    /**
     * Null data is passed to the list unchanged but sets the hidden title count to 0. A missing
     * list fragment is skipped, yet the second list's count is still updated.
     */
    public void updateDataInList(int listType, Announcements data) {
        ClassifiedListFragment listFragment = getListFragment(listType);
        if (listFragment != null) {
            listFragment.updateData(data);
        }

        if (listType == SECOND_LIST_VIEW) {
            // Only the second list updates the hidden-title counter, using the total item count
            // from the response.
            secondListHiddenTitle.setCount(data != null ? data.getTotalItems() : 0);
        }
    }

    public void updateDatainCurrentList(Announcements data) {
        updateDataInList(currentOpenedListView, data);
    }

    /**
     * Returns null until the matching child transaction has executed, for example right after
     * setSecondListView commits.
     */
    public ClassifiedListFragment getListFragment(int listType) {
        ClassifiedListFragment secondList;
        if (listType == 0) {
            secondList = (ClassifiedListFragment) getChildFragmentManager().findFragmentByTag(FAVOURITES_LIST_TAG);
        } else {
            secondList = (ClassifiedListFragment) getChildFragmentManager().findFragmentByTag(SECOND_LIST_TAG);
        }
        return secondList;
    }

    public ClassifiedListFragment getFavouriteList() {
        return getListFragment(FAVOURITE_LIST_VIEW);
    }

    public ClassifiedListFragment getSecondList() {
        return getListFragment(SECOND_LIST_VIEW);
    }

    public ClassifiedListFragment getCurrentList() {
        return getListFragment(currentOpenedListView);
    }

    public void eraseCurrentListView() {
        eraseListView(currentOpenedListView);
    }

    public void eraseListView(int listType) {
        ClassifiedListFragment listFragment = getListFragment(listType);
        if (listFragment != null) {
            listFragment.eraseList();
        }
    }

    /**
     * The new list type must be stored first, because onCheckedListViewChange and
     * changeFavouriteVisibility both read currentOpenedListView.
     */
    public void openClassifiedList(int listType, boolean isChangeListVisibility) {
        currentOpenedListView = listType;

        onCheckedListViewChange(isChangeListVisibility);

        changeFavouriteVisibility();
    }

    /**
     * Replaces whatever is in the secondList container, with the given value used as the new
     * list's data type, then updates the button visibility for it.
     */
    public void setSecondListView(int openedListType) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.secondList, ClassifiedListFragment.getInstance(openedListType), SECOND_LIST_TAG).commit();

        changeFavouriteVisibility();
    }

    private void setFavouritesListView() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.favouriteList, new ClassifiedListFragment(), FAVOURITES_LIST_TAG).commit();
    }

    public byte getCurrentFragmentState() {
        return currentFragmentState;
    }

    /**
     * addToFavourite is shown only when the second list is open, the data type is 1 and the last
     * request is a simple search. setFilterByStatus is shown only when the second list is open and
     * the data type is 3. synchronizeButton is shown only while favourites is open. The null
     * checks matter because onCreateView calls setSecondListView before the buttons are inflated.
     */
    public void changeFavouriteVisibility() {
        if (addToFavourite != null) {
            int currentListDataType = mapMethods.getCurrentListDataType();
            boolean isSearch = mapMethods.getClassfieldManager().getLastClassfiedData().getType().isSimpleSearch();
            addToFavourite
                    .setVisibility(getCurrentOpenedListView() == SECOND_LIST_VIEW
                            && (currentListDataType == 1) && isSearch ? View.VISIBLE
                            : View.GONE);
        }
        if (setFilterByStatus != null) {
            setFilterByStatus.setVisibility(getCurrentOpenedListView() == SECOND_LIST_VIEW
                    && (mapMethods.getCurrentListDataType() == 3) ? View.VISIBLE
                    : View.GONE);
        }
        if (synchronizeButton != null) {
            synchronizeButton.setVisibility(getCurrentOpenedListView() == FAVOURITE_LIST_VIEW ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void startLoadNextPortion(ClassifiedListFragment listFragment) {
        // The last request's OutputXML is changed in place: its page number goes up by one and the
        // same object is sent to load the next page.
        OutputXML lastOutputXML = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
        lastOutputXML.increasePageNum();
        mapMethods.startLoadingFromList(lastOutputXML);
    }

    @Override
    public boolean needDownloadNextPortion(ClassifiedListFragment listFragmentsecond, Announcements responceData) {
        OutputXML lastOutputXML = mapMethods.getClassfieldManager().getLastClassfiedData().getOutputXML();
        // Example: with pageCount 3, pageNum 0 or 1 returns true and pageNum 2 returns false, so
        // no request follows the last page.
        if (lastOutputXML.getPageNum() < responceData.getPageCount() - 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemTapped(ClassfieldListAdapter adapter, Announcement tappedClassfiedObject, int which) {
        // A tap on the already checked item opens the detail activity at that position. A tap on
        // any other item only moves the check.
        if (which == adapter.getCheckedAnnouncement()) {
            MultiAnnouncementActivity.startActivity(getParentFragment(), mapMethods.getMobileAppTracker(), which,
                    getCurrentList().getDataType());
        } else {
            /**
             * Отмечаем нажатое объявление и отмечаем его точку на карте
             */
            adapter.setCheckedAnnouncement(which);
            mapMethods.checkItemOnMap(which);
        }
    }

    @Override
    public void onItemSwipe(ClassfieldListAdapter adapter, Announcement tappedClassfiedObject, int which) {

        /**
         * Снимаем выбор объявления в списке и на карте
         */
        adapter.setCheckedAnnouncement(-1);
        mapMethods.checkItemOnMap(-1);
    }

    @Override
    public void onFavouriteClick(ClassifiedListFragment list, int which, boolean isSetChecked) {
        Announcement checkedClassfield = (Announcement) list.getAdapter().getItem(which);

        // When the open list has data type 3, the toggle calls removeMyClassified. For any other
        // type, addFavourite receives the item and the new checked flag.
        if (getCurrentList().getDataType() != 3) {
            mapMethods.addFavourite(checkedClassfield, which, isSetChecked);
        } else {
            mapMethods.removeMyClassified(checkedClassfield);
        }
    }

    @Override
    public void changeVisibleAnnouncements(ClassifiedListFragment list, int start, int end) {
        // Clamps the visible range to the adapter. For example, start -2 becomes 0, and end 15
        // with 10 items becomes 9.
        if (start < 0) {
            start = 0;
        }
        if (end > list.getAdapter().getCount() - 1) {
            end = list.getAdapter().getCount() - 1;
        }

        Announcements data = null;
        // The announcements come from the last result for the second list and from stored
        // favourites for the favourites list. Any other tag leaves data null.
        if (list.getTag().equals(SandwichFragment.SECOND_LIST_TAG)) {
            data = mapMethods.getClassfieldManager().getLastClassfiedData().getAnnouncements();
        } else if (list.getTag().equals(SandwichFragment.FAVOURITES_LIST_TAG)) {
            data = ClassfiedManager.getFavourites(getActivity().getApplicationContext()).getClassfieds();
        }
        // The zoom rule depends on the search type: simple searches use the after-all-load
        // setting, and other searches use the scrolling setting.
        boolean isSimpleSearch = mapMethods.getClassfieldManager().getLastClassfiedData().getType().isSimpleSearch();
        boolean needToZoom = true;
        if (isSimpleSearch) {
            needToZoom = mapMethods.getClassfiedDataActions().isNeedToZoomOnClassfiedsAfterAllLoad();
        } else {
            needToZoom = mapMethods.getClassfiedDataActions().isNeedToZoomOnPointOnListScrolling();
        }
        mapMethods.showAnnouncementsOnMap(data, start, end, needToZoom);
    }

    public int getCurrentOpenedListView() {
        return currentOpenedListView;
    }

    @Override
    public void onFavouriteCheck() {
        ClassifiedListFragment currentOpenedList;
        // The map is told about the list that is about to open, not the current one. For example,
        // with favourites open (0), the second list is reported and then list 1 is opened with
        // animation.
        if (currentOpenedListView == FAVOURITE_LIST_VIEW) {
            currentOpenedList = getSecondList();
        } else {
            currentOpenedList = getFavouriteList();
        }
        mapMethods.notifyMapAboutListGroupState(currentOpenedList, currentOpenedList.getDataType());
        openClassifiedList(currentOpenedListView == FAVOURITE_LIST_VIEW ? SECOND_LIST_VIEW : FAVOURITE_LIST_VIEW, true);
    }

    public void onHiddenSecondListClick() {
        // Reports the second list to the map before opening it with animation, in the same order
        // as onFavouriteCheck.
        mapMethods.notifyMapAboutListGroupState(getSecondList(), getSecondList().getDataType());
        openClassifiedList(SECOND_LIST_VIEW, true);
    }

    public void setHiddenSecondListTitle(CharSequence title) {
        secondListHiddenTitle.setTitle(title);
    }

    public void setHiddenSecondListCount(int count) {
        secondListHiddenTitle.setCount(count);
    }

    /**
     * Marks the open list as checked and the other as unchecked, and clears the selected item in
     * both adapters. Both list fragments must already exist, because their methods are called
     * without null checks.
     */
    private void onCheckedListViewChange(boolean isChangeListVisibility) {
        ClassifiedListFragment hiddenList;
        ClassifiedListFragment checkedList;
        if (currentOpenedListView == FAVOURITE_LIST_VIEW) {

            hiddenList = getListFragment(SECOND_LIST_VIEW);
            checkedList = getListFragment(FAVOURITE_LIST_VIEW);
            changeSecondListViewVisibility(false, isChangeListVisibility);
        } else {
            hiddenList = getListFragment(FAVOURITE_LIST_VIEW);
            checkedList = getListFragment(SECOND_LIST_VIEW);
            changeSecondListViewVisibility(true, isChangeListVisibility);
        }

        hiddenList.setIsChecked(false);
        checkedList.setIsChecked(true);

        hiddenList.getAdapter().setCheckedAnnouncement(-1);
        checkedList.getAdapter().setCheckedAnnouncement(-1);

        // With animation requested, only the second list's show/hide transaction changes what is
        // visible. Without it, each list's content visibility is set directly.
        if (!isChangeListVisibility) {
            checkedList.setContentVisibility(View.VISIBLE);
            hiddenList.setContentVisibility(View.GONE);
        }
    }

    /**
     * Shows the second list when isVisible is true and hides it otherwise. The bottom slide
     * animation is used only when isChangeListVisibility is true.
     */
    private void changeSecondListViewVisibility(boolean isVisible, boolean isChangeListVisibility) {
        ClassifiedListFragment secondList = getListFragment(SECOND_LIST_VIEW);

        if (secondList == null) {
            secondList = ClassifiedListFragment.getInstance(SECOND_LIST_VIEW);
        }

        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        if (isChangeListVisibility) {
            tr.setCustomAnimations(R.anim.list_in_bottom, R.anim.list_out_bottom);
        }
        if (isVisible) {
            tr.show(secondList);
        } else {
            tr.hide(secondList);
        }
        // Unlike commit, commitAllowingStateLoss does not throw when called after the state has
        // been saved, but the change may then be lost on recreation.
        tr.commitAllowingStateLoss();
    }

    /**
     * Returns the parent cast in onAttach; it stays null before attachment.
     */
    protected MapMethods getMapMethods() {
        return mapMethods;
    }

}
