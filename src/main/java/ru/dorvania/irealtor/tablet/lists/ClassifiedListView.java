/*
 * Announcement list with its own layout and view ids. setData only switches between the loaded and
 * empty displays; the adapter is set separately, and the saved list state is ignored on restore.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.map.list.ClassfieldListAdapter;

public class ClassifiedListView extends BaseListView<Announcements> {

	private ClassfieldListAdapter adapter;

	public ClassifiedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClassifiedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassifiedListView(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		// The background is set before super.init, which inflates the children on top of it.
		setBackgroundResource(R.color.fragment_classified_list_item_not_selected);
		super.init(context);
		listView.setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	@Override
	protected int getLayoutID() { 
		return R.layout.classified_list_view;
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

	@Override
	public ClassfieldListAdapter getAdapter() {
		return adapter;
	}
	
	// Поглощение касаний, не обработанных дочерними View
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every touch stops events the children left unhandled from reaching
		// views behind this one.
		return true;
	}
	
	@Override
	public void setData(Announcements data) {
		// Emptiness is judged by getTotalItems, not by the adapter's contents.
		if (data != null && data.getTotalItems() > 0) {
			setState(0);
		} else {
			setState(2);
		}
	}

	public void setAdapter(ClassfieldListAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	
	@Override
	protected boolean restoreState() {
		// Returning false makes onRestoreInstanceState skip the saved listState, so the view keeps
		// its current state until setData sets a new one.
		return false;
	}

}
