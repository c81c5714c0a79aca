/*
 * Lets the user pick a sort for the favourites or history list and applies it. getSort supplies
 * the options, and initData sets the starting index into sortData. onSelect applies the entry at
 * currentCheckedSort. dataType decides both the option list and which stored list the sort is read
 * from and written to.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;

import java.util.List;

import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;

/**
 * Sort picker for the local lists: favourites (data type 0) or history (data type 2). The chosen
 * sort is stored with the list and the favourites are loaded again with it.
 */
public class FavouriteSortDialog extends BaseSortDialog {

    private static final String ARGS_DATA_TYPE = "DATA_TYPE";

    /**
     * Defaults to favourites when no data type is given.
     */
    private int dataType = 0;

    public static FavouriteSortDialog getInstance(int dataType) {
        FavouriteSortDialog dialog = new FavouriteSortDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_DATA_TYPE, dataType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls getSort.
        dataType = getArguments().getInt(ARGS_DATA_TYPE, 0);
        super.onCreate(savedInstanceState);
    }

    private UserClassfieds getUserClassfieds() {
        // Only 2 selects history; every other value, 0 included, uses the favourites list.
        return dataType == 2 ? ClassfiedManager.getHistory(getActivity().getApplicationContext())
                : ClassfiedManager.getFavourites(getActivity().getApplicationContext());
    }

    @Override
    protected List<ClassfiedSort> getSort() {
        return ClassfiedSort.getMapSortingList(getActivity().getApplicationContext(), dataType);
    }

    @Override
    protected void onSelect() {
        ClassfiedSort sort = sortData.get(currentCheckedSort);
        // A listener returning false vetoes the default handling.
        if (onSortSelectedListener == null
                || onSortSelectedListener.onSortSelected(sort)) {
            // Saved on the list first, so that list keeps the sort the reload uses.
            getUserClassfieds().setFavSort(sort);
            mapMethods.startLoadingFavClassfields(sort);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On first show, preselects the sort the list was loaded with.
        if (savedInstanceState == null) {
            ClassfiedSort currentSort = getUserClassfieds().getSort();
            // equals decides the match; when nothing matches, startCheckedSort keeps the value it
            // had before.
            for (int i = 0; i < sortData.size(); i++) {
                if (sortData.get(i).equals(currentSort)) {
                    startCheckedSort = i;
                    break;
                }
            }
        } else {
            // After recreation, the index is read back from the saved state instead of being
            // looked up again.
            startCheckedSort = savedInstanceState.getInt(START_SORT_INSTANCE);
        }
        // The current choice starts equal to the starting one, so confirming without a change
        // applies the current sort again.
        currentCheckedSort = startCheckedSort;
    }
}
