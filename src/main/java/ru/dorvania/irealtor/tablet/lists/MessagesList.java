/*
 * Hosts IrealtorMessages on the shared base layout with the standard list, progress and empty IDs.
 * Its initViews override changes how the list looks after the base setup.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessages;

public class MessagesList extends BaseListView<IrealtorMessages>{

	public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context) {
        super(context);
    }
    
    @Override
    protected void initViews() {
    	super.initViews();
    	// This comes after super.initViews(), so the base setup cannot restore the dividers or
    	// background. Rows get no separator, and the whole view is filled with a fixed opaque ARGB
    	// color.
    	listView.setDivider(null);
    	setBackgroundColor(0xffeef3f7);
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
		return null;
	}

	@Override
	public void setData(IrealtorMessages data) {
	}

}
