/*
 * Shows realty types on the shared base layout, with a row selector and thin colored dividers set
 * in init. setAdapter builds a fresh RealtyTypeAdapter from the given list on every call and sets
 * the display state from that list.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype.RealtyTypeAdapter;

public class RealtyTypeListView extends BaseListView<RealtyTypes>{

	private RealtyTypeAdapter adapter;
	
	public RealtyTypeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RealtyTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealtyTypeListView(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
		listView.setSelector(R.drawable.subregion_row_selector);
		// The divider is a fixed opaque ARGB color, and its height comes from the region-row
		// divider dimension.
		listView.setDivider(new ColorDrawable(0xffc6cdd3));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.fragment_region_row_divider_height));
    }
    
    @Override
	protected int getLayoutID() {
		return R.layout.base_list_view;
	}

	@Override
	protected int getListID() {
		return R.id.list;
	}

	@Override
	protected int getProgressID() {
		return R.id.loading;
	}

	@Override
	protected int getEmptyTextID() {
		return R.id.empty;
	}

	@Override
	public RealtyTypeAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * A non-empty list replaces the adapter and shows the loaded state. A null or empty list only
	 * switches to the empty state, so the previous adapter stays installed and getAdapter still
	 * returns it.
	 */
	public void setAdapter(List<RealtyType> realtyTypes){
		if (realtyTypes != null && !realtyTypes.isEmpty()){
			adapter = new RealtyTypeAdapter(getContext(), realtyTypes);
			listView.setAdapter(adapter);
			setState(STATE_LOADED);
		} else {
			setState(STATE_EMPTY);
		}
	}


	@Override
	public void setData(RealtyTypes data) {
	}

}
