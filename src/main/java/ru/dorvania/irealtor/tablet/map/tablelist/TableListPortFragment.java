/*
 * Shows the sort choices as a drop-down spinner in portrait orientation and keeps it in step with
 * the parent fragment's current sort. Once the parent view is built, the spinner is looked up and
 * filled with the sortings for the parent's checked type tab. It is then set to the entry equal to
 * the current sort, and each later pick is written back to the parent.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;

public class TableListPortFragment extends TableListFragmentContent
        implements
            AdapterView.OnItemSelectedListener {

    private Spinner sortSpinner;
    private List<ClassfiedSort> sort;
    private ArrayAdapter<ClassfiedSort> adapter;

    public TableListPortFragment(BaseTableListFragment fragment) {
        super(fragment);
    }

    @Override
    public void onParentCreateViewFinished(View root){
        // Only portrait layouts get a spinner here; in any other orientation this method does
        // nothing.
        if(fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            sortSpinner = (Spinner) root.findViewById(R.id.sortSpinner);
            sortSpinner.setOnItemSelectedListener(this);
            prepareSortTabs();
        }
    }

    @Override
    public void prepareSortTabs(){
        int checkedTabtype = fragment.getCheckedTypeTab().getType();

        // The list depends on the checked type tab, so each call builds a new adapter.
        sort = ClassfiedSort.getMapSortingList(fragment.getActivity().getApplicationContext(), checkedTabtype);
        adapter = new ArrayAdapter<ClassfiedSort>(fragment.getActivity(), R.layout.spinner_single_item_table, sort);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);
        checkItemInSpinner();

    }

    private void checkItemInSpinner(){
        ClassfiedSort sort = fragment.getCurrentContentSort();

        // Falls back to the first entry when no item equals the current sort.
        int selectPosition = 0;

        for(int i=0; i<adapter.getCount(); i++){
            ClassfiedSort sortValue = adapter.getItem(i);
            if(sort.equals(sortValue)){
                selectPosition = i;
                break;
            }
        }

        sortSpinner.setSelection(selectPosition);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The sort is taken by position from the same adapter the spinner shows, so the parent
        // receives one of the listed objects.
        fragment.setCurrentContentSort(adapter.getItem(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


}
