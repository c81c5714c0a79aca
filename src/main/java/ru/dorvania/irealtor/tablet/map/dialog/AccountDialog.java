/*
 * Shows a dialog with an account title and a single line that gives the user's e-mail, formatted
 * into a string resource from getUserEmail.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dorvania.irealtor.R;

public class AccountDialog extends DialogFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout parameters are not resolved against a
        // parent.
        View view = inflater.inflate(R.layout.dialog_account, null);
        TextView mail = (TextView) view.findViewById(R.id.email);
        mail.setText(getResources().getString(R.string.dialog_accountEmail, getUserEmail()));
        getDialog().setTitle(R.string.dialog_accountTitle);
        return view;
    }

    private String getUserEmail() {
        return null;
    }


}
