/*
 * Shows Announcements in a table layout of its own, with its own list, progress and empty-text
 * IDs. The caller installs a TableAdapter with setAdapter. setData only sets the display state
 * from the total count and does not touch the adapter, so the adapter must be filled separately.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.map.tablelist.TableAdapter;

public class TableListView extends BaseListView<Announcements>{

	private TableAdapter adapter;

	public TableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableListView(Context context) {
        super(context);
    }
    
    @Override
	protected int getLayoutID() {
		return R.layout.classified_table_list_view;
	}

	@Override
	protected int getListID() {
		return R.id.classfieldList;
	}

	@Override
	protected int getProgressID() {
		return R.id.classfieldProgress;
	}

	@Override
	protected int getEmptyTextID() {
		return R.id.classfieldEmpty;
	}
	
	public ListAdapter getAdapter(){
		return adapter;
	}
	
	public void setData(Announcements data){
		// Null data, or a total of 0 or less, gives the empty state. For example, 12 announcements
		// give the loaded state.
		if(data != null && data.getTotalItems() > 0){
			setState(STATE_LOADED);
		} else {
			setState(STATE_EMPTY);
		}
	}
	
	public void setAdapter(TableAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	
}
