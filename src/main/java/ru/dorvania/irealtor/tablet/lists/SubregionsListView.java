/*
 * Shows subregions on the shared base layout with the standard IDs. It keeps no adapter of its own
 * and only maps the incoming list to a display state.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subregion;

public class SubregionsListView extends BaseListView<List<Subregion>>{

	public SubregionsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SubregionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubregionsListView(Context context) {
        super(context);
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
	public ListAdapter getAdapter() {
		return this.listView.getAdapter();
	}


	@Override
	public void setData(List<Subregion> data) {
		if(data != null && !data.isEmpty()){
			setLoadedState();
		} else {
			setEmptyState();
		}
	}

}
