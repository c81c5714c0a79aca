package ru.dorvania.irealtor.tablet.map.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/**
 * базовый фрагмент логина / регистрации пользователя
 */
public abstract class BaseLoginFragment extends Fragment {

    /**
     * поле ввода email'а пользователя
     */
    protected EditTextWithDelete email;

    /**
     * слушатель событий окна ввода логина / регистрации
     */
    protected LoginCallback loginCallback;

    /**
     * начать вход/регистрацию пользователя в системе
     */
    protected abstract void startLogin();

    /**
     * начать проверкупочректа данных
     *
     * @return true - в случае успешно пройденой проверки и false в обратном случае
     */
    protected abstract boolean checkData();

    /**
     * полуить email пользователя из представления
     *
     * @return - e-mail пользователя
     */
    protected abstract String getEmail();

    /**
     * The parent fragment becomes the callback only if it implements LoginCallback. A failed cast
     * is ignored and leaves the existing value. A getParentFragment that returns null also casts
     * without error and sets the callback to null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //установить слушатель окна ввода данных регистрации/входа пользователя
        try {
            loginCallback = (LoginCallback) getParentFragment();
        } catch (ClassCastException ex) {
        }
    }

    /**
     * This lets a callback be set explicitly when the fragment has no parent that implements
     * LoginCallback.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * слушатель соыбтий окна ввода данных регистрации/входа для пользователя
     */
    public static interface LoginCallback {

        public void startLoginProcess();

        public void showErrorDialog(CharSequence title, CharSequence message);
    }

    ;

    /**
     * слушатель событий клика по кнопке на клавиатуре
     */
    protected TextView.OnEditorActionListener editorActionsListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean b = false;
            // Only the Done action starts login. loginCallback must be set at that point, or this
            // throws a NullPointerException. Returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginCallback.startLoginProcess();
                b = true;
            }
            return b;
        }
    };
}
