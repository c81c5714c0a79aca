/*
 * Advanced search property list whose data goes to an AdvancedSearchAdapter. Margins and a side
 * shadow are set once at construction, depending on screen orientation.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.AdvancedSearchAdapter;

public class AdvancedSearchList extends BaseListView<SearchProperties> {

	private AdvancedSearchAdapter adapter;

	public AdvancedSearchList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AdvancedSearchList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvancedSearchList(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		// super.init inflates the layout and finds listView, so the list is touched only after it
		// returns.
		super.init(context);
		listView.setDivider(null);
		FrameLayout.LayoutParams p = (LayoutParams) listView.getLayoutParams();
		p.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_list_margin_left);

		// Orientation is read only here. Landscape adds a full-size shadow view at index 0, which
		// draws beneath the list. Portrait mirrors the left margin on the right instead.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			View shadowView = new View(context);
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.RIGHT;

			shadowView.setLayoutParams(params);
			shadowView.setBackgroundResource(R.drawable.advan_search_property_shadow);
			addView(shadowView, 0);
		} else {
			p.rightMargin = p.leftMargin;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.advan_search_list_view;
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
	public AdvancedSearchAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The adapter is also attached to the inner list, so getAdapter returns the list's adapter.
	 */
	public void setAdapter(AdvancedSearchAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	@Override
	public void setData(SearchProperties data) {
		// The state is set even without an adapter. The data reaches the adapter only once
		// setAdapter has been called.
		if (data != null && data.getCount() > 0) {
			setState(0);
		} else {
			setState(2);
		}
		if (adapter != null) {
			adapter.setData(data);
		}
	}

}
