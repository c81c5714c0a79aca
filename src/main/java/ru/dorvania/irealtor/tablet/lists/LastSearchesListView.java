/*
 * Displays a map of long keys to strings in a MainLastSearchesAdapter that this view creates for
 * itself in init, inside its own layout and framed background. The four ID getters name the layout
 * resource and the list, progress and empty-text views in it that BaseListView works with. setData
 * passes the map to the adapter and then picks one of three display states from it.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import java.util.Map;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainLastSearchesAdapter;

public class LastSearchesListView extends BaseListView<Map<Long, String>> {

	private MainLastSearchesAdapter adapter;

	public LastSearchesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LastSearchesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastSearchesListView(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
    	setBackgroundResource(R.drawable.main_lastsearches_frame);
    	// The adapter is built here and installed on the inner list at once; setData uses it
    	// without a null check, so init must have run first.
    	adapter = new MainLastSearchesAdapter(context);
        listView.setAdapter(adapter);
    }

	@Override
	protected int getLayoutID() {
		return R.layout.main_last_searches_list;
	}

	@Override
	protected int getListID() {
		return R.id.lastSearchesList;
	}

	@Override
	protected int getProgressID() {
		return R.id.lastSearchesLoading;
	}

	@Override
	protected int getEmptyTextID() {
		return R.id.lastSearchesEmpty;
	}
	
	public ListAdapter getAdapter(){
		return adapter;
	}
	
	/**
	 * The adapter receives the data first, even when it is null. The state is then chosen: null
	 * means loading, a size of 0 means empty, and a map with 3 entries means loaded.
	 */
	public void setData(Map<Long, String> data){
		adapter.setData(data);
		if (data == null){
			setState(ListChangeState.STATE_LOADING);
		} else if (data.size()<=0){
			setState(ListChangeState.STATE_EMPTY);
		} else {
			setState(ListChangeState.STATE_LOADED);
		}
	}

}
