/*
 * Starts the app as the launcher does and takes MainActivity from the map search to the table and
 * back. It then starts each secondary screen in turn and checks that it builds and shows a
 * non-empty layout. Every screen start goes through opens, which takes the intent the previous
 * step left queued on the hub, checks its target class, builds that activity and inspects its
 * content view. The order matters: the map must hold loaded classifieds before the table opens,
 * and the map fragment must be the content again before MapSearchActivity can be started from it.
 */
package ru.dorvania.irealtor.tablet.main.menu;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.content;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.tablet.announcement.activity.FoundedAnnounceActivity;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.AdvancedSearchActivity;
import ru.dorvania.irealtor.tablet.main.activity.ClassfiedPublishActivity;
import ru.dorvania.irealtor.tablet.main.activity.SubscriptionsActivity;
import ru.dorvania.irealtor.tablet.main.fragments.ClassifiedMapFragment;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;
import ru.dorvania.irealtor.tablet.map.tablelist.BaseTableListFragment;

/**
 * The main screens' layouts, inflated by the classes that look up and cast their views: the
 * table, and the activities the hub and its left menu start (the main page, map, magazine, advice,
 * messages and the information dialogs are inflated by the left menu's tests).
 */
@RunWith(RobolectricHost.class)
public class MainScreensLayoutTest {

	@BeforeClass
	public static void startServer() {
		// Started once for the class, because every loader the screens run gets its answers from
		// this server; without it the waits below end in an AssertionError.
		PortalServer.start(80);
	}

	@Test
	public void mainScreensInflate() throws Exception {
		MainActivity main = StartedApp.start();
		main.openMapAndShowSearch();
		// The table is built from the last loaded classifieds, so it must not open before the
		// search answer arrives; waitFor polls for up to about 10 s.
		waitFor("classifieds", () -> main.getClassfiedManager().getLastClassfiedData().getAnnouncements() != null);
		main.openTable();
		assertThat(content(main), instanceOf(BaseTableListFragment.class));
		// Puts the map fragment back in the content frame, which the cast to ClassifiedMapFragment
		// two lines below depends on.
		main.openMapAndCloseTable(1, 1);

		MapSearchActivity.startActivityForResult((ClassifiedMapFragment) content(main));
		opens(main, MapSearchActivity.class);
		// Position 0 with list source 1; this only queues the details intent, which opens then
		// expects to be FoundedAnnounceActivity.
		MultiAnnouncementActivity.startActivity(main, 0, 1);
		opens(main, FoundedAnnounceActivity.class);
		StartedApp.clickMenu(main, MapMenuAdapter.ID_SAVED_SEARCHES);
		opens(main, AdvancedSearchActivity.class);
		StartedApp.clickMenu(main, MapMenuAdapter.ID_ADD_CLASSIFIED);
		opens(main, ClassfiedPublishActivity.class);
		main.startActivity(new Intent(main, SubscriptionsActivity.class));
		opens(main, SubscriptionsActivity.class);
	}

	/** Builds the activity the app started last, as Android would, and checks it shows its layout. */
	private static void opens(Activity from, Class<? extends Activity> expected) throws Exception {
		// getNextStartedActivity also removes the intent from the queue, so each call takes
		// exactly one start; if the step started nothing, the null intent fails the test on the
		// next line.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		assertEquals(expected, type);
		// setup runs create, start, post-create, resume and visible, so the layout is inflated as
		// it would be on a device.
		Activity opened = Robolectric.buildActivity(type, next).setup().get();
		// The condition is always true, so this makes exactly one pass: it runs queued service
		// commands and gives the main looper about 50 ms for the new screen's posted work.
		waitFor("its first work done", () -> true);
		// android.R.id.content is the frame that setContentView fills; a child count of 0 means no
		// layout was inflated.
		assertTrue(((ViewGroup) opened.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}
