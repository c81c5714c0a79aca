/*
 * A text view used as a button that also holds one string, read from its IntentButton styleable
 * attributes when it is inflated from XML. Callers read that string with getData and set the label
 * through setTitle.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

/**
 * A button of the information dialogs that carries the data (a URL) of the intent it opens, set
 * in XML by the IntentButton style attribute; the title is its text.
 */
public class IntentButton extends TextView {

	private String data;

	public IntentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public IntentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Built without attributes, so init never runs and getData returns null.
	 */
	public IntentButton(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.IntentButton, 0, 0);
		try {
			// index 0 - данные интента (URL)
			data = typedArray.getString(0);
		} finally {
			// Recycled in finally so the pooled array is returned even if reading the string
			// throws.
			typedArray.recycle();
		}
	}

	public String getData() {
		return data;
	}

	public void setTitle(int resId) {
		setText(resId);
	}
}
