/*
 * The new-user tab: it inflates an email field and a name field, with next on the email and done
 * on the name. When the arguments carry LoginDialog's default-email key, the email is prefilled
 * and the keyboard opens on the name field; otherwise the keyboard opens on the email field. A
 * toast appears when the email field gains focus. checkData tests empty email, then empty name,
 * then a malformed email, reports the first failure through loginCallback and returns true only
 * when none applies.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

public class LoginNewUser extends BaseLoginFragment {
    private EditTextWithDelete name;

    /**
     * Fires only on gaining focus, and only when the focused view's id is R.id.email; losing focus
     * shows nothing.
     */
    private View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && v.getId() == R.id.email) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.dialog_login_new_user_email_toast,
                        Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_new_user, container, false);
        email = (EditTextWithDelete) root.findViewById(R.id.email);
        name = (EditTextWithDelete) root.findViewById(R.id.name);
        email.setEmailType();
        email.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        name.setNameType();
        name.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // LoginDialog passes the key only when it found a non-empty Google account email, and
        // otherwise passes no arguments at all.
        if (getArguments() != null
                && getArguments().containsKey(
                        LoginDialog.ARGS_DEFAULT_EMAIL_TO_USE)) {
            String emailToUse = getArguments().getString(
                    LoginDialog.ARGS_DEFAULT_EMAIL_TO_USE);
            email.getEditText().setText(emailToUse);
            // The email is already filled, so typing starts in the name field.
            DeviceUtils.showKeyboard(getActivity().getApplicationContext(),
                    name.getEditText());
        } else {
            DeviceUtils.showKeyboard(getActivity().getApplicationContext(),
                    email.getEditText());
        }
        // The done action on the name field triggers the shared editorActionsListener from the
        // base class.
        name.getEditText().setOnEditorActionListener(editorActionsListener);
        email.getEditText().setOnFocusChangeListener(onFocusChange);
        return root;
    }

    @Override
    protected boolean checkData() {
        String errorTitle = getResources().getString(
                R.string.dialog_login_errorTitle);
        if (email.getEditText().length() == 0) {
            loginCallback.showErrorDialog(
                    errorTitle,
                    getResources()
                            .getString(
                                    R.string.dialog_login_errorNoData,
                                    getResources().getString(
                                            R.string.email)));
        } else if (name.getEditText().length() == 0) {
            loginCallback.showErrorDialog(errorTitle, getResources()
                    .getString(R.string.dialog_login_errorNoData,
                            getResources().getString(R.string.name)));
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
     * LoginDialog reads this to build the new-user loader arguments.
     */
    protected String getName() {
        return name.getEditText().getText().toString();
    }
}
