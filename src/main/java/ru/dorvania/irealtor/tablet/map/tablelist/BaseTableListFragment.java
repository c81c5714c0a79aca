/*
 * Drives a two-tab table screen. The first tab always shows favourites (type 0). The second tab
 * shows a list whose type number comes from the arguments or the saved state. Tab clicks check one
 * tab, update the bottom-button visibility and swap in a TableContent child fragment tagged
 * FAVOURITE_TABLE or FOUNDED_TABLE. Loads are started through fragmentStateChanger, and the
 * results come back through the overridden callbacks, which push data into the matching child
 * table and update the tab counts. Sort and status-filter choices are written into the last
 * query's OutputXML and reload it. For simple searches with no region, the region comes from saved
 * map bounds or the device location.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.CustomRegion;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.fragments.ClassfiedsFragment;
import ru.dorvania.irealtor.tablet.map.dialog.BaseSortDialog;
import ru.dorvania.irealtor.tablet.map.dialog.ChangeClassifiedStatusDialog;
import ru.dorvania.irealtor.tablet.map.dialog.DeleteClassifiedDialog;
import ru.dorvania.irealtor.tablet.map.dialog.SortByStatusDialog;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.ya.MapFragmentData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;
import ru.dorvania.irealtor.tablet.utils.CheatSheet;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.dorvania.irealtor.tablet.loaders.ClassfieldLoader;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;

/**
 * Overrides the loader and account callbacks of ClassfiedsFragment. The fragmentStateChanger used
 * throughout is inherited from that base, since it is not declared here.
 */
public class BaseTableListFragment extends ClassfiedsFragment {
    public static final String TAG = "CLASSIFIEDS_TABLE";
    
    /**
     * Holds a single pending action that runs and is cleared on the next onResume. Setting a new
     * one before then replaces the old one.
     */
    private DelayedActions delayedActions;

    /**
     * Set when a single location update is requested, so that onDestroy can unregister it.
     */
    private LocationListener locationListener;

    /**
     * Records which tab is selected, either TYPE_FAVOURITE or TYPE_SECOND_TAB. onCreateView may
     * override the default from the arguments and then from the saved state, and
     * onSaveInstanceState writes it back.
     */
    private int currentContentType = TYPE_SECOND_TAB;
    /**
     * favouriteTab is always given type 0.
     */
    private TableTypeTab favouriteTab;    
    /**
     * secondTab's type decides the sort source, the bottom buttons and whether loads apply. The
     * types handled in this class are 0 to 4.
     */
    private TableTypeTab secondTab;
    
    /**
     * These lookups can return null when a layout lacks a button. setBottomButtonsButtonsListeners
     * skips null buttons when wiring listeners.
     */
    private View favouriteAllButton;
    private View filterByStatusButton;
    private View syncButton;
    /**
     * sortButton only receives the long-press tip in this class.
     */
    private View sortButton;
    
    /**
     * Orientation-specific helper created in onCreateView. It rebuilds the sort tabs and finishes
     * the view setup, so it must exist before any tab click or sort change reaches it.
     */
    private TableListFragmentContent contentMethods;
    
    /**
     * These values are used for currentContentType and as the key for getTypeTab. For
     * TABLE_TAB_TO_OPEN_FIRST, 0 selects favourites and any other value selects the second tab.
     */
    public static final int TYPE_FAVOURITE = 0;
    public static final int TYPE_SECOND_TAB = 1;
    
