/*
 * A login dialog on top of LoadingDialog with two tabs: existing users give an email and a
 * password, new users give an email and a name. On creation it takes a default email from the
 * first Google account on the device, keeps it across recreation and passes it to both tab
 * fragments. startLoadingProcess has the current tab's fragment validate its input, then restarts
 * the LoginLoader that matches that tab. onGoodResult records a tracking event, stores the account
 * with its password and tells the listener; onBadResult only tells the listener.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.loaders.LoginLoader;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class LoginDialog extends LoadingDialog<UserData> implements
        BaseLoginFragment.LoginCallback {
    public static final String TAG = "LOGIN_DIALOG";
    private final String NEW_USER_TAB = "NEW_USER";
    private final String EXISTING_USER_TAB = "EXISTING_TAB";
    private final static String ARGS_ACTION_TYPE = "ARGS_ACTION_TYPE";
    private final static String ARGS_ACTION_DATA = "ARGS_ACTION_DATA";
    public final static String ARGS_DEFAULT_EMAIL_TO_USE = "DEFAULT_EMAIL_TO_USE";

    /**
     * Each outcome hands back the same actionType and Bundle that were given to getInstance.
     */
    public interface onLoginListener {
        public void onLoginSuccess(UserData result, int actionType, Bundle data);

        public void onLoginFail(IrealtorException exception, int actionType,
                Bundle data);
    }

    /**
     * Default when no action was given; both the constructor and onCreate fall back to it.
     */
    public static final int ACTION_UNSPECIFIC = Integer.MIN_VALUE;
    public static final int ACTION_SUBSCRIBE = 0;

    private int actionType;
    private Bundle data;
    private FragmentTabHost loginTabHost;

    private onLoginListener onLoginListener;

    private String mainGmailAccount;

    /**
     * Storing the action in the fragment arguments lets it survive recreation of the fragment.
     */
    public static LoginDialog getInstance(int actionType, Bundle actionData) {
        LoginDialog loginDialog = new LoginDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_ACTION_TYPE, actionType);
        args.putBundle(ARGS_ACTION_DATA, actionData);
        loginDialog.setArguments(args);
        return loginDialog;
    }

    public LoginDialog() {
        mainGmailAccount = null;
        this.actionType = ACTION_UNSPECIFIC;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without getInstance arguments, actionType stays ACTION_UNSPECIFIC and data stays null.
        if (getArguments() != null) {
            actionType = getArguments().getInt(ARGS_ACTION_TYPE,
                    ACTION_UNSPECIFIC);
            data = getArguments().getBundle(ARGS_ACTION_DATA);
        }
        // The saved email is restored first, so the account lookup below only runs when nothing,
        // or an empty string, was saved.
        if (savedInstanceState != null) {
            mainGmailAccount = savedInstanceState
                    .getString(ARGS_DEFAULT_EMAIL_TO_USE);
        }
        if (TextUtils.isEmpty(mainGmailAccount)) {
            Account[] gmailAccounts = AccountManager
                    .get(getActivity().getApplicationContext())
                    .getAccountsByType("com.google");
            // Only the first com.google account is used; with none, mainGmailAccount stays null
            // and neither tab gets a default email.
            if (gmailAccounts != null && gmailAccounts.length > 0) {
                mainGmailAccount = gmailAccounts[0].name;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle instance) {
        super.onSaveInstanceState(instance);
        // This may store null; onCreate treats null the same as empty through TextUtils.isEmpty.
        instance.putString(ARGS_DEFAULT_EMAIL_TO_USE, mainGmailAccount);
    }

    @Override
    protected void initViews(View root) {
        // The child fragment manager owns the tab fragments, which is why startLoadingProcess and
        // onGoodResult look them up there by tab tag.
        loginTabHost = (FragmentTabHost) root.findViewById(android.R.id.tabhost);
        loginTabHost.setup(getActivity().getApplicationContext(),
                getChildFragmentManager(), android.R.id.tabcontent);
        // args stays null when there is no default email, and both tabs receive the same Bundle
        // instance.
        Bundle args = null;
        if (!TextUtils.isEmpty(mainGmailAccount)) {
            args = new Bundle();
            args.putString(ARGS_DEFAULT_EMAIL_TO_USE, mainGmailAccount);
        }
        // The tab tags double as the fragment tags that startLoadingProcess and onGoodResult
        // compare against.
        loginTabHost.addTab(loginTabHost.newTabSpec(EXISTING_USER_TAB)
                .setIndicator(
                        getCustomTab(getResources().getString(
                                R.string.dialog_login_existing_tab))),
                LoginExistingUser.class, args);
        loginTabHost.addTab(loginTabHost.newTabSpec(NEW_USER_TAB).setIndicator(
                getCustomTab(getResources()
                        .getString(R.string.dialog_login_new_tab))),
                LoginNewUser.class, args);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.dialog_login_title);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    private View getCustomTab(String tabName) {
        TextView tab = (TextView) LayoutInflater.from(
                getActivity().getApplicationContext()).inflate(
                R.layout.advan_search_tab_without_drawable, null);
        tab.setText(tabName);
        return tab;
    }

    @Override
    public Loader<BaseResponse<UserData>> onCreateLoader(int id, Bundle args) {
        return new LoginLoader(getActivity().getApplicationContext(), args);
    }

    @Override
    public void onLoaderReset(Loader<BaseResponse<UserData>> loader) {

    }

    public void setOnLoginListener(onLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    @Override
    protected void startLoadingProcess() {
        super.startLoadingProcess();
        // The fragment is found by the current tab's tag; if it is not attached yet, or its
        // checkData fails and reports its own error, no loader is started.
        BaseLoginFragment loginFragment = (BaseLoginFragment) getChildFragmentManager()
                .findFragmentByTag(loginTabHost.getCurrentTabTag());
        if (loginFragment != null && loginFragment.checkData()) {
            changeState(true);
            if (loginFragment.getTag().equals(EXISTING_USER_TAB)) {
                // restartLoader discards any earlier load under this id, so each attempt runs with
                // the credentials just entered; the loader id tells the two kinds of login apart.
                loader = getLoaderManager().restartLoader(
                        LoginLoader.EXISTING_USER_LOADER_ID,
                        LoginLoader.getExistingUserArgs(
                                loginFragment.getEmail(),
                                ((LoginExistingUser) loginFragment)
                                        .getPassword()), this);
            } else if (loginFragment.getTag().equals(NEW_USER_TAB)) {
                loader = getLoaderManager().restartLoader(
                        LoginLoader.NEWS_USER_LOADER_ID,
                        LoginLoader.getNewUserArgs(loginFragment.getEmail(),
                                ((LoginNewUser) loginFragment).getName()), this);
            }
        }
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.login_dialog_root;
    }

    @Override
    protected int getOkButtonTextID() {
        return R.string.main_login;
    }

    @Override
    protected void onGoodResult(UserData result) {
        MobileAppTracker mat = new MobileAppTracker(getActivity(),
                "YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");
        String password;
        // The existing-user password comes from what the user typed, while a new user typed none,
        // so it is read from the returned UserData.
        if (loginTabHost.getCurrentTabTag().equals(EXISTING_USER_TAB)){
            BaseLoginFragment loginFragment = (BaseLoginFragment) getChildFragmentManager()
                    .findFragmentByTag(EXISTING_USER_TAB);
            password = ((LoginExistingUser) loginFragment).getPassword();
            StatisticMethods.trackLogin(mat);           
        } else {
            password = result.getPassword();
            StatisticMethods.trackLoginAndCreateProfile(mat);
        }
        // The account is stored even when no listener is set.
        UserData
                .addIrealtorAccount(result, password, true,
                        getActivity().getApplicationContext());
        if (onLoginListener != null){
            onLoginListener.onLoginSuccess(result, actionType, data);
        }
    }

    @Override
    protected void onBadResult(IrealtorException ex) {
        if (onLoginListener != null){
            onLoginListener.onLoginFail(ex, actionType, data);
        }
    }

    @Override
    protected int getErrorDialogTitle() {
        return R.string.dialog_login_errorTitle;
    }

    @Override
    protected int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_login_height);
    }

    @Override
    public void showErrorDialog(CharSequence title, CharSequence text) {
        // Converts to String for the base overload; a null title or text throws a
        // NullPointerException here.
        showErrorDialog(title.toString(), text.toString());
    }

    @Override
    public void startLoginProcess() {
        // Entry point for the tab fragments through LoginCallback, routed into the same validation
        // and loading path.
        startLoadingProcess();        
    }

}
