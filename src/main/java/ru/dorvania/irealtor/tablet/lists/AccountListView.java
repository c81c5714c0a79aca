/*
 * List view for user accounts on the shared base_list_view layout. It only switches between the
 * loaded and empty displays; the rows come from whatever adapter is set on the inner list.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListAdapter;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;

public class AccountListView extends BaseListView<List<UserData>> {

	public AccountListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AccountListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountListView(Context context) {
		super(context);
	}
	
	@Override
	protected void initViews() {
	    // This runs from the base constructor after inflation, so listView is already found.
	    super.initViews();
	    listView.setDivider(new ColorDrawable(0xFFB8C7CA));
	    // 1 dp is converted to pixels for the screen density, for example 2 px at density 2.0.
	    listView.setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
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
		return listView.getAdapter();
	}

	@Override
	public void setData(List<UserData> data) {
		// Null or an empty list shows the empty text (state 2). The data itself is not handed to
		// the list.
		if (data != null && data.size() > 0) {
			setState(0);
		} else {
			setState(2);
		}
	}

}
