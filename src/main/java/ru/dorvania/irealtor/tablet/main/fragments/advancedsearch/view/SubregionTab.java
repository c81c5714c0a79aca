/*
 * A BaseSearchTab that differs only in supplying the subregions text size; all styling and the
 * bold-when-checked behaviour come from the base class.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.dorvania.irealtor.R;

public class SubregionTab extends BaseSearchTab{

	public SubregionTab(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public SubregionTab(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SubregionTab(Context context){
		super(context);
	}

	@Override
	protected int getTextSizeResID(){
		return R.dimen.fragment_subregions_tab_text_size;
	}
}
