/*
 * Helpers that drive MainActivity the way a user would, shared by the messages and subscriptions
 * tests. start() clears any leftover login and builds the activity, and menu() picks a left-menu
 * entry by its id. logIn() and logInAsNewUser() fill in the login dialog, and errorText() reads
 * the latest dialog. Every action ends with settle(), which callers rely on before reading views,
 * because loaders and server answers arrive asynchronously.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/** The steps the messages and subscriptions tests share: the start, the left menu, logging in. */
public final class Steps {

	private Steps() {
	}

	/** MainActivity as the splash opens it, with nobody logged in. */
	public static MainActivity start() throws InterruptedException {
		logOut();
		// The splash action in the intent makes MainActivity start as it does after the splash
		// screen. setup() runs the lifecycle through resume, so the views exist before settle() is
		// called.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN)).setup().get();
		settle();
		return main;
	}

	public static void menu(MainActivity main, long id) throws InterruptedException {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		// Every entry whose item id matches is clicked, with a null view. If no entry has this id
		// nothing happens, and the callers' later lookups fail instead.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItemId(i) == id)
				menu.performItemClick(null, i, id);
		settle();
	}

	/** Drops the login kept in UserData, which outlives a test in this JVM. */
	public static void logOut() {
		Context context = RuntimeEnvironment.getApplication();
		UserData user = UserData.getInstance(context);
		// A null user means nobody is logged in, so there is no account to remove.
		if (user != null)
			UserData.removeAccount(new Account(user.getEmail(), UserData.ACCOUNT_MANAGER_TYPE), context);
	}

	/** Fills in and sends the login dialog, opened from the menu when none is shown. */
	public static void logIn(MainActivity main, String email, String password) throws InterruptedException {
		// Some flows, such as adding a subscription as a guest, already show the login dialog; the
		// menu is used to open it only when it is absent.
		if (main.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG) == null)
			menu(main, MapMenuAdapter.ID_CABINET_LOGIN);
		// The ids name the EditTextWithDelete wrappers, so each text box is reached through
		// getEditText().
		View login = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG)).getDialog()
				.getWindow().getDecorView();
		((EditTextWithDelete) login.findViewById(R.id.email)).getEditText().setText(email);
		((EditTextWithDelete) login.findViewById(R.id.password)).getEditText().setText(password);
		login.findViewById(R.id.okButton).performClick();
		settle();
	}

	/** Registers a user of this name with the server and logs in as them. */
	public static void logInAsNewUser(MainActivity main, String name) throws InterruptedException {
		String email = "user" + System.nanoTime() + "@test.example";
		// The password is taken from the registration response, so callers never choose or know
		// it.
		String password = new ApiMethods(RuntimeEnvironment.getApplication()).autoRegister(email, name).getData().getPassword();
		logIn(main, email, password);
	}

	/** The text of the error dialog shown last. */
	public static String errorText() {
		// Reads the latest dialog of any kind, so it must be called right after the error appears,
		// before any other dialog opens.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Lets the loaders' background work and the server's answers reach the main thread. */
	public static void settle() throws InterruptedException {
		// 15 rounds of 100 ms of looper time plus a 40 ms real sleep give about 1.5 s of looper
		// time and 0.6 s of wall time. The sleeps let background threads and the server answer,
		// and the idling runs the work they post back to the main thread.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(40);
		}
	}
}
