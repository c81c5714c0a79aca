/*
 * Shows MagazineItems through a MagazineAdapter that the caller supplies with setAdapter, on the
 * shared base layout. init restyles the list and sets the empty text to a can't-load message. It
 * also lays a right-aligned shadow strip over the content. setData calls the adapter without a
 * null check, so setAdapter must come first.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.MagazineItems;
import ru.dorvania.irealtor.tablet.main.fragments.magazine.MagazineAdapter;

public class MagazineListView extends BaseListView<MagazineItems> {

	private MagazineAdapter adapter;
	
	public MagazineListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MagazineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineListView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
    	super.init(context);
    	setBackgroundResource(R.color.fragment_magazine_row_unselected);
        listView.setDivider(getResources().getDrawable(R.drawable.magazine_list_divider));
        emptyTextView.setText(R.string.fragments_magazine_cant_load);
        
        // The strip is as wide as the shadow dimension and as tall as this view. addView appends
        // it as the last child, so it is drawn over the earlier children at the right edge.
        View shadowView = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.magazine_list_shadow_width), FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        shadowView.setLayoutParams(params);
        shadowView.setBackgroundResource(R.drawable.magazine_list_shadow);
        addView(shadowView);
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
		return adapter;
	}
	
	public void setAdapter(MagazineAdapter adapter){
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
    
    
    /**
     * Null data, or data whose total count is 0 or less, gives the empty state; this list never
     * shows the loading state. After the state is set, notifyDataSetChanged makes the list rebuild
     * its rows from the updated adapter.
     */
    public void setData(MagazineItems data){
    	adapter.updateData(data);
    	if(data == null || data.getTotalItems() <= 0){
    		setState(ListChangeState.STATE_EMPTY);
    	} else {
    		setState(ListChangeState.STATE_LOADED);
    	}
    	adapter.notifyDataSetChanged();
	}

}
