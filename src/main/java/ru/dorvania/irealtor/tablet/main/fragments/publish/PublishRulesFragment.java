/*
 * Shows the publishing rules in a layout with one check item and reports each toggle of that item
 * to a PublishRulesCallback set by the host. The item's starting state is read from the same
 * callback when the view is built, and the window is resized in onStart when shown as a dialog.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;

public class PublishRulesFragment extends BaseSearchFragment {
	public static final String TAG = "PUBLISH_RULES_FRAGMENT";
	private CheckedTextView acceptButton;
	private PublishRulesCallback callback;

	/**
	 * Implemented by the host: isRulesAccepted supplies the starting state and onRulesAcceptChange
	 * receives the new state after each click.
	 */
	public interface PublishRulesCallback{
		void onRulesAcceptChange(boolean newValue);
		boolean isRulesAccepted();
	}

	public static PublishRulesFragment getInstance(boolean showAsDialog){
		PublishRulesFragment f = new PublishRulesFragment();
		Bundle args = new Bundle();
		setArgs(f, args, showAsDialog);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_rules);
		acceptButton = (CheckedTextView) root.findViewById(R.id.agreeCheckBox);
		acceptButton.setOnClickListener(onAcceptClickListener);
		// The callback is not kept in saved state, so it must be set before the view is built or
		// the item keeps its layout default.
		if(callback!=null){
			acceptButton.setChecked(callback.isRulesAccepted());
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(getShowsDialog()){
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}

	public void setCallback(PublishRulesCallback callback) {
		this.callback = callback;
	}

	private View.OnClickListener onAcceptClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// CheckedTextView does not toggle itself on click, so the state is flipped here before
			// it is reported.
			acceptButton.toggle();
			if(callback!=null){
				callback.onRulesAcceptChange(acceptButton.isChecked());
			}
		}
	};
}
