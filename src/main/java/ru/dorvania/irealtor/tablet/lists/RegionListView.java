/*
 * Shows Regions in a dialog list on the shared base layout, with a regions-not-loaded empty text
 * and thin colored dividers. setAdapter builds a RegionsAdapter when the data holds a region list
 * and then calls setData, so one call both fills the list and sets the state.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Regions;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.RegionsAdapter;

public class RegionListView extends BaseListView<Regions>{

	private RegionsAdapter adapter;
	
	public RegionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RegionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionListView(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
		emptyTextView.setText(R.string.dialog_ask_question_regions_not_loaded);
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
	public RegionsAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(Regions regions){
		// An adapter is built only when both the Regions object and its inner list are non-null;
		// otherwise the field is set to null.
		if (regions != null && regions.getRegions() != null){
			adapter = new RegionsAdapter(getContext(),regions.getRegions());
			listView.setAdapter(adapter);
		} else {
			adapter = null;
		}
		setData(regions);
	}


	@Override
	public void setData(Regions data) {
		if(data != null && data.getTotalItems() > 0){
			setState(STATE_LOADED);
		} else {
			setState(STATE_EMPTY);
		}
	}

}
