/*
 * Shows the service rules with a close button and a button that opens the rules address from the
 * url_service_rules string in another app through an ACTION_VIEW intent. Clicks on both buttons go
 * through one listener: close dismisses the dialog, while opening the address leaves it open. The
 * window size is set in onStart rather than while the view is created.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;

public class RulesDialog extends DialogFragment{
    public static final String TAG = "RULES_DIALOG";
    
    private View closeButton;
    private View serviceUrlButton;
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.closeButton:
                    dismiss();
                    break;
                case R.id.rulesUrlButton:
                    // The dialog stays open after the link is launched.
                    openRulesURL();
                    break;
                default:
            }
        }
        
        private void openRulesURL(){
            // ActivityNotFoundException is thrown when no installed app handles the address; it is
            // caught here and nothing is shown to the user.
            try {
                Intent openRules = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.url_service_rules)));
                startActivity(openRules);
            } catch (ActivityNotFoundException e) {
                e.fillInStackTrace();
            }
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_rules, container, false);
        closeButton = root.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onClickListener);
        serviceUrlButton = root.findViewById(R.id.rulesUrlButton);
        serviceUrlButton.setOnClickListener(onClickListener);
        getDialog().setTitle(R.string.rules_title);        
        return root;
    }
    
    @Override
    public void onStart() {
        // The size is set after super.onStart, once the dialog window is showing.
        super.onStart();
        // Width reuses the advanced search picker dialog dimension and height the about dialog
        // dimension.
        int dialogWidth = getResources().getDimensionPixelSize(
                R.dimen.fragment_advanced_search_two_picker_dialog_width);
        int dialogHeight = getResources().getDimensionPixelSize(
                R.dimen.dialog_about_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }
}
