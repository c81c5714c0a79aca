/*
 * Builds a collapsible section: a CheckedTextView title that acts as the checkbox and a
 * FrameLayout below it that holds caller-supplied content. Clicking the title flips the checked
 * state, and setChecked is the single point that restyles the title, shows or hides the content
 * and notifies the optional listener. The checked flag survives recreation by wrapping the
 * superclass state in a Bundle.
 */
package ru.dorvania.irealtor.tablet.announcement.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ru.dorvania.irealtor.R;

/**
 * View that consist of TitleProperty(checkbox + label) and ContentLayout.
 * Collapsing layout = setting visibility to GONE
 */
public class ViewExpandProperty extends LinearLayout implements View.OnClickListener, Checkable {

	/**
	 * Called from every setChecked, including clicks and state restoration.
	 */
	public static interface OnExpandPropertyChange {
		public void onCheckedChange(boolean isChecked);
	}

	private CheckedTextView groupTitle;
	private ProgressBar loadingBar;
	private FrameLayout content;
	private OnExpandPropertyChange onExpandPropertyChange;

	public ViewExpandProperty(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewExpandProperty(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewExpandProperty(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.announcement_expand_property, this, true);

		groupTitle = (CheckedTextView) findViewById(R.id.groupTitle);
		groupTitle.setOnClickListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		content = (FrameLayout) findViewById(R.id.content);

		// Starts collapsed; the listener is still null here, so no callback fires.
		setChecked(false);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The key names must match those read back in onRestoreInstanceState.
		bundle.putBoolean("isChecked", isChecked());
		bundle.putParcelable("state", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A state that is not a Bundle goes to the superclass unchanged.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			setChecked(bundle.getBoolean("isChecked"));
			state = bundle.getParcelable("state");
		}
		super.onRestoreInstanceState(state);
	}

	public void setLoadingState(boolean isLoading) {
		loadingBar.setVisibility(isLoading ? VISIBLE : GONE);
	}

	/**
	 * Adds a child each time rather than replacing, so repeated calls stack views inside the
	 * frame.
	 */
	public void setContentLayout(View content) {
		setLoadingState(false);
		this.content.addView(content);
	}

	public void setTitle(String title) {
		groupTitle.setText(title);
	}

	public void setIcon(Drawable icon) {
		groupTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}

	public void setIcon(int iconID) {
		groupTitle.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);
	}

	public void expand() {
		content.setVisibility(VISIBLE);
	}

	public void hide() {
		content.setVisibility(GONE);
	}

	public void setOnExpandPropertyChange(OnExpandPropertyChange onExpandPropertyChange) {
		this.onExpandPropertyChange = onExpandPropertyChange;
	}

	@Override
	public void onClick(View v) {
		setChecked(!isChecked());
	}

	@Override
	public boolean isChecked() {
		return groupTitle.isChecked();
	}

	@Override
	public void setChecked(boolean isChecked) {
		groupTitle.setChecked(isChecked);
		// Checked: horizontal padding equals this margin dimension and side margins are 2dp (4px
		// at density 2). Unchecked: padding 0 and side margins equal the dimension.
		int res = getContext().getResources().getDimensionPixelSize(R.dimen.activity_announcement_main_content_margin);
		LayoutParams params = (LayoutParams) groupTitle.getLayoutParams();
		int padding;
		int margin;
		if (groupTitle.isChecked()) {
			padding = res;
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
					.getDisplayMetrics());
		} else {
			padding = 0;
			margin = res;
		}
		groupTitle.setPadding(padding, groupTitle.getPaddingTop(), padding, groupTitle.getPaddingBottom());
		params.rightMargin = margin;
		params.leftMargin = margin;
		groupTitle.setLayoutParams(params);

		// Uses the argument, which matches groupTitle.isChecked() just set above.
		if (isChecked) {
			expand();
		} else {
			hide();
		}

		if (onExpandPropertyChange != null) {
			onExpandPropertyChange.onCheckedChange(isChecked);
		}
	}

	@Override
	public void toggle() {
	}
}
