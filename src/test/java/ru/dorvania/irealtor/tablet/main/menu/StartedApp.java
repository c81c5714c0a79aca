/*
 * Test helpers that repeat the launch path, deliver started service commands to one
 * UserDataService, click left-drawer items and poll for asynchronous results. start is the entry
 * point: it builds the splash, advances the clock past its delay, follows the queued intent to
 * MainActivity, then runs any service commands. waitFor and runStartedServices share the static
 * service and serviceApp fields, so commands sent at any later step reach the same service
 * instance. texts and collect flatten the visible TextViews of a view tree into lines.
 */
package ru.dorvania.irealtor.tablet.main.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;

/**
 * Test helper: the start as the manifest joins it (launcher, splash delay, MainActivity), the left
 * menu's item click, and waiting for the loaders' answers from the server replacement and for the
 * app's service.
 */
final class StartedApp {

	/**
	 * The application the service controller below was built for; when a later test runs with
	 * another application, the old controller is dropped.
	 */
	private static Application serviceApp;
	private static ServiceController<UserDataService> service;

	private StartedApp() {
	}

	/**
	 * Follows the manifest's launch intent instead of building MainActivity directly, so the
	 * splash's forwarding is checked: its target, its action and that the splash finishes.
	 */
	static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Advances the paused main looper's clock by 2 s so the splash's delayed start runs; a
		// longer delay would leave nothing started and next would be null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SplashActivity.ACTION_FROM_SPLASH_SCREEN, next.getAction());
		assertTrue(splash.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Starting a service in this environment only queues the intent, so commands MainActivity
		// sent during setup are run here before the looper is idled.
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Runs the commands the app sent to its service, in one instance, as Android would. */
	private static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Compared by identity: a controller built for an earlier test's application must not
		// receive this application's commands.
		if (serviceApp != app) {
			serviceApp = app;
			service = null;
		}
		Intent command;
		// getNextStartedService removes each intent it returns, so the loop ends once every queued
		// command has run, and a repeat call finds nothing.
		while ((command = shadowOf(app).getNextStartedService()) != null) {
			// The service is created on the first command and then reused, as Android keeps one
			// running instance across repeated startService calls.
			if (service == null)
				service = Robolectric.buildService(UserDataService.class).create();
			// Every command is delivered with flags 0 and start id 1.
			service.withIntent(command).startCommand(0, 1);
		}
	}

	/** Clicks the left menu's row with the menu id, as a tap on the drawer's list does. */
	static void clickMenu(Activity main, long menuId) {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the adapter's item id rather than the position; the first row with that
			// id is clicked, and an AssertionError is thrown if there is none.
			if (list.getAdapter().getItemId(i) == menuId) {
				// The row view is built through getView just for this call, because
				// performItemClick passes a view to the listener.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, menuId);
				// Idles so that the activity start or fragment change posted by the click has run
				// before the caller checks it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + menuId);
	}

	static Fragment content(MainActivity main) {
		// The fragment that now fills the content frame: the table list after openTable, the map
		// fragment after the map is opened again.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Runs the main looper and waits (up to 10 s) for background loads until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 200 passes, each with a 50 ms virtual idle and a 50 ms real sleep, give about 10 s; the
		// real sleep gives the loaders' background threads time to answer.
		for (int i = 0; i < 200; i++) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("not shown: " + what);
	}

	/** The texts the view shows, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view is skipped along with all its children, so text inside a collapsed
		// panel is not collected.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
