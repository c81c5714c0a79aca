/*
 * A TextView that picks one of the Roboto font files bundled in assets according to the textStyle
 * attribute in its XML, or regular when built without attributes.
 */
package ru.dorvania.irealtor.tablet.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class IrealtorTextView extends TextView {

	public IrealtorTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads only android:textStyle from the XML attributes; 0 (normal) is the default when it
		// is absent.
		int[] attributes = { android.R.attr.textStyle };
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				attributes);
		int typeFase = typedArray.getInteger(0, 0);
		typedArray.recycle();
		setRobotoTypeFase(context, typeFase);
	}

	public IrealtorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] attributes = { android.R.attr.textStyle };
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				attributes);
		int typeFase = typedArray.getInteger(0, 0);
		typedArray.recycle();
		setRobotoTypeFase(context, typeFase);
	}

	public IrealtorTextView(Context context) {
		super(context);
		setRobotoTypeFase(context, 0);
	}

	private void setRobotoTypeFase(Context context, int typeface) {
		String fontName;
		// Only NORMAL, BOLD and ITALIC have their own font. BOLD_ITALIC and any other value fall
		// back to regular.
		switch (typeface) {
		case Typeface.NORMAL:
			fontName = ROBOTO_NORMAL;
			break;
		case Typeface.BOLD:
			fontName = ROBOTO_BOLD;
			break;
		case Typeface.ITALIC:
			fontName = ROBOTO_ITALIC;
			break;
		default:
			fontName = ROBOTO_NORMAL;
			break;
		}
		// createFromAsset is called on every construction, so each view loads its own Typeface.
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
	}

	public static final String ROBOTO_NORMAL = "fonts/Roboto-Regular.ttf";
	public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";
	public static final String ROBOTO_ITALIC = "fonts/Roboto-Italic.ttf";

	/**
	 * Static helpers that load the same asset fonts for code that sets a typeface directly.
	 */
	public static Typeface getRobotoNormal(Context c) {
		return (Typeface.createFromAsset(c.getAssets(), ROBOTO_NORMAL));
	}

	public static Typeface getRobotoBold(Context c) {
		return (Typeface.createFromAsset(c.getAssets(), ROBOTO_BOLD));
	}

	public static Typeface getRobotoItalic(Context c) {
		return (Typeface.createFromAsset(c.getAssets(), ROBOTO_ITALIC));
	}
}
