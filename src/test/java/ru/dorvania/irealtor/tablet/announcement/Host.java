/*
 * Supplies the steps the announcement tests repeat. settle drives time. main and open build
 * resumed activities. dialog fetches a dialog fragment's window. tap fakes a finger. find searches
 * shown text. Service starts are delivered only inside settle, so a test that skips it leaves
 * started services unrun.
 */
package ru.dorvania.irealtor.tablet.announcement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;

/**
 * What Android does for the tests besides Robolectric's own work: runs the services the app
 * starts (one UserDataService per application, as Android keeps one), lets the main looper and
 * the background loads run, opens started activities, and taps views as a finger would.
 */
class Host {
	/**
	 * The application the current service was built for. Robolectric gives each test a new
	 * application, and a new one gets a new service.
	 */
	private static Application app;
	private static ServiceController<UserDataService> service;
	/**
	 * Grows across every start and is never reset, so each startCommand gets a new start id.
	 */
	private static int startId;

	static void settle() throws InterruptedException {
		// Thirty rounds of 100 ms of looper time and 50 ms of real sleep. That gives up to 3 s of
		// posted work and about 1.5 s of wall time for background threads to post their results
		// back.
		for (int i = 0; i < 30; i++) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static void runServices() {
		Application current = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(current).getNextStartedService()) != null) {
			// The service is built lazily on the first start intent of a new application, so an
			// application that starts no service builds none.
			if (app != current) {
				app = current;
				service = Robolectric.buildService(UserDataService.class).create();
			}
			// Each pending intent is delivered to the one service with flags 0, in the order the
			// app started them.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** MainActivity as the splash opens it, settled. */
	static MainActivity main() throws Exception {
		// The splash action on the intent makes MainActivity start along the path it takes when
		// the splash opens it.
		Intent intent = new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** The rows of the map's second list (search, history ...). */
	static ListView secondList(Activity main) {
		return (ListView) main.findViewById(R.id.secondList).findViewById(R.id.classfieldList);
	}

	/** The window of a shown dialog fragment of the activity. */
	static Dialog dialog(AppCompatActivity activity, String tag) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity class is read from the intent's explicit component, then built and brought
		// to resumed by setup. An intent without a component makes getComponent return null.
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** A finger tap on a list row, which the lists read through their gesture detectors. */
	static void tap(ListView list, int pos) {
		// getChildAt counts only laid-out rows, so the adapter position is shifted by the first
		// visible position.
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The row's centre; for example, a row with left 0, width 600, top 120 and height 80 gives
		// x 300 and y 160.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// A down and, 50 ms later, an up at the same point reach the list's gesture detectors as a
		// tap. performItemClick would go around them.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The shown view with exactly this text, or null. */
	static TextView find(View v, String text) {
		// A hidden view is skipped together with its children, so text left in a hidden panel is
		// never found.
		if (!v.isShown())
			return null;
		// Only an exact match of the whole text counts; a view holding the text plus more does
		// not.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
