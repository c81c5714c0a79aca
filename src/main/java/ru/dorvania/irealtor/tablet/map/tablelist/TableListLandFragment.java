/*
 * Landscape sort controls for the table list: a radio group of TableSortTab columns for area,
 * price and date. Checking a column or toggling its direction builds a ClassfiedSort for the
 * checked type tab and sets it on the fragment. prepareSortTabs maps the fragment's current sort
 * back to a checked column and a direction.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RadioGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;

public class TableListLandFragment extends TableListFragmentContent {

	private RadioGroup sortColumns;
	
	public TableListLandFragment(BaseTableListFragment fragment) {
		super(fragment);
	}

	@Override
	public void onParentCreateViewFinished(View root) {
		// Wiring happens only in landscape; otherwise sortColumns stays null and prepareSortTabs
		// cannot be used.
		if(fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			root.findViewById(R.id.sort).setOnClickListener(fragment.onButtonsClickListener);
			sortColumns = (RadioGroup) root.findViewById(R.id.sortColumns);	
			for (int index = 0; index < sortColumns.getChildCount(); index++){
				TableSortTab column = (TableSortTab) sortColumns.getChildAt(index);
				column.setOnSortAscChangeListener(onSortClickListener);
			}
			prepareSortTabs();
		}
	}
	
	/**
	 * A checkedId of -1 means the selection was cleared and is ignored, as is a null sort from the
	 * tab.
	 */
	protected RadioGroup.OnCheckedChangeListener onSortTabsChange = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != -1) {
				TableSortTab checkedColumnName = (TableSortTab) sortColumns.findViewById(checkedId);
				ClassfiedSort newSort = checkedColumnName.getSort(fragment.getCheckedTypeTab());
				if (newSort != null){
					fragment.setCurrentContentSort(newSort);
				}
			}
		}
	};

	/**
	 * The change listener is removed while the group is checked from code and reattached at the
	 * end, so restoring the state does not send the sort back to the fragment. Names match
	 * case-insensitively in two forms: "price DESC", for example, selects the price column in
	 * descending order.
	 */
	@Override
	public void prepareSortTabs() {
        ClassfiedSort sort = fragment.getCurrentContentSort();
		int columnID = -1;
		boolean isSortAsc = true;
		sortColumns.setOnCheckedChangeListener(null);
		if (sort.getIdName().equalsIgnoreCase("sortSquareAsc") || sort.getIdName().equalsIgnoreCase("square ASC")) {
			columnID = R.id.sortSquare;
			isSortAsc = true;
		} else if (sort.getIdName().equalsIgnoreCase("sortSquareDesc") || sort.getIdName().equalsIgnoreCase("square DESC")) {
			columnID = R.id.sortSquare;
			isSortAsc = false;
		}
		else if (sort.getIdName().equalsIgnoreCase("sortPriceAsc") || sort.getIdName().equalsIgnoreCase("price ASC")) {
			columnID = R.id.sortPrice;
			isSortAsc = true;
		}
		else if (sort.getIdName().equalsIgnoreCase("sortPriceDesc") || sort.getIdName().equalsIgnoreCase("price DESC")) {
			columnID = R.id.sortPrice;
			isSortAsc = false;
		}
		else if (sort.getIdName().equalsIgnoreCase("sortPublishedDateAsc") || sort.getIdName().equalsIgnoreCase("publish_date ASC")) {
			columnID = R.id.sortDate;
			isSortAsc = true;
		}
		else if (sort.getIdName().equalsIgnoreCase("sortPublishedDateDesc") || sort.getIdName().equalsIgnoreCase("publish_date DESC")) {
			columnID = R.id.sortDate;
			isSortAsc = false;
		}
		else {
			// A sort that fits no column leaves every column unchecked.
			sortColumns.check(-1);
		}
		
		if (columnID != -1) {
			TableSortTab column = (TableSortTab) sortColumns.findViewById(columnID);
			sortColumns.check(column.getId());
			column.setSortIsAsc(isSortAsc);
		}
		sortColumns.setOnCheckedChangeListener(onSortTabsChange);
	}
	
	/**
	 * A direction toggle on a column applies that column's sort directly, using the fragment's
	 * checked type tab.
	 */
	private TableSortTab.OnSortAscChangeListener onSortClickListener = new TableSortTab.OnSortAscChangeListener() {
		
		@Override
		public void onSortAscChange(TableSortTab column) {
			fragment.setCurrentContentSort(column.getSort(fragment.getCheckedTypeTab()));
		}
	};
}
