/*
 * A sort picker built on BaseSortDialog for the classifieds shown from the map. dataType comes
 * from saved state or arguments and chooses which sort list getSort offers. On a fresh start,
 * initData preselects the entry equal to the sort of the manager's last query. On confirm,
 * onSelect either reloads from the map with that query set to the chosen sort, or for data type 4
 * sorts the loaded classifieds with a comparator; an optional listener can veto either step, and
 * the change is tracked in both cases.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;

import java.util.List;

import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class MapSortDialog extends BaseSortDialog {

    private static final String ARGS_DATA_TYPE = "DATA_TYPE";

    /**
     * The data type travels in the arguments so it is still there after recreation.
     */
    public static MapSortDialog getInstance(int data_type) {
        MapSortDialog dialog = new MapSortDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_DATA_TYPE, data_type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * 1 is used both here and as the fallback when the argument is missing.
     */
    private int dataType = 1;

    private ClassfiedManager mng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle restoreFrom;
        // Saved state wins because onSaveInstanceState writes the current dataType there; on a
        // first creation the dialog needs the getInstance arguments, or restoreFrom is null.
        if (savedInstanceState != null) {
            restoreFrom = savedInstanceState;
        } else {
            restoreFrom = getArguments();
        }
        dataType = restoreFrom.getInt(ARGS_DATA_TYPE, 1);
        mng = ClassfiedManager.getInstance(getActivity()
                .getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGS_DATA_TYPE, dataType);
    }

    @Override
    protected void onSelect() {
        ClassfiedSort sort = sortData.get(currentCheckedSort);
        // A null listener counts as approval; a listener returning false skips both the reload and
        // the local sort.
        if (onSortSelectedListener == null
                || onSortSelectedListener.onSortSelected(sort)) {
            // data type 4 sorts the already loaded classifieds locally
            if (dataType != 4) {
                mapMethods.startLoadingFromMap(generateNewXML());
            } else {
                mapMethods.sortClassifiedsViaComparator(sort);
            }
        }
        // Runs even when the listener vetoed the change, recording the index currentCheckedSort.
        StatisticMethods.trackChangeListSort(
                StatisticMethods.getMobileAppTracker(getActivity()
                        .getApplicationContext()), mng.getLastClassfiedData()
                        .getOutputXML(), currentCheckedSort);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Example: if the last query's sort equals the third entry of sortData, startCheckedSort
        // becomes 2; with no equal entry it keeps the value it already had.
        if (savedInstanceState == null) {
            ClassfiedSort currentSort = mng.getLastClassfiedData()
                    .getOutputXML().getSort();
            for (int i = 0; i < sortData.size(); i++) {
                if (sortData.get(i).equals(currentSort)) {
                    startCheckedSort = i;
                    break;
                }
            }
        } else {
            // getInt returns 0 when this key is absent from the saved state.
            startCheckedSort = savedInstanceState
                    .getInt("ru.dorvania.irealter.tablet.start_sort");
        }
        currentCheckedSort = startCheckedSort;
    }

    private OutputXML generateNewXML() {
        OutputXML xml = mng.getLastClassfiedData().getOutputXML();
        // The page is reset to 0 so the reload starts from the first page under the new sort.
        xml.setPageNum(0);
        xml.setSort(sortData.get(currentCheckedSort));
        return xml;
    }

    @Override
    protected List<ClassfiedSort> getSort() {
        return ClassfiedSort.getMapSortingList(getActivity()
                .getApplicationContext(), dataType);
    }
}
