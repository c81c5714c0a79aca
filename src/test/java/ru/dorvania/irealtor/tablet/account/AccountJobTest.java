/*
 * Drives MainActivity under Robolectric against a local server started once per class, using the
 * menu and dialogs as the user would, then checks the screen, the account manager and the API.
 * Each test starts from a new main page with no stored user and ends by closing it and forgetting
 * the user again. The helpers look up dialogs by tag after running the main looper. waitFor polls
 * because requests finish on other threads while the main looper must be advanced by hand.
 */
package ru.dorvania.irealtor.tablet.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.map.dialog.AccountInformationDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LogOutDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/**
 * The account job from the main page: registration, the cabinet in the left menu, account
 * information and logout; then the rules it rests on.
 */
@RunWith(RobolectricHost.class)
public class AccountJobTest {

	@BeforeClass
	public static void server() {
		// Port 80 is fixed, and every test in the class shares this one server.
		PortalServer.start(80);
	}

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openMainPage() {
		forgetUser();
		// Built with the splash screen's action; setup takes the activity through create, start
		// and resume to a visible state.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN)).setup();
		main = controller.get();
	}

	@After
	public void closeMainPage() {
		controller.pause().stop().destroy();
		forgetUser();
	}

	/** The app keeps its user in a static field, which outlives the host's accounts between tests. */
	private static void forgetUser() {
		// Null when no user is stored, and then there is nothing to remove.
		UserData user = UserData.getInstance(RuntimeEnvironment.getApplication());
		if (user != null)
			UserData.removeAccount(new Account(user.getEmail(), UserData.ACCOUNT_MANAGER_TYPE), RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerSeeCabinetAndInformationThenLogOut() throws Exception {
		clickMenu(MapMenuAdapter.ID_CABINET_LOGIN);
		DialogFragment login = dialog(LoginDialog.TAG);
		// the host's TabHost keeps the tab indicators out of the TabWidget: the tab is chosen as its click does
		((TabHost) login.getDialog().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		type(login, R.id.email, "account-job@mail.example");
		type(login, R.id.name, "Пётр");
		login.getDialog().findViewById(R.id.okButton).performClick();
		// The logout item appears only after registration has finished and the menu has been
		// rebuilt.
		waitFor(() -> menuHas(MapMenuAdapter.ID_CABINET_LOGOUT));
		assertEquals("Здравствуйте, Пётр!", ((TextView) main.findViewById(R.id.helloUser)).getText().toString());
		assertEquals(1, AccountManager.get(main).getAccountsByType(UserData.ACCOUNT_MANAGER_TYPE).length);

		clickMenu(MapMenuAdapter.ID_CABINET_MY_INFORMATION);
		ListView info = dialog(AccountInformationDialog.TAG).getDialog().findViewById(R.id.accountInfoList);
		// Row 1 of the information list holds the e-mail as a NameValuePair value.
		assertEquals("account-job@mail.example", ((NameValuePair) info.getAdapter().getItem(1)).getValue());

		clickMenu(MapMenuAdapter.ID_CABINET_LOGOUT);
		// Read before logging out, since the account is gone afterwards.
		Account account = AccountManager.get(main).getAccountsByType(UserData.ACCOUNT_MANAGER_TYPE)[0];
		dialog(LogOutDialog.TAG).getDialog().findViewById(R.id.okButton).performClick();
		systemAsksAuthenticatorToRemove(account);
		waitFor(() -> menuHas(MapMenuAdapter.ID_CABINET_LOGIN));
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(0, AccountManager.get(main).getAccountsByType(UserData.ACCOUNT_MANAGER_TYPE).length);
		// the session cookie went with the account
		assertNotNull(new ApiMethods(main).getUserData().getException());
	}

	/**
	 * The checks of the form, then the server's refusal, shown by LoadingDialog with the form back
	 * and the dialog open; the right password then logs in (Login, then GetUserData).
	 */
	@Test
	public void loginShowsTheMessagesOfEmptyFieldAndWrongPassword() throws Exception {
		// The account is created on the server through the API only, so the app is still logged
		// out; the generated password comes back in the response.
		UserData registered = new ApiMethods(main).autoRegister("account-login@mail.example", "Вера").getData();
		main.findViewById(R.id.login).performClick();
		DialogFragment login = dialog(LoginDialog.TAG);
		View ok = login.getDialog().findViewById(R.id.okButton);
		// With both fields empty, the first check names the e-mail field.
		ok.performClick();
		assertEquals("Заполните поле «E-mail»", lastErrorMessage());

		type(login, R.id.email, "account-login@mail.example");
		type(login, R.id.password, "wrong");
		ok.performClick();
		// The buttons are enabled again only after changeState(false), which onResult calls before
		// the error is shown.
		waitFor(() -> ok.isEnabled());
		assertEquals("Неверный e-mail или пароль", lastErrorMessage());
		assertTrue(login.getDialog().isShowing());
		// Child 0 is the form, so the progress view was replaced after the refusal.
		assertEquals(0, ((ViewAnimator) login.getDialog().findViewById(R.id.animator)).getDisplayedChild());

		type(login, R.id.password, registered.getPassword());
		ok.performClick();
		// Logged in once both requests have finished; idle then lets the posted UI updates run.
		waitFor(() -> UserData.isLogged());
		idle();
		assertEquals("Здравствуйте, Вера!", ((TextView) main.findViewById(R.id.helloUser)).getText().toString());
		assertEquals("account-login@mail.example", UserData.getInstance(main).getEmail());
	}

	/**
	 * RealtorApp's alarm starts the refresh of the user data only while a user is logged in; the
	 * menu then shows the new count.
	 */
	@Test
	public void alarmRefreshesUserDataWhileLoggedIn() throws Exception {
		// Shadow of the system alarm manager; firing an alarm delivers its pending intent without
		// waiting for its time.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Cleared so the first check sees only what the alarm started.
		shadowOf(main.getApplication()).clearStartedServices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		// No user yet, so the alarm started no service.
		assertNull(shadowOf(main.getApplication()).getNextStartedService());

		ApiMethods api = new ApiMethods(main);
		UserData user = api.autoRegister("account-alarm@mail.example", "Глеб").getData();
		// Adds the registered user's account to the account manager, so the next alarm finds a
		// logged-in user.
		UserData.addIrealtorAccount(user, user.getPassword(), true, main);
		// A message to the user's own id gives a new-messages count of 1 to wait for.
		api.sendMessageToUser(String.valueOf(user.getId()), "Напоминание", null, null, null);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Intent started;
		// The host only records started services, so each recorded intent is run here on a real
		// UserDataService: create, then startCommand with flags 0 and start id 1.
		while ((started = shadowOf(main.getApplication()).getNextStartedService()) != null)
			Robolectric.buildService(UserDataService.class, started).create().startCommand(0, 1);
		waitFor(() -> UserData.getInstance(main).getNewMessagesCount() == 1);
		idle();
		// The row view is built straight from the adapter, so the check reads the count the
		// adapter renders now.
		View messages = menu().getAdapter().getView(menuPosition(MapMenuAdapter.ID_CABINET_MY_MESSAGES), null, menu());
		assertEquals("1", ((TextView) messages.findViewById(R.id.count)).getText().toString());
	}

	private static String lastErrorMessage() {
		idle();
		// Message of the latest alert dialog; throws NullPointerException if no alert dialog was
		// shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * What Android's account service does on removeAccount and this host does not: it binds the
	 * authenticator service the manifest declares for the type and asks it first.
	 */
	private void systemAsksAuthenticatorToRemove(Account account) throws RemoteException {
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		IBinder binder = Robolectric.setupService(IrealtorAuthenticatorService.class)
				.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
		// Makes the call the account service makes to the authenticator through its binder, with a
		// response that does nothing.
		IAccountAuthenticator.Stub.asInterface(binder).getAccountRemovalAllowed(new IAccountAuthenticatorResponse.Default(), account);
	}

	/**
	 * Finds the field by the id of the EditTextWithDelete and writes into its inner EditText,
	 * which fires the same text watchers as typing.
	 */
	private void type(DialogFragment d, int id, String text) {
		((EditTextWithDelete) d.getDialog().findViewById(id)).getEditText().setText(text);
	}

	private DialogFragment dialog(String tag) {
		// Lets posted fragment transactions run first; otherwise a dialog that was just requested
		// would not be found yet.
		idle();
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private ListView menu() {
		return (ListView) main.findViewById(R.id.left_drawer);
	}

	/** The row of a left menu item (its id is the adapter's item id), -1 when the menu lacks it. */
	private int menuPosition(long id) {
		for (int i = 0; i < menu().getAdapter().getCount(); i++)
			if (menu().getAdapter().getItemId(i) == id)
				return i;
		return -1;
	}

	private boolean menuHas(long id) {
		return menuPosition(id) >= 0;
	}

	private void clickMenu(long id) {
		// The item id is passed as the click's id; a missing item gives position -1.
		menu().performItemClick(null, menuPosition(id), id);
		idle();
	}

	private static void idle() {
		// Advances the main looper's clock by 100 ms, running everything posted and due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds, each an idle plus a 100 ms real sleep, so it waits about 10 seconds of
		// real time before the final assertion fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}
}
