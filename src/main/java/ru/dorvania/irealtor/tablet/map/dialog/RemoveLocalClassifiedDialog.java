/*
 * Asks the user to confirm removing a locally stored classified. The ok and cancel buttons share
 * one listener, which calls onOkClick only for ok and only when a listener is set, and then
 * dismisses the dialog on every click. The window reuses the logout dialog's width and height.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;

public class RemoveLocalClassifiedDialog extends DialogFragment {
	
    public static final String TAG = "REMOVE_LOCAL_CLASSIFIED_DIALOG";

    /**
     * Held only in this field and not saved, so after recreation it stays null until setListener
     * is called again, and ok then just dismisses.
     */
    private RemoveLocalClassifiedListener listener;

    private View.OnClickListener onButonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null){
                switch (v.getId()) {
                    case R.id.okButton:
                        listener.onOkClick();
                        break;
                    default:
                }
            }
            // Dismissal happens whether or not a listener is set.
            dismiss();
        }
    };	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_remove_local_classified, container,
                false);
        root.findViewById(R.id.okButton).setOnClickListener(
                onButonClickListener);
        root.findViewById(R.id.cancelButton).setOnClickListener(
                onButonClickListener);
        int dialogWidth = getResources().getDimensionPixelSize(
                R.dimen.dialog_logout_width);
        int dialogHeight = getResources().getDimensionPixelSize(
                R.dimen.dialog_logout_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().setTitle(R.string.dialog_remove_local_classified_title);
		return root;
	}

	public void setListener(RemoveLocalClassifiedListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the caller; it is only invoked from the ok button.
	 */
	public interface RemoveLocalClassifiedListener {
		public void onOkClick();
	}

}
