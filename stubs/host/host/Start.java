package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import replacement.PortalServer;
import ru.dorvania.irealtor.tablet.main.UserDataService;

/**
 * The start, as Android would do it on this host: starts the server replacement, launches the
 * manifest's launcher activity, lets its delay pass, follows the activity it opens, then prints
 * the texts the main screen shows (left menu opened) and saves a screenshot to
 * target/start-screen.png. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static ServiceController<UserDataService> service;
	private static int startId;

	@Test
	public void start() throws Exception {
		PortalServer.start(80);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = open(launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash opened " + next.getComponent().getClassName());
		Activity main = open(next);
		settle();
		View menu = main.findViewById(getId("left_drawer"));
		((android.support.v4.widget.DrawerLayout) main.findViewById(getId("drawer_layout"))).openDrawer(menu, false);
		settle();
		View root = main.getWindow().getDecorView();
		System.out.println("main screen shows:");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the services the app starts (one UserDataService, as Android keeps one) and lets the
	 * loaders' background work and the server's answers reach the main thread.
	 */
	private static void settle() throws InterruptedException {
		// Unlike Android, Robolectric only records started services, so each round hands the
		// queued intents to one UserDataService created on first need, as onStartCommand with
		// flags 0 and rising start ids, then advances the main looper 100 ms and sleeps 50 ms so
		// background threads can post; 30 rounds give 3 s of looper time.
		for (int i = 0; i < 30; i++) {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(UserDataService.class).create();
				service.withIntent(intent).startCommand(0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static int getId(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
