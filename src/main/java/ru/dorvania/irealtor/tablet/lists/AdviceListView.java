/*
 * List of advice items on base_list_view with a shadow along its right edge. setData hands the new
 * Advices to the adapter, switches between the loaded and empty displays, then refreshes the list.
 */
package ru.dorvania.irealtor.tablet.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Advices;
import ru.dorvania.irealtor.tablet.main.fragments.advice.AdviceAdapter;

public class AdviceListView extends BaseListView<Advices> {

	private AdviceAdapter adapter;
	
	public AdviceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	public AdviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AdviceListView(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.base_list_view;
	}
	
	@Override
	protected void init(Context context) {
	    super.init(context);
	    // This runs from the base constructor after inflation, so emptyTextView already exists
	    // when its text is set to the load-failure message.
	    setBackgroundResource(R.color.fragment_magazine_row_unselected);
	    listView.setDivider(getResources().getDrawable(R.drawable.magazine_list_divider));
	    
	    emptyTextView.setText(R.string.fragment_advice_answer_cant_load);
	    
	    // добавление тени
	    View shadowView = new View(context); 
	    // The width comes from a dimension resource and the height fills the view. Because it is
	    // added last, the shadow draws above the list.
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.magazine_list_shadow_width), FrameLayout.LayoutParams.MATCH_PARENT);
	    params.gravity = Gravity.RIGHT;
	    shadowView.setLayoutParams(params);
	    shadowView.setBackgroundResource(R.drawable.magazine_list_shadow);
	    addView(shadowView);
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
		return this.adapter;
	}

	public void setAdapter(AdviceAdapter adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}
	/**
	 * setAdapter must be called first, because the adapter is used unconditionally, even for null
	 * data. Emptiness is judged by getTotalItems, not by the adapter's contents.
	 */
	@Override
	public void setData(Advices data) {		
		// передаём новые данные адаптеру
		adapter.updateData(data);
				
		if (data != null && data.getTotalItems() > 0) {
			setState(0);
		} else {
			setState(2);
		}
	    
	    // обновляем данные адаптера
	    this.adapter.notifyDataSetChanged();
	}

}
