/*
 * Shows a searchable region list in one of two modes: as a page of the question dialog or for
 * search, optionally as a sized dialog. The mode is stored in the arguments and in saved state,
 * and it picks the layout and the loader's argument. Regions come from a locally saved copy when
 * it does not need updating, otherwise from RegionsLoader. Once the list is filled, the region
 * returned by the RegionCallback is checked. Region clicks report the chosen region through the
 * callback, and the back button reports null.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.Regions;
import ru.dorvania.irealtor.tablet.lists.RegionListView;
import ru.dorvania.irealtor.tablet.loaders.RegionsLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions.SearchView;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;

public class AskQuestionRegionFragment extends BaseSearchFragment implements ContentDisabling {

    public static final String TAG = "REGION_FRAGMENT";

    private static final String ARGS_TYPE = "TYPE";
    private static final String ARGS_HIDE_CONTENT_VIEW = "HIDE_CONTENT_VIEW";

    public static final int TYPE_ASK_QUESTIONS = 0;
    public static final int TYPE_SEARCH = 1;

    private int currentType = TYPE_ASK_QUESTIONS;

    private Regions regions;

    private RegionCallback callback;

    private SearchView regionSearch;
    private RegionListView regionListView;

    /**
     * The type and the hide flag go into the arguments bundle so they survive fragment recreation.
     */
    public static AskQuestionRegionFragment getInstance(int type, boolean hideContentView, boolean showDialog) {
        AskQuestionRegionFragment fragment = new AskQuestionRegionFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TYPE, type);
        args.putBoolean(ARGS_HIDE_CONTENT_VIEW, hideContentView);
        setArgs(fragment, args, showDialog);
        return fragment;
    }

    public static AskQuestionRegionFragment getInstance(int type) {
        return getInstance(type, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is preferred, and both bundles use the same ARGS_TYPE key; a missing value
        // falls back to TYPE_ASK_QUESTIONS.
        Bundle argsBundle = savedInstanceState != null ? savedInstanceState : getArguments();
        currentType = argsBundle.getInt(ARGS_TYPE, TYPE_ASK_QUESTIONS);
        // Reattaches to a regions load that was still running when the fragment was recreated,
        // instead of starting a new one.
        Loader loader = getLoaderManager().getLoader(RegionsLoader.ID);
        if (loader != null) {
            getLoaderManager().initLoader(RegionsLoader.ID, null, regionsLoaderCallbacks);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // In question mode the layout is inflated directly; in search mode the base class's
        // inflateLayout wraps it.
        switch (currentType) {
            case TYPE_ASK_QUESTIONS : {
                root = inflater.inflate(getViewID(), container, false);
                break;
            }
            case TYPE_SEARCH : {
                root = inflateLayout(inflater, container, savedInstanceState, getViewID());
                break;
            }
        }
        // Only some layouts contain a back button, hence the null check.
        View backButton = root.findViewById(R.id.backButton);
        if (backButton != null) {
            backButton.setOnClickListener(onBackClickListener);
        }
        regionSearch = (SearchView) root.findViewById(R.id.regionSearch);
        regionSearch.getSearchController().setHint(R.string.dialog_ask_question_regions_hint);
        regionListView = (RegionListView) root.findViewById(R.id.listView);
        regionListView.getListView().setOnItemClickListener(onRegionClick);
        // The hide flag is read from the arguments on every view creation because only the type is
        // put into saved state.
        changeContentVisibility(getArguments().getBoolean(ARGS_HIDE_CONTENT_VIEW) ? View.INVISIBLE : View.VISIBLE);
        startLoadingRegions();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set only when the fragment is shown as a dialog, since getDialog() is
        // used only in that case.
        if (getShowsDialog()) {
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_TYPE, currentType);
    }

    private int getViewID() {
        switch (currentType) {
            case TYPE_ASK_QUESTIONS : {
                return R.layout.dialog_ask_question_region;
            }
            case TYPE_SEARCH : {
                return R.layout.fragment_region;
            }
        }
        return 0;
    }

    /**
     * Загрузить регионы
     */
    private void startLoadingRegions() {
        // A saved copy that does not need updating fills the list immediately and no request is
        // made. Otherwise the list shows its loading state and the search box stays hidden until
        // onLoadFinished.
        Regions savedRegions = Regions.load(getActivity().getApplicationContext());
        if (savedRegions != null && !savedRegions.isNeedToUpdateRegions()) {
            regions = savedRegions;
            regionListView.setAdapter(regions);
            if (callback != null) {
                regionListView.getAdapter().check(callback.getCheckedRegion());
            }
        } else {
            getLoaderManager().restartLoader(RegionsLoader.ID, null, regionsLoaderCallbacks);
            regionListView.setLoadingState();
            regionSearch.setVisibility(View.GONE);
        }
    }

    /**
     * The callback is a plain field and is not restored after recreation, so the owner must set it
     * again; without it, clicks only check rows.
     */
    public void setCallback(RegionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setContentEnabled(boolean isContentEnabled) {
        // The adapter may not exist yet while regions load, so row enabling is skipped until it
        // does.
        regionSearch.setEnabled(isContentEnabled);
        regionListView.getListView().setEnabled(isContentEnabled);
        if (regionListView.getAdapter() != null) {
            regionListView.getAdapter().setAllRowsEnabled(isContentEnabled);
        }
    }

    @Override
    public void changeContentVisibility(int visibility) {
        super.changeContentVisibility(visibility);
        regionSearch.setVisibility(visibility);
        regionListView.setVisibility(visibility);
    }

    /**
     * back button on click listener
     */
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null region tells the callback the user went back without choosing.
            if (callback != null) {
                callback.onRegionClickListener(null);
            }
        }
    };

    /**
     * region loader callback
     */
    private LoaderManager.LoaderCallbacks<BaseResponse<Regions>> regionsLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaseResponse<Regions>>() {

        @Override
        public Loader<BaseResponse<Regions>> onCreateLoader(int id, Bundle args) {
            // The loader argument is true only in search mode.
            return new RegionsLoader(getActivity().getApplicationContext(), RegionsLoader.getArgs(currentType == TYPE_SEARCH));
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Regions>> loader, BaseResponse<Regions> data) {
            int searchVisibility = View.GONE;
            // The list counts as loaded only with no exception and at least one region. An empty
            // or failed result sets regions to null and keeps the search box hidden.
            if (data.getException() == null && data.getData().getRegions() != null && data.getData().getRegions().size() > 0) {
                regions = data.getData();
                searchVisibility = View.VISIBLE;
            } else {
                regions = null;
            }
            regionSearch.setVisibility(searchVisibility);
            regionListView.setAdapter(regions);
            // The check is skipped when setAdapter received null and no adapter is available.
            if (callback != null && regionListView.getAdapter() != null) {
                regionListView.getAdapter().check(callback.getCheckedRegion());
            }
            // Destroying the loader keeps onCreate from reattaching to a finished load on
            // recreation.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<Regions>> loader) {
        }
    };

    /**
     * click on regions listener
     */
    private AdapterView.OnItemClickListener onRegionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is checked first, so the selection shows even when no callback is set.
            regionListView.getAdapter().check(position);

            // The condition matches both defined types, so any click with a callback set reports
            // the region.
            if ((currentType == TYPE_SEARCH || currentType == TYPE_ASK_QUESTIONS) && callback != null) {
                callback.onRegionClickListener(regionListView.getAdapter().getItem(position));
            }
        }
    };

    /**
     * Interface to communicate with parent fragment
     */
    public interface RegionCallback {
        /**
         * Receives the clicked region, or null when the back button is pressed.
         */
        abstract void onRegionClickListener(Region region);
        /**
         * Supplies the region to check each time the list gets its data.
         */
        abstract Region getCheckedRegion();
    }
}
