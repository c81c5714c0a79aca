/*
 * Hosts MessageFolders on the shared base layout and uses the standard list, progress and empty
 * IDs. It also removes the row dividers once the base view setup is done.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MessageFolders;

public class MessageFolderList extends BaseListView<MessageFolders>{

	public MessageFolderList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageFolderList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageFolderList(Context context) {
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
	protected void initViews() {
		super.initViews();
		// This runs after super.initViews(), so the null divider replaces any divider set during
		// the base setup, and rows are drawn with no separator line.
		listView.setDivider(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return null;
	}

	@Override
	public void setData(MessageFolders data) {
	}

}
