/*
 * Fragment, optionally shown as a dialog, that loads a region's subregions through a Loader and
 * lets the user pick subregions group by group. Until data arrives only a progress bar shows. On
 * success one radio tab is built per group and the first is checked, which fills the list; on
 * failure only the error text shows. Typing in the search box or switching tabs rebuilds the list
 * for the current group and query. Selection state lives in the SubregionCallback: item clicks ask
 * it whether the subregion is now selected, and each new adapter reads the selected ids for its
 * group.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ru.dorvania.irealtor.tablet.apimethods.ApiConstants;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.loaders.SubregionsLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.view.SubregionTab;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;

public class SubregionFragment extends BaseSearchFragment implements ContentDisabling {
    public static final String TAG = "SUBREGIONS_FRAGMENT";

    /**
     * Passed through the arguments and the saved state alongside the realty type and region id.
     */
    public static final int SEARCH_SUBREGIONS_TYPE = 0;
    public static final int PUBLISH_SUBREGIONS_TYPE = 1;
    private static final String ARGS_SUBREGIONS_TYPE = "SUBREGIONS_TYPE";
    private static final String ARGS_REALTY_TYPE = "REALTY_TYPE";
    private static final String ARGS_REGION_ID = "REGION_ID";
    private static final String BUNDLE_SUBREGIONS = "SUBREGIONS";

    /**
     * Defaults used when neither the saved state nor the arguments supply a value.
     */
    private int subregionsType = SEARCH_SUBREGIONS_TYPE;
    private int realtyType = ApiConstants.REALTY_CITY_SALE_TYPE;
    private int regionID = 1;
    private SubregionAdapter subregionAdapter;
    private Subregions subregions;
    /**
     * Tag of the checked tab; it selects which group the list, the search and the callback work
     * on.
     */
    private String subregionGroupIdName;
    private SubregionCallback subregionCallback;

    private SearchView search;
    private RadioGroup subregionGroupView;
    private ListView subregionsListView;
    private ProgressBar loadingBar;
    private TextView errorTextView;

    public static SubregionFragment getInstance(int subregionsType, int realtyType, int regionID, boolean showAsDialog) {
        SubregionFragment fragment = new SubregionFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_SUBREGIONS_TYPE, subregionsType);
        args.putInt(ARGS_REALTY_TYPE, realtyType);
        args.putInt(ARGS_REGION_ID, regionID);
        // setArgs comes from BaseSearchFragment and receives the dialog flag together with the
        // arguments.
        setArgs(fragment, args, showAsDialog);
        return fragment;
    }

    public static SubregionFragment getInstance(int subregionsType, int realtyType, int regionID) {
        return getInstance(subregionsType, realtyType, regionID, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments. It also carries the loaded subregions, so a recreated
        // fragment can skip reloading.
        if (savedInstanceState != null) {
            this.subregionsType = savedInstanceState.getInt(ARGS_SUBREGIONS_TYPE, SEARCH_SUBREGIONS_TYPE);
            this.realtyType = savedInstanceState.getInt(ARGS_REALTY_TYPE, ApiConstants.REALTY_CITY_SALE_TYPE);
            this.regionID = savedInstanceState.getInt(ARGS_REGION_ID, 1);
            this.subregions = savedInstanceState.getParcelable(BUNDLE_SUBREGIONS);
        } else if (getArguments() != null) {
            this.subregionsType = getArguments().getInt(ARGS_SUBREGIONS_TYPE, SEARCH_SUBREGIONS_TYPE);
            this.realtyType = getArguments().getInt(ARGS_REALTY_TYPE, ApiConstants.REALTY_CITY_SALE_TYPE);
            this.regionID = getArguments().getInt(ARGS_REGION_ID, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_subregions);

        search = (SearchView) root.findViewById(R.id.search);
        // listen to query
        search.getSearchController().setQueryListener(searchQueryListener);
        subregionGroupView = (RadioGroup) root.findViewById(R.id.subregionGroup);
        subregionGroupView.setOnCheckedChangeListener(onGroupChangeListener);
        subregionsListView = (ListView) root.findViewById(R.id.subregionsList);
        subregionsListView.setOnItemClickListener(onRegionClick);
        subregionsListView.setDivider(new ColorDrawable(0xffc6cdd3));
        subregionsListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.fragment_region_row_divider_height));
        loadingBar = (ProgressBar) root.findViewById(R.id.loading);
        errorTextView = (TextView) root.findViewById(R.id.error);

        // With restored data the tabs and list are rebuilt directly from memory; otherwise the
        // loading state shows until the loader answers.
        if (subregions == null) {
            startLoadingSubregions();
        } else {
            setData();
            setLoadedState();
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialog windows get a fixed width and height from dimension resources.
        if (getShowsDialog()) {
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_SUBREGIONS_TYPE, this.subregionsType);
        outState.putInt(ARGS_REALTY_TYPE, this.realtyType);
        outState.putInt(ARGS_REGION_ID, this.regionID);
        // Storing the parcelled subregions lets onCreate restore them; the value is null when
        // loading has not finished.
        outState.putParcelable(BUNDLE_SUBREGIONS, this.subregions);
    }

    private SearchView.SearchController.QueryListener searchQueryListener = new SearchView.SearchController.QueryListener() {
        @Override
        public void searchQuery(CharSequence query) {
            // The query argument is not used; getSubregionsForGroup reads the current text from
            // the search controller itself.
            showSubregions(getSubregionsForGroup());
        }
    };

    private AdapterView.OnItemClickListener onRegionClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes the adapter currently set on the list, which may hold a filtered
            // search result.
            Subregion checkedSubregion = subregionAdapter.getItem(position);
            // Without a callback a click changes nothing. The callback's return value, true when
            // the subregion is now selected, decides whether the row is checked or unchecked.
            if (subregionCallback != null) {
                boolean isWasAdded = subregionCallback.onSubregionCheck(subregions.getSubregionGroup(subregionGroupIdName),
                        checkedSubregion);
                if (isWasAdded) {
                    subregionAdapter.check(checkedSubregion);
                } else {
                    subregionAdapter.unCheck(checkedSubregion);
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onGroupChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cleared check passes an id with no matching button, so a null result is skipped.
            RadioButton checkedGroup = (RadioButton) group.findViewById(checkedId);
            if (checkedGroup != null) {
                // The hint puts the tab label, lower-cased with the default locale, into a string
                // resource; for example, a tab labelled "Districts" is inserted as "districts".
                search.getSearchController().setHint(getResources().getString(
                        R.string.fragment_subregions_search_hint, checkedGroup.getText().toString().toLowerCase(Locale.getDefault())));
                // The tag was set to the group's id name in setData.
                subregionGroupIdName = (String) checkedGroup.getTag();
                showSubregions(getSubregionsForGroup());
            }
        }
    };


    public void setSubregionCallback(SubregionCallback subregionCallback) {
        this.subregionCallback = subregionCallback;
    }

    /**
     * All five parts are set on every call, so each state fully defines what is visible.
     */
    private void changePartsVisibility(int searchVisibility, int tabsVisibility, int listViewVisibility,
                                       int loadingVisibility, int errorVisibility) {
        search.setVisibility(searchVisibility);
        subregionGroupView.setVisibility(tabsVisibility);
        subregionsListView.setVisibility(listViewVisibility);
        loadingBar.setVisibility(loadingVisibility);
        errorTextView.setVisibility(errorVisibility);
    }

    private void setLoadedState() {
        changePartsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    private void setLoadingState() {
        changePartsVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
    }

    private void setErrorState() {
        changePartsVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
    }

    /**
     * Creates a SubregionsLoader from the args built in startLoadingSubregions. On completion it
     * either stores the data and builds the tabs, or shows the error state.
     */
    private LoaderManager.LoaderCallbacks<BaseResponse<Subregions>> subregionsCallback = new LoaderManager
            .LoaderCallbacks<BaseResponse<Subregions>>() {

        @Override
        public void onLoaderReset(Loader<BaseResponse<Subregions>> laoder) {
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Subregions>> loader, BaseResponse<Subregions> result) {
            // A response without an exception counts as success, and its data replaces any earlier
            // subregions.
            if (result.getException() == null) {
                Subregions subregions = result.getData();
                SubregionFragment.this.subregions = subregions;
                setData();
                setLoadedState();
            } else {
                setErrorState();
            }
            // Destroying the loader after one delivery stops the LoaderManager from handing the
            // same result back later; the next load goes through restartLoader anyway.
            getLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public Loader<BaseResponse<Subregions>> onCreateLoader(int id, Bundle args) {
            return new SubregionsLoader(args, getActivity().getApplicationContext());
        }
    };

    private void startLoadingSubregions() {
        setLoadingState();
        // restartLoader discards any earlier loader with the same id, so each call starts a fresh
        // request for the current realty type and region.
        getLoaderManager().restartLoader(
                SubregionsLoader.ID,
                SubregionsLoader.getArgs(realtyType, regionID),
                subregionsCallback
        );
    }

    private List<Subregion> getSubregionsForGroup() {
        // A non-empty query searches within the current group, and an empty one returns the whole
        // group. For example, query "ce" with group tag g calls findSubregions("ce", g).
        return search.getSearchController().getSearchQuery().length() > 0 ?
                subregions.findSubregions(search.getSearchController().getSearchQuery(), subregionGroupIdName) : // search
                subregions.getSubregionsForGroup(subregionGroupIdName); // not search
    }

    private void showSubregions(List<Subregion> subregionsToShow) {
        // Null or empty results hide only the list; the tabs and the search box stay visible.
        if (subregionsToShow != null && !subregionsToShow.isEmpty()) {
            subregionsListView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh. With a callback it shares the callback's
            // selected-id array for this group; without one it starts with an empty selection.
            if (subregionCallback == null) {
                subregionAdapter = new SubregionAdapter(getActivity().getApplicationContext(), subregionsToShow);
            } else {
                subregionAdapter = new SubregionAdapter(getActivity().getApplicationContext(), subregionsToShow,
                        subregionCallback.getSelectedSubregions(subregionGroupIdName));
            }
            subregionsListView.setAdapter(subregionAdapter);
        } else {
            subregionsListView.setVisibility(View.GONE);
        }
    }

    private void setData() {
        // Called only after subregions is set, either from onCreateView with restored data or from
        // onLoadFinished.
        List<Subregions.SubregionGroup> titles = subregions.getSearchTitles();
        // With no groups there is no tab to add or check.
        if (titles == null) {
            return;
        }
        // Пробегаемся по группам подрайонов и добавляем вкладку для каждой
        for (Subregions.SubregionGroup title : titles) {
            RadioButton group = new SubregionTab(getActivity().getApplicationContext());
            group.setTag(title.getIdName());
            group.setText(title.getName());
            subregionGroupView.addView(group);
        }
        // Checking the first tab fires the group listener, which fills the list.
        subregionGroupView.check(subregionGroupView.getChildAt(0).getId());
    }

    @Override
    public void setContentEnabled(boolean isContentEnabled) {
        // SearchView.setEnabled also disables its text field and its clear button.
        search.setEnabled(isContentEnabled);
        subregionGroupView.setEnabled(isContentEnabled);
        subregionsListView.setEnabled(isContentEnabled);
    }

    public interface SubregionCallback {
        void onSubregionsCheck(Subregions.SubregionData subregions);

        /**
         * Returns true when the subregion is selected after the click, or false when it was
         * removed.
         */
        boolean onSubregionCheck(Subregions.SubregionGroup group, Subregion subregion);

        /**
         * Returns the id-keyed selection for a group id name. The adapter reads and writes this
         * array, and a null result gives the adapter an empty one.
         */
        SparseBooleanArray getSelectedSubregions(String group);
    }
}
