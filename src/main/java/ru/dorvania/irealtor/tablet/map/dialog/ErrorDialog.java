/*
 * Shows a non-cancelable alert with a title, a message, an OK button and, optionally, a Cancel
 * button. getInstance puts the values into the arguments, and onCreate reads them from the saved
 * state if there is one, or from the arguments otherwise. onSaveInstanceState writes them back. A
 * button label of -1 means the platform's default OK or Cancel text. Without a listener from
 * setOnButtonClickListener, each button simply dismisses the dialog.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ErrorDialog extends DialogFragment{
    public static final String TAG ="ERROR_DIALOG_TAG";
    private static final String TITLE_ARG = "title_arg";
    private static final String TEXT_ARG = "text_arg";
    private static final String OK_TEXT_ARG = "ok_text_arg";
    private static final String CANCEL_TEXT_ARG = "cancel_text_arg";
    private static final String TWO_BUTTON_ARG = "two_button_arg";
    private boolean twoButtons = false;
    private int okText;
    private int cancelText;


    private String title;
    private String text;

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };
    /**
     * Not saved with the instance state, so after recreation the buttons fall back to the plain
     * dismiss listener until this is set again.
     */
    private DialogInterface.OnClickListener onButtonClickListener;

    public static ErrorDialog getInstance(String title, String text){
        // Passes -1 for both labels to use the default texts and shows only the OK button.
        return getInstance(title,text,-1,-1,false);
    }

    public static ErrorDialog getInstance(String title, String text, int okText, int cancelText, boolean twoButtons) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_ARG, title);
        bundle.putString(TEXT_ARG, text);
        // A -1 label is not written, and onCreate reads a missing key as -1, so the default text
        // is kept.
        if (okText!=-1){
            bundle.putInt(OK_TEXT_ARG,okText);
        }
        if (cancelText!=-1){
            bundle.putInt(CANCEL_TEXT_ARG,cancelText);
        }
        bundle.putBoolean(TWO_BUTTON_ARG,twoButtons);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments. onSaveInstanceState writes every field, so a
        // recreated dialog keeps the values it had, including the -1 markers.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE_ARG);
            text = savedInstanceState.getString(TEXT_ARG);
            okText = savedInstanceState.getInt(OK_TEXT_ARG,-1);
            cancelText = savedInstanceState.getInt(CANCEL_TEXT_ARG,-1);
            twoButtons = savedInstanceState.getBoolean(TWO_BUTTON_ARG,false);
        } else if (getArguments() != null) {
            title = getArguments().getString(TITLE_ARG);
            text = getArguments().getString(TEXT_ARG);
            okText = getArguments().getInt(OK_TEXT_ARG,-1);
            cancelText = getArguments().getInt(CANCEL_TEXT_ARG,-1);
            twoButtons = getArguments().getBoolean(TWO_BUTTON_ARG,false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The chosen listener handles both buttons; a custom listener can tell them apart by its
        // which argument.
        builder.setTitle(title).setMessage(text)
                .setPositiveButton(okText != -1 ? okText : android.R.string.ok,
                onButtonClickListener != null ? onButtonClickListener : onClickListener);
        if (twoButtons){
            builder.setNegativeButton(cancelText!=-1?cancelText:android.R.string.cancel,
                    onButtonClickListener != null ? onButtonClickListener : onClickListener);
        }
        return builder.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and outside touches cannot close the dialog, so it only closes through its buttons.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE_ARG, title);
        outState.putString(TEXT_ARG, text);
        outState.putInt(OK_TEXT_ARG, okText);
        outState.putInt(CANCEL_TEXT_ARG,cancelText);
        outState.putBoolean(TWO_BUTTON_ARG,twoButtons);
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
}
