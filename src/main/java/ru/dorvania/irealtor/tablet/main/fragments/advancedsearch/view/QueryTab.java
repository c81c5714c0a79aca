/*
 * A frame-layout tab that holds an inflated title TextView, with a count badge as the title's
 * right compound drawable. init must run first, because it finds tabTitle and records the layout's
 * drawable padding as the default. setCount renders the number into a bitmap and stores the badge
 * width. onMeasure then compares the title's text width with the room left beside the badge, and
 * drops the padding when the text does not fit.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class QueryTab extends FrameLayout{

	private TextView tabTitle;
	/**
	 * Padding taken from the inflated layout, restored whenever the title fits.
	 */
	private int defaultCountPadding;
	/**
	 * Width of the current badge; it stays 0 until setCount is called.
	 */
	private int defaultCountWidth;

	public QueryTab(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}

	public QueryTab(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}

	public QueryTab(Context context, int titleRes, int count){
		super(context);
		init(context);
		setTitle(titleRes);
		setCount(count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TextPaint textPaint = tabTitle.getPaint();
		String tabTitleText = tabTitle.getText().toString();
		float width = textPaint.measureText(tabTitleText);
		if(width > getMeasuredWidth() - defaultCountPadding - defaultCountWidth)
			tabTitle.setCompoundDrawablePadding(0);
		else
			tabTitle.setCompoundDrawablePadding(defaultCountPadding);
	}

	private void init(Context context){
		setBackgroundResource(R.drawable.advan_search_tab_bcg_selector);
		LayoutInflater.from(context).inflate(R.layout.advan_search_tab_with_drawable, this, true);
		tabTitle = (TextView) findViewById(R.id.tabTitle);
		// This is captured before anything changes the padding, so onMeasure can always restore
		// the layout's value.
		defaultCountPadding = tabTitle.getCompoundDrawablePadding();
	}

	public void setTitle(CharSequence titleText){
		tabTitle.setText(titleText);
	}

	public void setTitle(int titleRes){
		tabTitle.setText(titleRes);
	}

	public void setCount(int count){
		Drawable countDrawable = getCountDrawable(count);
		// The intrinsic width is kept for the fit check in onMeasure.
		defaultCountWidth = countDrawable.getIntrinsicWidth();
		tabTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, countDrawable, null);
	}

	/**
	 * The bitmap width is the digit bounds plus padding on both sides, but never less than the
	 * width resource. For example, bounds 30 with padding 6 gives 42, which is used over a minimum
	 * of 40; bounds 20 gives 32, so 40 is used.
	 */
	private Drawable getCountDrawable(int count){
		final String countString = String.valueOf(count);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimension(R.dimen.fragment_advanced_search_tab_count_text_size));
		Rect countRect = new Rect();
		paint.getTextBounds(countString, 0, countString.length(), countRect);
		int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_height);
		int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_width);
		int padding = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_padding_left);
		int computeWidth = countRect.width() + padding * 2;
		Bitmap b = Bitmap.createBitmap((computeWidth < width ? width : computeWidth), height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Drawable countBackgroud = getResources().getDrawable(R.drawable.advice_vote_positive);
		countBackgroud.setBounds(0, 0, b.getWidth(), b.getHeight());
		countBackgroud.draw(c);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(IrealtorTextView.getRobotoBold(getContext()));
		paint.setColor(Color.WHITE);
		// Centre alignment makes x the horizontal middle. The baseline sits below half the spare
		// height: with a height of 30 and text 14 high, y = 30 - 8 = 22.
		c.drawText(countString, b.getWidth() / 2, b.getHeight() - ((b.getHeight() - countRect.height()) / 2), paint);
		// Passing the resources gives the drawable the screen density, so its intrinsic size
		// matches the pixels drawn.
		return new BitmapDrawable(getResources(), b);
	}
}
