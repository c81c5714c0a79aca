/*
 * Edits the free text of a classified in one EditText, inline or as a dialog. The text lives with
 * the callback: it is read from getCurrentClassfiedText when the view is built, and each change is
 * pushed back through onPublishClassfiedTextChange. setCallback must therefore run before the view
 * is created for the field to be prefilled.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;

public class PublishTextFragment extends BaseSearchFragment {
	
	public static final String TAG = "PUBLISH_FRAGHMENT_CLASSFIED_TEXT";
	
	public static PublishTextFragment getInstance(boolean showAsDialog) {
		PublishTextFragment fragment = new PublishTextFragment();
		Bundle args = new Bundle();
		setArgs(fragment, args, showAsDialog);
		return fragment;
	}
	
	private EditText textView;
	private OnPublishClassfiedTextChange callback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_text);
		textView = (EditText)v.findViewById(R.id.text);
		
		// Appending happens before the watcher is attached in onViewStateRestored, so the prefill
		// is not echoed back to the callback.
		if (callback != null) {
			if (callback.getCurrentClassfiedText() != null) {
				textView.append(callback.getCurrentClassfiedText());
			}
		}
		
		return v;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		textView.addTextChangedListener(classfiedTextWathcer);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Posted so that focus is requested once the view is attached; the keyboard opens only if
		// focus is granted.
		textView.post(new Runnable() {					
			@Override
			public void run() {
				if (textView.requestFocus()) {
					showKeyboard(textView);
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Dialog windows get a fixed size from dimension resources.
		if (getShowsDialog()) {
			int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
			getDialog().getWindow().setLayout(width, height);
		}
	}
	
	private TextWatcher classfiedTextWathcer = new TextWatcher() {		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (callback != null) {
				// Sends the whole current text on each change, not just the edited span.
				callback.onPublishClassfiedTextChange(s.toString());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	public void setCallback(OnPublishClassfiedTextChange callback) {
		this.callback = callback;
	}
	
	public interface OnPublishClassfiedTextChange {
		public String getCurrentClassfiedText();
		public void onPublishClassfiedTextChange(String text);
	}

}
