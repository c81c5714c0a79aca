/*
 * Builds its two children in code: a single-line EditText that fills the remaining width and a
 * clear button to its right. A text watcher keeps the button's visibility in step with the text
 * length. Callers reach the field through getEditText and the input type setters.
 */
package ru.dorvania.irealtor.tablet.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * An EditText with a button that clears it; the button is shown only while there is text. The
 * EditText takes this view's id and android:hint.
 */
public class EditTextWithDelete extends LinearLayout {

	private EditText editText;
	private ImageButton deleteButton;

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public EditTextWithDelete(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// With the one-argument constructor there is no id from XML yet, so the EditText gets
		// View.NO_ID; a later setId on this view does not pass down to it.
		editText = new EditText(context);
		editText.setSingleLine(true);
		// Same id as this view, so listeners set on the EditText can tell the fields apart by id.
		// Only the EditText saves its state under that id.
		editText.setId(getId());
		setSaveEnabled(false);
		if (attrs != null) {
			// Only android:hint is read from the XML attributes; other EditText attributes on this
			// tag do not reach the field.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
			try {
				editText.setHint(typedArray.getText(0));
			} finally {
				typedArray.recycle();
			}
		}
		// Width 0 with weight 1 makes the field take all the space the button leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		deleteButton = new ImageButton(context);
		deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		deleteButton.setBackgroundResource(android.R.color.transparent);
		// Starts hidden, matching the empty field.
		deleteButton.setVisibility(GONE);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text watcher hides the button again.
				editText.setText("");
			}
		});
		addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change, including setText from code, so filling the field from
				// code also shows the button.
				deleteButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public void setEmailType() {
		// Each setter replaces the whole input type, so after calling two of them only the last
		// one applies.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	/**
	 * The password variation also hides the typed characters.
	 */
	public void setPasswordType() {
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void setNameType() {
		// CAP_WORDS asks the keyboard to capitalize the first letter of each word.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
	}
}
