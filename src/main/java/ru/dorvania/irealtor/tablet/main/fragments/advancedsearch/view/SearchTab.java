/*
 * A BaseSearchTab that uses the deal-type text size and can show a number badge to the right of
 * its label. showCount measures the digits, picks a bitmap width, paints the badge background and
 * centres the white bold number on it. The result becomes the right compound drawable.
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

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class SearchTab extends BaseSearchTab{

	public SearchTab(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public SearchTab(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public SearchTab(Context context){
		super(context);
	}

	@Override
	protected int getTextSizeResID(){
		// Read by BaseSearchTab's init during construction, before any SearchTab code runs.
		return R.dimen.fragment_advanced_search_deal_type_text_size;
	}

	/**
	 * Each call allocates a fresh bitmap and replaces the previous badge rather than updating it.
	 */
	public void showCount(int count){
		final String countString = String.valueOf(count);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimension(R.dimen.fragment_advanced_search_tab_count_text_size));
		Rect countRect = new Rect();
		paint.getTextBounds(countString, 0, countString.length(), countRect);
		int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_height);
		int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_width);
		int padding = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_tab_count_padding_left);
		// The width is the text width plus left padding on both sides, raised to the width
		// resource when smaller. For example, text 12 wide with padding 5 gives 22, which a
		// minimum of 30 replaces.
		int computeWidth = countRect.width() + padding * 2;
		Bitmap b = Bitmap.createBitmap((computeWidth < width ? width : computeWidth), height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Drawable countBackgroud = getResources().getDrawable(R.drawable.advice_vote_positive);
		countBackgroud.setBounds(0, 0, b.getWidth(), b.getHeight());
		countBackgroud.draw(c);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(IrealtorTextView.getRobotoBold(getContext()));
		paint.setColor(Color.WHITE);
		// With a height of 24 and text 10 high, the baseline is 24 - 7 = 17, which leaves equal
		// space above and below the digits.
		c.drawText(countString, b.getWidth() / 2, b.getHeight() - ((b.getHeight() - countRect.height()) / 2), paint);
		// The null arguments clear any left, top or bottom compound drawables.
		setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), b), null);
	}
}
