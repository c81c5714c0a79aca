/*
 * Asks the user to confirm logging out. Both buttons share one click listener, which calls
 * UserData.logOut only for the ok button and dismisses the dialog on every click. While the view
 * is created, the dialog window is sized from the logout width and height dimensions and given the
 * logout title.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;

public class LogOutDialog extends DialogFragment{
    public static final String TAG = "LOGOUT_DIALOG";
    
    private View okButton;
    private View cancelButton;
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Any other id, the cancel button included, falls through to the dismiss below with no
            // further action.
            switch (v.getId()) {
                case R.id.okButton:
                    // The application context is passed rather than the activity.
                    UserData.logOut(getActivity().getApplicationContext());
                    break;
                default:
            }
            dismiss();
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_logout, container, false);
        okButton = root.findViewById(R.id.okButton);
        okButton.setOnClickListener(onClickListener);
        cancelButton = root.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onClickListener);
        getDialog().setTitle(R.string.map_menu_cabinet_logout);
          
        // The fixed pixel size replaces the dialog's default window size.
        int dialogWidth = getResources().getDimensionPixelSize(
                R.dimen.dialog_logout_width);
        int dialogHeight = getResources().getDimensionPixelSize(
                R.dimen.dialog_logout_height);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        return root;
    }
}
