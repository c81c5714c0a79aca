package ru.dorvania.irealtor.tablet.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

@RunWith(RobolectricHost.class)
public class MagazineFragmentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		PortalServer.start(80);
	}

	@Test
	public void articlesListOpensItemAndAuthor() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN)).setup().get();
		settle();
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItemId(i) == MapMenuAdapter.ID_JOURNAL_ARTICLE)
				menu.performItemClick(null, i, MapMenuAdapter.ID_JOURNAL_ARTICLE);
		settle();
		Fragment magazine = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		View root = magazine.getView();
		ListView list = (ListView) root.findViewById(R.id.journalListPlace).findViewById(R.id.list);
		System.out.println("count " + list.getAdapter().getCount());
		View page = root.findViewById(R.id.journalMainPlace);
		System.out.println("title " + ((TextView) page.findViewById(R.id.title)).getText());
		System.out.println("html " + shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data);
		list.performItemClick(null, 1, 1);
		settle();
		page = root.findViewById(R.id.journalMainPlace);
		System.out.println("title " + ((TextView) page.findViewById(R.id.title)).getText());
		System.out.println("html " + shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data);
		shadowOf(main).clickMenuItem(R.id.increaseFont);
		settle();
		System.out.println("html " + shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data);
		page.findViewById(R.id.realtorPanel).performClick();
		settle();
		page = root.findViewById(R.id.journalMainPlace);
		printTexts(page);
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				printTexts(((android.view.ViewGroup) view).getChildAt(i));
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
