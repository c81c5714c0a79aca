/*
 * Helpers the magazine and advice tests share. openFromMenu logs out, builds MainActivity as the
 * splash would start it, and clicks a left menu item by id, settling before and after. settle and
 * texts serve every later check.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;

/** Test helper of the magazine and advice tests: the main screen, its left menu, waiting, texts. */
final class Screen {

	/** MainActivity as the splash opens it, with the left menu item of the given id clicked. */
	static MainActivity openFromMenu(long menuId) throws Exception {
		// Done before the activity is built, so it starts with no user.
		loggedOut();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN)).setup().get();
		settle();
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		// Matched by item id, not position.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItemId(i) == menuId)
				menu.performItemClick(null, i, menuId);
		settle();
		return main;
	}

	/** A new install has no user: the user cached by an earlier test in this JVM is dropped. */
	static void loggedOut() throws ReflectiveOperationException {
		java.lang.reflect.Field user = ru.dorvania.irealtor.tablet.entity.UserData.class.getDeclaredField("user");
		// A static field, so setting null with no instance drops the cached user.
		user.setAccessible(true);
		user.set(null, null);
	}

	/** Lets loaders reach the server replacement and their results the main thread. */
	static void settle() throws InterruptedException {
		// 30 rounds of 100 ms of main looper time and 30 ms of real sleep, about 0.9 s of real
		// time a call.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	/** The texts shown in the view, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// isShown is false when the view or any parent is hidden, so hidden subtrees add nothing.
		if (view.isShown() && view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view.isShown() && view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

}
