/*
 * A checkable title bar that inflates a title text, a count text and an icon. It gives itself a
 * selector background, full width, a fixed height from dimens and horizontal padding. When
 * checked, state_checked is merged into its drawable state, which drives the background selector,
 * and the title colour and the icon's image state are switched as well. setChecked refreshes the
 * drawable state so that all of this is applied again.
 */
package ru.dorvania.irealtor.tablet.map.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

public class CompoundListTitle extends RelativeLayout implements Checkable{

	private TextView title;
	private TextView count;
	private ImageView row;
	
	public CompoundListTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CompoundListTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CompoundListTitle(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		inflate(context, R.layout.compound_classified_list_title, this);

		title = (TextView)findViewById(R.id.title);
	    count = (TextView)findViewById(R.id.count);
	    row = (ImageView)findViewById(R.id.row);
	    
	    setBackgroundResource(R.drawable.map_list_title_bcg_selector);
	    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, context.getResources().getDimensionPixelSize(R.dimen.list_group_name_height)));
	    int pading = context.getResources().getDimensionPixelSize(R.dimen.map_list_title_pannel_padding);
	    setPadding(pading, 0, pading, 0); 
	}
	
	private boolean checked = false;
	
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		title.setTextColor(0xFF303C3E);
		row.setImageState(null, false);
		if (isChecked()) {
			final int[] checkedState = new int[] { android.R.attr.state_checked };
			mergeDrawableStates(drawableState, checkedState);
			title.setTextColor(0xFFFFFFFF);
			row.setImageState(checkedState, false);
		}
		return drawableState;
	}
    
	public void setTitle(CharSequence title){
		this.title.setText(title);
	}

	public void setTitle(int resource){
		title.setText(resource);
	}
	
	public void setCount(CharSequence title){
		count.setText(title);
	}
	
	/**
	 * The number is turned into text with String.valueOf and shown through the CharSequence
	 * overload.
	 */
	public void setCount(int count){
		setCount(String.valueOf(count));
	}
	
	public CharSequence getTitle(){
		return title.getText();
	}
	
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
    }

    /**
     * This only flips the flag and does not call refreshDrawableState, unlike setChecked, so the
     * look stays as it was until the drawable state is refreshed.
     */
    public void toggle() {
        checked = !checked;
    }
}
