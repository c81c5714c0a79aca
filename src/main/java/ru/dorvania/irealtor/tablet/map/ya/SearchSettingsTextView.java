/*
 * Shows the user's search settings as a bold-prefixed line that can collapse to one line or expand
 * to full height, acting as a Checkable. During each measure, an expand arrow appears and tapping
 * is enabled only when the text is wider than the space left beside the arrow. A tap flips the
 * checked state through setChecked, which changes the line limit, the arrow icon and the height.
 * The expanded flag survives state saving, and the panel can be centred or right-aligned and show
 * a loading spinner.
 */
package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

/**
 * Custom search panel fo displaying user defined search settings and easy switching between all and visible on the map announcements
 */
public class SearchSettingsTextView extends RelativeLayout implements Checkable {
	private TextView settingsListText;
	private ImageView checkRow;
	private ProgressBar loadingBar;

	private boolean isFullMode = false;

	public SearchSettingsTextView(Context context) {
		super(context);
		init(context);
	}

	public SearchSettingsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SearchSettingsTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		TextPaint textPaint = settingsListText.getPaint();
		String text = settingsListText.getText().toString();
		if (text != null) {
			Rect bounds = new Rect();
			// Measures the text as one unbroken line, so the result shows whether it would
			// overflow in collapsed mode.
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Reserves 36dp for the arrow. At density 2 that is 72px, so in a 400px panel the text
			// overflows once it is wider than 328px.
			float checkRowWeight = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 36,
					getResources().getDisplayMetrics());
			if (bounds.width() > getMeasuredWidth() - checkRowWeight) {
				checkRow.setVisibility(View.VISIBLE);
				setClickable(true);
			} else {
				checkRow.setVisibility(View.INVISIBLE);
				// Short text has nothing to expand, so the arrow is hidden and tapping is switched
				// off.
				setClickable(false);
			}
		}

	}

	private void init(Context context) {

		LayoutInflater.from(context)
				.inflate(R.layout.map_search_params_text, this);

		loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
		settingsListText = (TextView) findViewById(R.id.text);
		checkRow = (ImageView) findViewById(R.id.row);
		setBackgroundResource(R.drawable.map_rounded_grey_bcg);
		setOnClickListener(onClickListener);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle savedState = new Bundle();
		// The superclass state is wrapped in a Bundle together with the expanded flag, and restore
		// reads back the same two keys.
		savedState.putParcelable("savedState", super.onSaveInstanceState());
		savedState.putBoolean("isFullMode", isFullMode);
		return savedState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle savedState = (Bundle) state;
			super.onRestoreInstanceState(savedState.getParcelable("savedState"));
			// Restoring goes through setChecked so the height and icon match the saved mode, not
			// just the flag.
			setChecked(savedState.getBoolean("isFullMode", false));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			setChecked(!isFullMode);
		}
	};

	@Override
	public boolean isChecked() {
		return isFullMode;
	}

	/**
	 * set necessary params and icons state to full or short
	 */
	@Override
	public void setChecked(boolean checked) {
		isFullMode = checked;
		// Requires the view to already have layout params, which holds once it is inside a parent.
		ViewGroup.LayoutParams p = getLayoutParams();
		if (!isFullMode) {
			settingsListText.setMaxLines(1);
			checkRow.setImageResource(R.drawable.map_search_panel_row_down);
			p.height = getResources().getDimensionPixelSize(
					R.dimen.map_search_panel_height);
		} else {
			settingsListText.setMaxLines(Integer.MAX_VALUE);
			checkRow.setImageResource(R.drawable.map_search_panel_row_up);
			// Expanded mode lets the panel grow with the wrapped text; collapsed mode fixes it to
			// the panel height dimension.
			p.height = LayoutParams.WRAP_CONTENT;
		}
		setLayoutParams(p);
	}

	@Override
	public void toggle() {
		// Not used
	}

	/**
	 * Set list state so that padding is added if visible and set to center
	 * horizontally if hidden
	 * 
	 * @param listState
	 */
	public void setListSTate(byte listState) {
		RelativeLayout.LayoutParams p = (LayoutParams) getLayoutParams();
		// A value of -1 centres the panel and 1 right-aligns it with a margin. Any other value
		// changes no rules. Passing 0 to addRule removes that rule.
		switch (listState) {
		case -1:
			p.addRule(ALIGN_PARENT_RIGHT, 0); 
			p.addRule(CENTER_HORIZONTAL, TRUE);
			break;
		case 1:
			p.addRule(CENTER_HORIZONTAL, 0);
			p.addRule(ALIGN_PARENT_RIGHT, TRUE);
			p.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.map_search_panel_margin_list_visible);
			break;
		}
		setLayoutParams(p);
	}

	/**
	 * displays proper message to user on search panel
	 * 
	 * @param text
	 */
	public void setText(String text) {
		String firstWord = getResources().getString(
				R.string.map_search_params_txt);

		SpannableStringBuilder builder = new SpannableStringBuilder(firstWord)
				.append(' ').append(text);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		// Bold runs from index 0 to firstWord.length() - 1 exclusive, so the separating space and
		// the appended text keep normal weight.
		builder.setSpan(boldSpan, 0, firstWord.length() - 1,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		settingsListText.setText(builder);
	}

	public boolean isEmpty() {
		// Becomes false after any setText call, because the prefix and space are always written.
		return settingsListText.getText().length() == 0;
	}

	/**
	 * Set loading state while newly user defined settings are loading
	 * 
	 * @param isLoading
	 */
	public void setLoadingState(final boolean isLoading) {
		// Posted to the progress bar, so the visibility change happens later on the view's message
		// queue rather than during this call.
		loadingBar.post(new Runnable() {

			@Override
			public void run() {
				loadingBar.setVisibility(isLoading ? VISIBLE : View.GONE);
			}
		});
	}
}
