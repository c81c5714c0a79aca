/*
 * Shows SearchProperties through an AdvancedSearchAdapter that the caller supplies with
 * setAdapter. init sets the list's margins from the screen orientation: landscape adds a full-size
 * shadow behind the list, and portrait gives the list equal side margins. setData sets the state
 * before it touches the adapter and skips the adapter when none is set, so setData may be called
 * before setAdapter.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.AdvancedSearchAdapter;

public class PublishListView extends BaseListView<SearchProperties> {

	private AdvancedSearchAdapter adapter;
	
	public PublishListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishListView(Context context) {
        super(context);
        
    }
    
    @Override
    protected void init(Context context) {
    	super.init(context);
    	listView.setDivider(null);
    	// The cast requires the list's parent to use FrameLayout params. The params object is
    	// changed in place and is not set again, so the new margins take effect on the list's next
    	// layout pass.
    	FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) listView.getLayoutParams();
    	p.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_list_margin_left);
    	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		View shadowView = new View(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.RIGHT;
            shadowView.setLayoutParams(params);
            shadowView.setBackgroundResource(R.drawable.advan_search_property_shadow);
            // Index 0 makes the shadow the first child, so it is drawn beneath the list. Its
            // background drawable supplies the shadow look.
            addView(shadowView, 0);
    	} else {
    		// In portrait the margins are mirrored: if the left-margin dimension resolves to 24
    		// px, both side margins are 24 px.
    		p.rightMargin = p.leftMargin;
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
	public AdvancedSearchAdapter getAdapter() {
		return adapter;
	}
	
	public void setAdapter(AdvancedSearchAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	@Override
	public void setData(SearchProperties data) {
		if(data != null && data.getCount() > 0){
			setState(STATE_LOADED);
		} else {
			setState(STATE_EMPTY);
		}
		if(adapter != null){
			adapter.setData(data);
		}
	}
}
