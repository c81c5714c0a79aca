/*
 * Shows a list of OutputXML items through a QuiresAdapter that the caller supplies with
 * setAdapter. init pads the list so rows scroll through the padding area, and in portrait it also
 * adds a left margin. setData passes only a non-empty list to the adapter. For an empty or null
 * list it switches to the empty state and leaves the adapter holding its previous rows. Non-empty
 * data needs setAdapter to have been called first.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.lastsearches.QuiresAdapter;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class QuiresListView extends BaseListView<List<OutputXML>>{

	private QuiresAdapter adapter;
	
	public QuiresListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuiresListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuiresListView(Context context) {
        super(context);
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
        listView.setDivider(null);
        // With clipping to padding turned off, rows are drawn into the top and right padding as
        // they scroll instead of being cut off there. The scrollbars are drawn in the padding
        // area, outside the content.
        listView.setClipToPadding(false);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_query_list_margin_top);
        int rightPadding = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_query_list_margin_right);
        // Only the top and right padding are replaced; the left and bottom padding set by the base
        // layout are kept.
        listView.setPadding(listView.getPaddingLeft(), topPadding, rightPadding, listView.getPaddingBottom());
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) listView.getLayoutParams();
        	// The right-padding value is reused as the left margin, so in portrait the list has
        	// the same spacing on both sides.
        	p.leftMargin = rightPadding;
        }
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
	public QuiresAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(QuiresAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	@Override
	public void setData(List<OutputXML> data) {
		if(data != null && !data.isEmpty()){
			adapter.setData(data);
			setLoadedState();
		} else {
			setEmptyState();
		}
	}
}
