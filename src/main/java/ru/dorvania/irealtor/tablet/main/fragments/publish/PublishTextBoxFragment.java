/*
 * Edits one SearchProperty value in a single EditText, shown inline or as a dialog. The property
 * comes from the fragment arguments or from saved state. setEditText builds the hint, input type,
 * prefilled text and enabled state from it. Each text change is written back into the property's
 * PublishTextBoxValue and reported through TextBoxFragmentListener. The watcher is attached only
 * after view state is restored, so filling the field reports nothing, and changeProperty repeats
 * that detach, refill, reattach order when the property is swapped.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;

public class PublishTextBoxFragment extends BaseSearchFragment implements Hidenable {

	public static final String TAG = "TEXT_BOX_FRAGMENT";
	private static final String ARGS_PROPERTY = "PROPERTY";
	
	private SearchProperty property;
	private TextBoxFragmentListener callback;
	
	private EditText editText;
	
	public static PublishTextBoxFragment getInstance(SearchProperty property, boolean showAsDialog) {
		PublishTextBoxFragment fragment = new PublishTextBoxFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGS_PROPERTY, property);
		setArgs(fragment, args, showAsDialog);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After recreation, the property saved in onSaveInstanceState under the same key replaces
		// the argument, so the user value stored in it survives.
		Bundle b = savedInstanceState == null ? getArguments() : savedInstanceState;
		property = b.getParcelable(ARGS_PROPERTY);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_text_box);
		editText = (EditText)v.findViewById(R.id.editText);
		setEditText();
		return v;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Attached here, after the EditText has restored its own text, so neither the prefill nor
		// the restore triggers sendResult.
		editText.addTextChangedListener(editTextWatcher);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (property != null) {
			BaseSearchValue value = property.getUserSearchValue();
			if (value == null || (value != null && !value.isHidden())) {
				// Posting delays the focus request until the view is attached; the keyboard opens
				// only when focus is granted and the value is absent or not hidden.
				editText.post(new Runnable() {					
					@Override
					public void run() {
						if (editText.requestFocus()) {
							showKeyboard(editText);
						}
					}
				});
			}
		}		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Only in dialog mode is the window resized to the dimension resources; embedded, the
		// layout keeps its own size.
		if (getShowsDialog()) {
			int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_single_picker_dialog_height);
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
	private TextWatcher editTextWatcher = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// With no callback nothing is stored either, since sendResult is the only path from
			// the text into the property.
			if (callback != null) {
				sendResult();
			}
		}		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private void setEditText() {
		// The hint is the display name plus the unit in brackets when there is one, e.g. name Area
		// and unit m2 give "Area (m2)".
		StringBuilder hint = new StringBuilder();
		hint.append(property.getDisplayName());
		
		if (property.getUnitName() != null && property.getUnitName().length() > 0) {
			hint.append(' ').append('(').append(property.getUnitName()).append(')');
		}
		
		editText.setHint(hint.toString());
		// The type string picks the keyboard: int gives digits, float digits with a decimal point,
		// custom_phone a phone pad, and string or any other value plain text without suggestions.
		if (property.getType().equals("int")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (property.getType().equals("custom_phone")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);			
		} else if (property.getType().equals("float")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (property.getType().equals("string")) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		
		PublishTextBoxValue value = (PublishTextBoxValue)property.getUserSearchValue();
		if (value != null) {
			if (value.getTextBoxValue() != null) {
				editText.append(value.getTextBoxValue());
			}
		}
		// A hidden value makes the field read-only; no value at all leaves it editable.
		editText.setEnabled(value == null || !value.isHidden());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ARGS_PROPERTY, property);
	}
	
	public void changeProperty(SearchProperty property) {
		// Needs the view to exist. Detaching first keeps the clear and refill from reporting
		// changes; clearing matters because setEditText appends the saved text rather than
		// replacing it.
		editText.removeTextChangedListener(editTextWatcher);
		this.property = property;
		editText.setText(null);
		setEditText();
		editText.addTextChangedListener(editTextWatcher);
		showKeyboard(editText);
	}

	public void setCallback(TextBoxFragmentListener callback) {
		this.callback = callback;
	}

	public SearchProperty getProperty() {
		return property;
	}
	
	private void sendResult() {
		// The first change creates a PublishTextBoxValue with the text and unit and attaches it to
		// the property; later changes only update its text. The stored value is cast, so it must
		// be a PublishTextBoxValue or null.
		PublishTextBoxValue value = (PublishTextBoxValue)property.getUserSearchValue();
		if (value == null) {
			value = new PublishTextBoxValue(property, editText.getText().toString(), property.getUnitName());
			property.setUserSearchValue(value);
		} else {
			value.setTextBoxValue(editText.getText().toString());
		}
		
		callback.onTextBoxValueChange(property, value);
	}
	
	@Override
	public void setEnabled(boolean b) {
		editText.setEnabled(b);
	}
	
	/**
	 * Receives the property and its updated value after every keystroke.
	 */
	public interface TextBoxFragmentListener {
		public void onTextBoxValueChange(BaseSearchProperty property, PublishTextBoxValue value);
	}

}