    /**
     * The two tabs act as a radio pair. Clicking the tab that is already checked does nothing.
     * Otherwise both are toggled, so one stays checked as long as they started opposite.
     */
    private View.OnClickListener onTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TableTypeTab tab = (TableTypeTab)v;
            if(!tab.isChecked()){
                favouriteTab.toggle();
                secondTab.toggle();

                if(v.getId() == R.id.favouritesTab){
                    setCheckedTabType(TYPE_FAVOURITE);                 
                }else if(v.getId() == R.id.foundedTab){
                    setCheckedTabType(TYPE_SECOND_TAB);                 
                }
                
                // Sort tabs are rebuilt for the newly selected tab, and then changeTableContent
                // shows that tab's table fragment.
                contentMethods.prepareSortTabs();
                changeTableContent();
            }
        }
    };
    
    /**
     * Shared by the close, favourite-all, filter and sync buttons. It dispatches on the clicked
     * view's id.
     */
    protected View.OnClickListener onButtonsClickListener = new View.OnClickListener() {        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sync:
                    fragmentStateChanger.synchronizeFavourites();
                    break;
                case R.id.closeTable:
                    // Passes the selected tab and the second tab's type to the state changer when
                    // leaving the table.
                    fragmentStateChanger.openMapAndCloseTable(getCheckedTabType(), secondTab.getType());                   
                    break;
                case R.id.favouriteAll:
                    // Saves the last search query into the favourite-query table. The tracked
                    // count is the saved-query count plus one, which is the count after this add:
                    // 5 saved queries are reported as 6. The left menu is invalidated after the
                    // insert.
                    OutputXML lastQueryXML = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
                    StatisticMethods.trackAddSearchToFavorites(fragmentStateChanger.getMobileAppTracker(), lastQueryXML, ClassfiedManager.getSavedQueies().getCount() + 1);
                    BaseClassifiedDataBase.getInstance(getActivity().getApplicationContext()).getQueryFavouriteTable().add(lastQueryXML);

                    fragmentStateChanger.invalidateLeftMenu();

                    Toast.makeText(getActivity().getApplicationContext(), R.string.query_add_favourite, Toast.LENGTH_SHORT).show();                    
                    break;
                case R.id.sort:
                    openSortDialog();
                    break;
                case R.id.filterByStatus:
                    openFilterByStatusDialog();
                    break;

            }
        }
    };

    /**
     * Writes the chosen status id into the last query's OutputXML and starts a full reload with
     * it. onStartLoadFromServer then stores the reload-prepared query and clears the old results.
     */
    private SortByStatusDialog.OnCheckFilterStatusListener onFilterCheckListener = new SortByStatusDialog.OnCheckFilterStatusListener() {
        @Override
        public void onCheckFilterStatus(int checkedStatus) {
            OutputXML outputXML = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
            outputXML.setStatusId(getResources(), checkedStatus);

            fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, outputXML);
        }
    };

    /**
     * Applies the sort to the checked tab's data source and rebuilds the sort tabs. It always
     * returns false.
     */
    private BaseSortDialog.OnSortSelectedListener onSortSelectedListener = new BaseSortDialog.OnSortSelectedListener() {
        @Override
        public boolean onSortSelected(ClassfiedSort sort) {
            setCurrentContentSort(sort);
            contentMethods.prepareSortTabs();                
            return false;
        }           
    };


    /**
     * Maps each bottom button id to a tip string. An id with no tip leaves textID at 0, so the
     * long press is not consumed and the method returns false.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int textID = 0;

            switch (v.getId()) {
                case R.id.sync:
                    textID = R.string.tip_toast_synchronize;
                    break;
                case R.id.closeTable:
                    textID = R.string.tip_toast_show_as_list;
                    break;
                case R.id.favouriteAll:
                    textID = R.string.tip_toast_add_query_to_favourites;
                    break;
                case R.id.sort:
                    textID = R.string.tip_toast_set_sort;
                    break;
                case R.id.filterByStatus:
                    textID = R.string.tip_toast_set_filter;
                    break;
            }

            if (textID != 0) {
                CheatSheet.setup(v, textID);
                return true;
            }
            return false;
        }
    };
    
    /**
     * An add is tracked with the favourites count as it will be afterwards, the current count plus
     * one; removals are not tracked. The flag is set on the announcement object at once, and the
     * change is then passed to UserDataService through the intent it builds.
     */
    private TableAdapter.OnTableFavouriteClickListener favouriteListener = new TableAdapter.OnTableFavouriteClickListener() {        
        @Override
        public void onTableFavouriteClick(Announcement classified, int position, boolean isAddToFavourite) {
            if(isAddToFavourite){
                UserClassfieds favouritesClassifieds = ClassfiedManager.getFavourites(getActivity().getApplicationContext());
                int countIfAdded = favouritesClassifieds.getCount() + 1;
                StatisticMethods.trackAddClassifiedToFavorites(getActivity().getApplicationContext(), fragmentStateChanger.getMobileAppTracker(), classified, countIfAdded);
            }

            classified.setInFavourites(isAddToFavourite);            
            getActivity().startService(UserDataService.favouriteClassfied(getActivity().getApplicationContext(), classified, isAddToFavourite));
        }

        @Override
        public void onDeleteMyClassfied(Announcement classfied) {
            // The dialog is tagged DELETE_CLASSIFIED_DIALOG so that onCreateView can find it after
            // recreation and reattach onDeleteListener. Listeners held in fields are not kept when
            // a dialog fragment is recreated.
            DeleteClassifiedDialog deleteDialog = DeleteClassifiedDialog.getInstance(getActivity().getApplicationContext(), classfied);
            deleteDialog.setCallback(onDeleteListener);
            deleteDialog.show(getFragmentManager(), "DELETE_CLASSIFIED_DIALOG"); 
        };
    };

    /**
     * Only the start of a delete is acted on. The cached results are cleared, the last query is
     * reloaded from the server and a user-data refresh is started through the service. It returns
     * false, and the finish and status-change callbacks do nothing here.
     */
    private ChangeClassifiedStatusDialog.OnClassfiedChangeStatus onDeleteListener = new ChangeClassifiedStatusDialog.OnClassfiedChangeStatus() {     
            @Override
            public boolean onStartDeleteClassfied(String id) {
                ClassfiedData currentData = fragmentStateChanger.getClassfiedManager().getLastClassfiedData();
                currentData.clearAnnouncements();
                currentData.getOutputXML().prepareToReload();      
                fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, currentData.getOutputXML());
                getActivity().startService(UserDataService.updateUserData(getActivity().getApplicationContext()));
                
                return false;
            }

            @Override
            public void onFinishDeleteClassfied(String id) {
                
            }

            @Override
            public void onChangeClassfiedStatus(String classfiedID, int newStatusID) {
                
            }
    };
    
    /**
     * The bundle may hold TABLE_SECOND_TAB_TYPE and TABLE_TAB_TO_OPEN_FIRST, which onCreateView
     * reads.
     */
    public static BaseTableListFragment getInstance(Bundle bundle) {
        BaseTableListFragment content = new BaseTableListFragment();
        content.setArguments(bundle);
        
        return content;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_table_classfield, container, false);
        
        View closeTable = root.findViewById(R.id.closeTable);        
        setBottomButtonsButtonsListeners(closeTable);               

        sortButton = root.findViewById(R.id.sort); 
        if (sortButton != null) {
            sortButton.setOnLongClickListener(onLongClickListener);
        }

        favouriteAllButton = root.findViewById(R.id.favouriteAll);
        setBottomButtonsButtonsListeners(favouriteAllButton); 

        filterByStatusButton = root.findViewById(R.id.filterByStatus);
        setBottomButtonsButtonsListeners(filterByStatusButton); 
        
        syncButton = root.findViewById(R.id.sync);
        setBottomButtonsButtonsListeners(syncButton); 
        
        favouriteTab = (TableTypeTab)root.findViewById(R.id.favouritesTab);
        favouriteTab.setOnClickListener(onTabClickListener);
        favouriteTab.setType(fragmentStateChanger.getClassfiedManager(), 0);
        
        secondTab = (TableTypeTab)root.findViewById(R.id.foundedTab);
        secondTab.setOnClickListener(onTabClickListener);
        // The arguments set the initial second-tab type and the selected tab. A missing
        // TABLE_SECOND_TAB_TYPE reads as 0, because Bundle.getInt defaults to 0.
        if(getArguments() != null){
            secondTab.setType(fragmentStateChanger.getClassfiedManager(), getArguments().getInt("TABLE_SECOND_TAB_TYPE"));   
            currentContentType = (getArguments().getInt("TABLE_TAB_TO_OPEN_FIRST") == 0) ? TYPE_FAVOURITE : TYPE_SECOND_TAB;
        }

        // Saved state is applied after the arguments, so after recreation the saved values win. A
        // missing secondTabType falls back to 1, and a missing currentContentType reads as 0,
        // which is favourites.
        if(savedInstanceState != null){
           secondTab.setType(fragmentStateChanger.getClassfiedManager(), savedInstanceState.getInt("secondTabType", 1));
           currentContentType = savedInstanceState.getInt("currentContentType");
        }
        
        // The helper follows the current orientation, so a rotation builds the other
        // implementation.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            contentMethods = new TableListPortFragment(this);            
        }else{
            contentMethods = new TableListLandFragment(this);
        }
        
        // Applies the final tab choice and bottom-button visibility, then lets the helper finish
        // its part of the view.
        setCheckedTabType(currentContentType);     
        contentMethods.onParentCreateViewFinished(root);

        // A sort dialog still held by the child manager, for example one left open before rotating
        // to portrait, is removed in portrait.
        removeSortDialogInPortraitOrientation();
        
        // Restored dialogs lose their listeners, so they are reattached here. Each is looked up in
        // the manager it was shown with: the delete dialog in getFragmentManager and the status
        // dialog in getChildFragmentManager.
        DeleteClassifiedDialog deleteDialog = (DeleteClassifiedDialog)getFragmentManager().findFragmentByTag("DELETE_CLASSIFIED_DIALOG");
        if(deleteDialog != null){
            deleteDialog.setCallback(onDeleteListener);   
        }
        
        SortByStatusDialog dialog = (SortByStatusDialog)getChildFragmentManager().findFragmentByTag("SORT_BY_STATUS_DIALOG");
        if (dialog != null) {
            dialog.setListener(onFilterCheckListener);
        }
        
        return root;
    }

    /**
     * Skips a null button, so buttons missing from the layout are simply not wired.
     */
    private void setBottomButtonsButtonsListeners(View button) {
        if(button != null){
            button.setOnClickListener(onButtonsClickListener);
            button.setOnLongClickListener(onLongClickListener); 
        }        
    }
    
    private void removeSortDialogInPortraitOrientation() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            BaseSortDialog sortDialog = (BaseSortDialog)getChildFragmentManager().findFragmentByTag("SORT_DIALOG");
            if(sortDialog != null){
                getChildFragmentManager().beginTransaction().remove(sortDialog).commit();
            }
        }
    }
    
    /**
     * Opens the table child for whichever tab setCheckedTabType marked in onCreateView, once the
     * view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        changeTableContent();
    }
    
    /**
     * Work deferred to the next onResume. onActivityResult uses it so the tab switch happens only
     * after the fragment has resumed.
     */
    public static interface DelayedActions{
        public void doAction();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(delayedActions != null){
            // The action is cleared after it runs, so it runs only once.
            delayedActions.doAction();
            delayedActions = null;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Every start re-checks whether the second tab's list still needs a server load.
        checkIsNeedToDownloadClassfieds();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentContentType", currentContentType);
        // Restored in onCreateView, where these values take precedence over the arguments.
        outState.putInt("secondTabType", secondTab.getType());
    }

    @Override
    public void onDestroy() {
        // A pending single-update request is cancelled so the listener does not call into a
        // destroyed fragment.
        if (locationListener != null) {
            ((LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }
    
    /**
     * Loads only when the second tab is type 1 or 3 and the last data has no announcements list.
     * For a type 1 simple search whose query has no region, a region is built first: from the
     * saved map span if one exists, otherwise from the device location. Every other case loads the
     * reload-prepared query as it stands.
     */
    private void checkIsNeedToDownloadClassfieds(){
        if((secondTab.getType() == 1 || secondTab.getType() == 3) && fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getAnnouncements() == null){
            ClassfiedData data =  fragmentStateChanger.getClassfiedManager().getLastClassfiedData();             
            OutputXML xml = data.getOutputXML();  
            xml = xml.prepareToReload();
            if (data.getType().isSimpleSearch() && secondTab.getType() == 1 && xml.getRegion() == null) {
                // The table shows its loading state at once because the location path may only
                // start the load later, after a location fix arrives.
                TableContent tableContent = getContentTable("FOUNDED_TABLE");
                if (tableContent != null) {
                    tableContent.onClassifiedStartLoading();
                }
                // The saved map state supplies the visible centre and the corner points used for
                // the region.
                MapFragmentData mapData = MapFragmentData.loadFromPrefs(getActivity().getApplicationContext());
                if(mapData != null){                       
                    GeoPoint southWest = mapData.getSouthWestSpanPoint();
                    GeoPoint northEast = mapData.getNorthEastSpanPoint();
                    GeoPoint visibleCenter = mapData.getCenter();
                    CustomRegion region = new CustomRegion(visibleCenter, northEast, southWest, getActivity().getApplicationContext());
                    xml.setRegion(region);      
                    fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, xml);
                }else{
                    startLoadingInCurrentLocation(xml);                    
                }                
            } else {
                fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, xml);
            }
        }
    }
    
    public int getCheckedTabType(){
        return currentContentType;
    }
    
    /**
     * Goes through the tab click listener, so nothing happens if favourites is already checked.
     */
    public void openFavouriteTab(){
        favouriteTab.performClick();        
    }
    
    /**
     * Switches the second tab to a new type and selects it. openTable then replaces FOUNDED_TABLE
     * if the existing one has a different type. When needToLoadData is true, loading follows the
     * same rules as onStart.
     */
    public void setSecondTab(int type, boolean needToLoadData){
        secondTab.setType(fragmentStateChanger.getClassfiedManager(), type);
        setCheckedTabType(TYPE_SECOND_TAB);
        contentMethods.prepareSortTabs();
        openTable("FOUNDED_TABLE", secondTab.getType());
        
        if(needToLoadData){
            checkIsNeedToDownloadClassfieds();
        }
    }
    
    /**
     * Replaces any pending action. The new action runs on the next onResume.
     */
    public void setDelayedActions(DelayedActions actions){
        delayedActions = actions;
    }
    
    /**
     * A value other than the two constants still updates currentContentType but leaves both tabs'
     * checked states unchanged.
     */
    private void setCheckedTabType(int type){
        currentContentType = type;
        if(currentContentType == TYPE_FAVOURITE){
            favouriteTab.setChecked(true);
            secondTab.setChecked(false);            
        }else if(currentContentType == TYPE_SECOND_TAB){
            favouriteTab.setChecked(false);
            secondTab.setChecked(true);
        }

        // Visibility depends on both the selected tab and secondTab's type. It must therefore be
        // recomputed after the second tab's type changes, which setSecondTab does through this
        // method.
        favouriteAllButton.setVisibility(getFavouriteAllButtonVisibility(type));
        filterByStatusButton.setVisibility(getFilterByStatusVisibility(type));
        syncButton.setVisibility(getSyncVisibility(type));
    }
    
    private int getSyncVisibility(int type) {
        // Sync is shown only on the favourites tab.
        return (type == TYPE_FAVOURITE) ? View.VISIBLE : View.GONE;
    }

    private int getFavouriteAllButtonVisibility(int type) {
        // Shown only when the second tab is selected, its type is 1 and the last data is a simple
        // search.
        return ((type == TYPE_SECOND_TAB) && secondTab.getType() == 1 && fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getType().isSimpleSearch()) ? View.VISIBLE : View.GONE;
    }

    private int getFilterByStatusVisibility(int type) {
        // Shown only when the second tab is selected with type 3.
        return ((type == TYPE_SECOND_TAB) && secondTab.getType() == 3) ? View.VISIBLE : View.GONE;
    }

    /**
     * Returns null for any value other than TYPE_FAVOURITE or TYPE_SECOND_TAB.
     */
    public TableTypeTab getTypeTab(int type){
        TableTypeTab tab = null;
        switch (type) {
            case TYPE_FAVOURITE:
                tab = favouriteTab;
                break;
            case TYPE_SECOND_TAB:
                tab = secondTab;
                break;

        }
        return tab;
    }
    
    protected TableTypeTab getCheckedTypeTab(){
        return getTypeTab(currentContentType);
    }
    
    /**
     * Picks the sort by the checked tab's type. Type 0 reads from favourites, type 2 from history,
     * and types 1, 3 and 4 from the last query's OutputXML. Any other type gives null. For
     * example, with favourites checked the type is 0, so the favourites sort is returned.
     */
    protected ClassfiedSort getCurrentContentSort(){             
        TableTypeTab currentTableTab = getCheckedTypeTab();
        ClassfiedSort sort = null;
        switch (currentTableTab.getType()) {
            case 0:
                sort = ClassfiedManager.getFavourites(getActivity().getApplicationContext()).getSort();               
                break;
            case 1:
                sort = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().getSort();               
                break;
            case 2:
                sort = ClassfiedManager.getHistory(getActivity().getApplicationContext()).getSort();
                break;
            case 3:
                sort = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().getSort();               
                break;
            case 4:
                sort = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().getSort();               
                break;
        }
        
        return sort;
    }
    
    /**
     * Does nothing when the new sort equals the current one. Favourites and history store the sort
     * and reload through their own loaders. Types 1 and 3 put the sort into the last query and
     * reload from the server. Type 4 sorts the list already loaded, in place, and redelivers it
     * without any server request.
     */
    protected void setCurrentContentSort(ClassfiedSort sort){
        TableTypeTab currentTableTab = getCheckedTypeTab();
        ClassfiedSort oldSort = getCurrentContentSort();
        if(!oldSort.equals(sort)){
            if(currentTableTab.getType() == 0){
                ClassfiedManager.getFavourites(getActivity().getApplicationContext()).setFavSort(sort);
                fragmentStateChanger.startFavouriteLoading(sort);                  
            }else if(currentTableTab.getType() == 2){
                ClassfiedManager.getHistory(getActivity().getApplicationContext()).setFavSort(sort);
                fragmentStateChanger.startHistoryLoading(sort);
            }else if(currentTableTab.getType() == 1 || currentTableTab.getType() == 3){
                // The sort is set on the stored query before prepareToReload is called, so the
                // reload carries the new sort.
                fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().setSort(sort);
                OutputXML xml = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
                xml = xml.prepareToReload();
                fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, xml);                
            }else if (currentTableTab.getType() == 4) {
                ClassfiedData data = fragmentStateChanger.getClassfiedManager().getLastClassfiedData();
                data.getOutputXML().setSort(sort);
                // When no list is loaded there is nothing to re-sort, but the new sort stays in
                // the query.
                if(data.getAnnouncements() != null){
                    TableContent tableContent = getContentTable("FOUNDED_TABLE");
                    if (tableContent != null) {
                        tableContent.onClassifiedStartLoading();
                    }
                    data.getAnnouncements().sort(sort);
                    if(tableContent != null){
                        tableContent.onClassifiedLoaded(data.getAnnouncements());
                    }
                }
            }
        }
    }    
    
    /**
     * The dialog opens with the last query's current status id preselected. Its tag lets
     * onCreateView reattach the listener after recreation.
     */
    private void openFilterByStatusDialog() {
        int currentFilterStatus = fragmentStateChanger.getClassfiedManager()
                .getLastClassfiedData().getOutputXML().getStatusId();

        SortByStatusDialog dialog = SortByStatusDialog.getInstance(currentFilterStatus);
        dialog.setListener(onFilterCheckListener);
        dialog.show(getChildFragmentManager(), "SORT_BY_STATUS_DIALOG");
    }
    
    /**
     * If neither tab is checked, no table is opened.
     */
    private void changeTableContent(){
        if(favouriteTab.isChecked()){
            openTable("FAVOURITE_TABLE", favouriteTab.getType());
        }else if(secondTab.isChecked()){
            openTable("FOUNDED_TABLE", secondTab.getType());
        }
    }
    
    /**
     * Reuses the fragment under the tag only when its table type matches. Otherwise a new
     * TableContent replaces whatever is in R.id.tableContent. The favourite listener is set on
     * every call, so a reused fragment gets it again after recreation. The commit is asynchronous,
     * so a lookup by tag straight afterwards may still find the previous fragment.
     */
    private TableContent openTable(String tag, int contentClassfiedType) {
        TableContent currentTable = getContentTable(tag);
        if(currentTable == null || currentTable.getTableType() != contentClassfiedType){
            currentTable = TableContent.getInstance(contentClassfiedType);            
            getChildFragmentManager().beginTransaction().replace(R.id.tableContent, currentTable, tag).commit();
        }
        
        currentTable.setOnTableFavouriteClick(favouriteListener);
        return currentTable;
    }
    
    private TableContent getContentTable(String tag){
        return (TableContent)getChildFragmentManager().findFragmentByTag(tag);
    }
    
    /**
     * Dialog arguments: the favourites tab uses (0, 0), a second tab of type 2 uses (0, 2) and any
     * other second-tab type uses (1, type), so type 3 gives (1, 3). This is the same grouping
     * getCurrentContentSort uses to choose its source.
     */
    private void openSortDialog() {
        BaseSortDialog sortDialog = null;
        if(favouriteTab.isChecked()){            
            sortDialog = BaseSortDialog.getSortDialog(0, 0);
        }else{
            if(secondTab.getType() == 2){
                sortDialog = BaseSortDialog.getSortDialog(0, 2);
            }else{
                sortDialog = BaseSortDialog.getSortDialog(1, secondTab.getType());
            }
        }
        sortDialog.setOnSortSelectedListener(onSortSelectedListener);
        sortDialog.show(getChildFragmentManager(), "SORT_DIALOG");                     
    }
    
    @Override
    public void onFavouriteLoaded(Announcements classfieds) {
        // Ignored when the view is gone. The tab count is the list size, or 0 for a null result.
        if(getView() != null){
            TableContent content = getContentTable("FAVOURITE_TABLE");
            if(content != null){
                content.onClassifiedLoaded(classfieds);
            }
            favouriteTab.setCount((classfieds != null) ? classfieds.getListSize() : 0);
        }
    }

    @Override
    public void onFavouriteStartLoading() {
        TableContent content = getContentTable("FAVOURITE_TABLE");
        if (content != null) {
            content.onClassifiedStartLoading();
        }
    }
    
    @Override
    public void onHistoryLoaded(Announcements classfieds) {
        // History results reach FOUNDED_TABLE only while the second tab is type 2, and are dropped
        // otherwise.
        if(getView() != null && secondTab.getType() == 2){
            TableContent content = getContentTable("FOUNDED_TABLE");
            if(content != null){
                content.onClassifiedLoaded(classfieds);
            }
            secondTab.setCount((classfieds != null) ? classfieds.getListSize() : 0);
        }
    }
    
    @Override
    public void onHistoryStartLoading() {
        // Same guard as onHistoryLoaded, so a history load does not put a non-history table into
        // its loading state.
        if (getView() != null && secondTab.getType() == 2) {
            TableContent content = getContentTable("FOUNDED_TABLE");
            if (content != null) {
                content.onClassifiedStartLoading();
            }
        }
    }

    @Override
    public void onSavedQueriesStartLoading() {
        
    }

    @Override
    public void onSavedQueriesLoaded(Map<Long, String> classfieds) {
        
    }

    @Override
    public void onLastSearchesStartLoading() {
        
    }

    @Override
    public void onLastSearchesLoaded(Map<Long, String> lastSearches) {
        
    }

    @Override
    public void onStartLoadFromServer(int loaderID, OutputXML xmlQuery) {
        // Acts only for full loads while the second tab is type 1, 3 or 4. The query is stored as
        // the last query in reload-prepared form and the old results are cleared before the table
        // shows its loading state.
        if ((secondTab.getType() == 1
                || secondTab.getType() == 3 || secondTab.getType() == 4)
                && loaderID == ClassfieldLoader.LOADER_ID_ALL) {
            fragmentStateChanger.getClassfiedManager().getLastClassfiedData().setOutputXML(xmlQuery.prepareToReload());            
            fragmentStateChanger.getClassfiedManager().getLastClassfiedData().clearAnnouncements();
            TableContent content = getContentTable("FOUNDED_TABLE");
            if (content != null) {
                content.onClassifiedStartLoading();
            }
        }
    }
    
    @Override
    public void onLoadedFromServer(BaseResponse<Announcements> result, int loaderID) {
        // Unlike onStartLoadFromServer, loaderID is not checked here, so any load result is
        // applied while the second tab is type 1, 3 or 4.
        boolean canLoadFromServer = secondTab.getType() == 3 || secondTab.getType() == 1
                || secondTab.getType() == 4;
        
        if(canLoadFromServer){
            // The count is 0 when there is no data. Type 4 shows getSelectedItems and the other
            // types show getTotalItems: with 40 total and 3 selected, type 4 shows 3 and type 1
            // shows 40.
            int newCount = (result.getData() == null) ? 0 : 
                (secondTab.getType() == 4) ? result.getData().getSelectedItems() : result.getData().getTotalItems();
            secondTab.setCount(newCount);
            
            TableContent content = getContentTable("FOUNDED_TABLE");
            if(content != null){
                content.onClassifiedLoaded(result.getData());
            }
        }
    }
    
    @Override
    public void onLoginFinished(UserData userData, IrealtorException exception, int loginAction, Bundle bundle) {
                
    }
    
    @Override
    public void onUserAccountRemove(Account removedAccount) {
        // The null checks cover an account removal that arrives before the view is created, in
        // which case the type counts as 0.
        int type = (secondTab == null) ? 0 : secondTab.getType();
        // When the second tab is type 3 or 4, the table is left and the map search is shown.
        if(type == 3 || type == 4){
            fragmentStateChanger.openMapAndShowSearch();
        }
        
        if(favouriteTab != null){
            favouriteTab.setCount(0);
        }
    }
    
    @Override
    public void onFavouriteChange(Announcement changedClassfied) {
        // Recomputes the favourites count from the cached favourites. If that tab is shown, its
        // table switches between the empty and loaded states and its adapter is invalidated
        // instead of reloading.
        if(getView() != null){ 
            UserClassfieds classfieds = ClassfiedManager.getFavourites(getActivity().getApplicationContext());
            Announcements list = classfieds.getClassfieds();

            favouriteTab.setCount((list == null) ? 0 : list.getTotalItems());
            
            if(favouriteTab.isChecked()){
                TableContent content = getContentTable("FAVOURITE_TABLE");                
                if(content != null){
                    if(list == null || list.getTotalItems() == 0){
                        content.setEmptyState();
                    }else{
                        content.setLoadedState();
                    }
                    content.getAdapter().notifyDataSetInvalidated();
                }
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 expects MapSearchActivity results: RESULT_OK carries an address and
        // RESULT_NO_DATA carries the failed query text.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {

                fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML().removeSearchParameter(-2);

                // The switch to a type 1 second tab is deferred until onResume, which runs after
                // onActivityResult. The load below starts immediately.
                setDelayedActions(new DelayedActions() {
                    @Override
                    public void doAction() {
                        setSecondTab(1, false);
                    }
                });

                Address mapAddress = data.getParcelableExtra("ru.dorvania.irealtor.tablet.result_address");
                OutputXML xmlQuery = fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getOutputXML();
                xmlQuery = xmlQuery.prepareToReload();

                // A fake address means the device location is used instead of a region built from
                // the address.
                if(mapAddress.isFakeAddress()){
                    startLoadingInCurrentLocation(xmlQuery);
                }else{
                    Region region = new Region(mapAddress);
                    xmlQuery.setRegion(region);                    
                    fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, xmlQuery);
                }

            } else if (resultCode == MapSearchActivity.RESULT_NO_DATA) {
                String query = data.getStringExtra("ru.dorvania.irealtor.tablet.result_query");
                // The failed query text is inserted into the no-result message.
                CharSequence text = getResources().getString(R.string.map_no_search_result_error, query);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, duration);
                toast.show();
            }
        } else if (requestCode == MultiAnnouncementActivity.REQUEST_CODE) {
            // Favourites may have changed in the announcement activity, so the count and both
            // tables' adapters are refreshed from cached data.
            UserClassfieds classfieds = ClassfiedManager.getFavourites(getActivity().getApplicationContext());
            Announcements announcement = classfieds.getClassfieds();

            favouriteTab.setCount(announcement == null ? 0 : announcement.getTotalItems());

            TableContent favouriteContent = getContentTable("FAVOURITE_TABLE");
            if (favouriteContent != null) {
                favouriteContent.getAdapter().notifyDataSetInvalidated();
            }
            TableContent lastQueryData = getContentTable("FOUNDED_TABLE");
            if (lastQueryData != null) {
                lastQueryData.getAdapter().notifyDataSetInvalidated();
            }

            // When any announcement was deleted, the cached last results are passed back through
            // onLoadedFromServer to refresh the second tab's count and table.
            if (data != null && data.getBooleanExtra("IS_ANY_CLASSIFIED_WAS_DELETED", false)) {
                BaseResponse<Announcements> response = new BaseResponse<Announcements>(fragmentStateChanger.getClassfiedManager().getLastClassfiedData().getAnnouncements());
                onLoadedFromServer(response, ClassfieldLoader.LOADER_ID_ALL);
            }
        }
    }
    
    /**
     * Replaces the query's region with a CustomRegion centred on the fix, using the fixed span
     * arguments shown, and starts a full load.
     */
    private void startLoadingFromGPSLocation(Location location, OutputXML xmlQuery){
        GeoPoint visibleCenter = new GeoPoint(location.getLatitude(), location.getLongitude());        
        CustomRegion fakeRegion = new CustomRegion(visibleCenter, 0.05, 0.05, getActivity().getApplicationContext());
        xmlQuery.setRegion(fakeRegion);
        fragmentStateChanger.startLoadingFromServer(ClassfieldLoader.LOADER_ID_ALL, xmlQuery);
    }
    
    /**
     * Asks for the best enabled provider with fine accuracy. getBestProvider returns null when no
     * enabled provider fits.
     */
    private String getBestLocationProvider(LocationManager locationManager){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        return locationManager.getBestProvider(criteria, true);
    }
    
    /**
     * Uses the provider's last known location when there is one. Otherwise it requests a single
     * update on the calling thread's looper and loads when the update arrives. With no provider,
     * no load is started.
     */
    private void startLoadingInCurrentLocation(final OutputXML xmlQuery){
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        final String provider = getBestLocationProvider(locationManager);
        if(provider != null){
            Location location = locationManager.getLastKnownLocation(provider);
            
            if(location != null){
                startLoadingFromGPSLocation(location, xmlQuery);
            }else{
                // Only onLocationChanged acts. The listener is kept in the field so onDestroy can
                // cancel the pending request.
                locationListener = new LocationListener() {     
                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                    
                    @Override
                    public void onProviderEnabled(String provider) {}
                    
                    @Override
                    public void onProviderDisabled(String provider) {}
                    
                    @Override
                    public void onLocationChanged(Location location) {
                        if(location != null){
                            startLoadingFromGPSLocation(location, xmlQuery);
                        }
                    }
                };
                locationManager.requestSingleUpdate(provider, locationListener, Looper.myLooper());
            }
        }
    }


}
