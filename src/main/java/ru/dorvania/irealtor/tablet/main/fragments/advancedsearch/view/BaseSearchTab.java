/*
 * A radio-button tab styled entirely in code. Every constructor runs the same setup: it loads a
 * normal and a bold typeface, then sets the text colour, centred text, a hidden radio circle,
 * half-weight layout params and a background. The text size comes from the resource id the
 * subclass returns. Checking the tab switches its typeface to bold, and unchecking switches it
 * back to normal.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public abstract class BaseSearchTab extends RadioButton{

	/**
	 * Both fonts are fetched once in init so setChecked can swap between them without loading them
	 * again.
	 */
	protected Typeface robotoNormal;
	protected Typeface robotoBold;

	public BaseSearchTab(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	public BaseSearchTab(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public BaseSearchTab(Context context){
		super(context);
		init(context);
	}

	private void init(Context context){
		robotoNormal = IrealtorTextView.getRobotoNormal(context);
		robotoBold = IrealtorTextView.getRobotoBold(context);

		setTypeface(robotoNormal);
		setTextColor(context.getResources().getColorStateList(R.color.subregion_tab_text_color));
		// getDimension already returns pixels scaled for screen density, so the size is applied in
		// px units to avoid scaling it a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(getTextSizeResID()));
		setGravity(Gravity.CENTER);
		// A transparent button drawable hides the radio circle, leaving only the text and
		// background visible.
		setButtonDrawable(android.R.color.transparent);
		// A zero width with weight 0.5 lets the RadioGroup split its width by weight, so two such
		// tabs each take half.
		RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
		p.weight = 0.5F;
		setLayoutParams(p);
		setBackgroundResource(R.drawable.subregions_tab_bcg);
	}

	/**
	 * This is called from the base constructors before subclass fields are initialised, so it must
	 * return a constant resource id.
	 */
	protected abstract int getTextSizeResID();

	@Override
	public void setChecked(boolean checked){
		super.setChecked(checked);
		// The typeface is read from isChecked() after super runs, so it matches the state the
		// button actually ended in.
		setTypeface(isChecked() ? robotoBold : robotoNormal);
	}

	@Override
	public void toggle(){
		super.toggle();
	}

}
