/*
 * The existing-user login tab: it inflates an email field and a password field, sets the email's
 * IME action to next and the password's to done, and opens the keyboard on the email field.
 * checkData tests in a fixed order (empty email, empty password, malformed email), reports only
 * the first problem through loginCallback.showErrorDialog, and returns true only when all three
 * pass. getEmail and getPassword hand the raw field text to LoginDialog.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

public class LoginExistingUser extends BaseLoginFragment {
    private EditTextWithDelete password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_main, container, false);
        email = (EditTextWithDelete) root.findViewById(R.id.email);
        password = (EditTextWithDelete) root.findViewById(R.id.password);
        email.setEmailType();
        email.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        password.setPasswordType();
        password.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        DeviceUtils.showKeyboard(getActivity().getApplicationContext(),
                email.getEditText());
        // Only the password field gets editorActionsListener, so the done action there triggers
        // it, while next on the email field just moves focus.
        password.getEditText().setOnEditorActionListener(editorActionsListener);
        return root;
    }

    @Override
    protected boolean checkData() {
        String errorTitle = getResources().getString(
                R.string.dialog_login_errorTitle);
        if (email.getEditText().length() == 0) {
            loginCallback.showErrorDialog(
                    errorTitle,
                    getResources().getString(
                            R.string.dialog_login_errorNoData,
                            getResources().getString(R.string.email)));
        } else if (password.getEditText().length() == 0) {
            loginCallback.showErrorDialog(
                    errorTitle,
                    getResources().getString(
                            R.string.dialog_login_errorNoData,
                            getResources().getString(R.string.password)));
        } else if (email.getEditText().length() > 0
                && !Patterns.EMAIL_ADDRESS.matcher(
                        email.getEditText().getText().toString()).matches()) {
            loginCallback.showErrorDialog(errorTitle,
                    getResources().getString(R.string.dialog_login_errorWrongEmail));
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void startLogin() {
    }

    @Override
    protected String getEmail() {
        return email.getEditText().getText().toString();
    }

    /**
     * LoginDialog reads this for the existing-user loader arguments and again after a good result,
     * to store with the account.
     */
    protected String getPassword() {
        return password.getEditText().getText().toString();
    }
}
