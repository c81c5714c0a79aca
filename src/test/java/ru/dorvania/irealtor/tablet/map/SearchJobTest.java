/*
 * Runs the map search end to end against the portal server. It opens MainActivity as the splash
 * would, searches for city flats for sale, taps an overlay item, sorts by price, switches to the
 * table and back, and searches an address. Asynchronous loads are awaited by settle, which
 * alternates virtual looper time with real sleeps, and list contents are read through rows, which
 * builds every adapter row off screen. searchAddress drives MapSearchActivity and hands its result
 * back to MainActivity with receiveResult, because each activity here is built on its own.
 * openMain, searchAddress, settle and rows are also used by SearchRulesTest.
 */
package ru.dorvania.irealtor.tablet.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.map.list.ClassfieldListAdapter;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

/**
 * The search job from the main page: the map with its overlay items and the list beside it,
 * sorting, the table and back, and the map address search moving the map.
 */
@RunWith(RobolectricHost.class)
public class SearchJobTest {

	@BeforeClass
	public static void server() {
		PortalServer.start(80);
	}

	@Test
	public void searchOnMapListTableAndAddress() throws Exception {
		MainActivity main = openMain();
		// The two clicks choose the deal and property type; settle then waits for the search they
		// start before the list is read.
		main.findViewById(R.id.saleType).performClick();
		main.findViewById(R.id.city).performClick();
		settle();
		// other tests may have added classifieds; the seed's three flats must be among those found
		String found = rows(main, R.id.secondList, R.id.title);
		assertTrue(found, found.contains("м. Тверская") && found.contains("м. Ленинский проспект")
				&& found.contains("м. Академическая"));

		// a tap on an overlay item checks its classified in the list
		Announcement second = main.getClassfiedManager().getLastClassfiedData().getAnnouncement(1);
		MapView map = (MapView) main.findViewById(R.id.map).findViewWithTag("static");
		ScreenPoint point = map.getMapController().getScreenPoint(second.getGeoPoint());
		// Both events have the same coordinates and zero times, so the map sees a tap with no
		// movement, 5 px above the classified's projected screen point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.getX(), point.getY() - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.getX(), point.getY() - 5, 0));
		settle();
		ListView list = (ListView) main.findViewById(R.id.secondList).findViewById(R.id.classfieldList);
		// The list's adapter is a HeaderViewListAdapter, which wraps the real one when the list
		// has headers or footers, so the checked position is read from the wrapped
		// ClassfieldListAdapter.
		assertEquals(1, ((ClassfieldListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getCheckedAnnouncement());

		main.findViewById(R.id.showSortDialog).performClick();
		settle();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks that item 3 is the «Дешевле» option before it is chosen, so a reordered dialog
		// fails here rather than at the price check.
		assertEquals("Дешевле", sort.getListView().getItemAtPosition(3));
		shadowOf(sort.getListView()).performItemClick(3);
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		String prices = rows(main, R.id.secondList, R.id.price);
		// Each indexOf must be found and smaller than the next, so 11,900,000 comes before
		// 24,500,000, which comes before 32,000,000; other classifieds may appear between them.
		assertTrue(prices, prices.indexOf("11,900,000") >= 0 && prices.indexOf("11,900,000") < prices.indexOf("24,500,000")
				&& prices.indexOf("24,500,000") < prices.indexOf("32,000,000"));
		// Keeps the sorted titles, so that both the table and the list shown again are compared
		// with the same order.
		found = rows(main, R.id.secondList, R.id.title);

		main.findViewById(R.id.showAsTable).performClick();
		settle();
		// The table's rows are read with the same helper, under tableContent and through their
		// name view instead of the title.
		assertEquals(found, rows(main, R.id.tableContent, R.id.name));
		main.findViewById(R.id.closeTable).performClick();
		settle();
		// Closing the table must bring back the list in the order the sort left it.
		assertEquals(found, rows(main, R.id.secondList, R.id.title));

		MapSearchActivity search = searchAddress(main, "Тверская улица");
		map = (MapView) main.findViewById(R.id.map).findViewWithTag("static");
		// Compares the map center's text form, which checks both coordinates at the precision it
		// prints.
		assertEquals("55.764,37.606", map.getMapController().getMapCenter().toString());
		assertTrue(((TextView) main.findViewById(R.id.searchProperties).findViewById(R.id.text)).getText().toString()
				.contains("Тверская улица, Москва, Россия"));
		found = rows(main, R.id.secondList, R.id.title);
		// After the address search the listed classifieds change: the first seed name stays and
		// the second is gone.
		assertTrue(found, found.contains("м. Тверская") && !found.contains("м. Ленинский проспект"));
		assertTrue(search.isFinishing());
	}

	static MainActivity openMain() throws InterruptedException {
		// Starts MainActivity directly with the splash's action, which skips the splash and its 2
		// s delay used in StartedApp.start.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.setAction(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** Opens the map address search from the action bar, submits the query and hands its result back. */
	static MapSearchActivity searchAddress(MainActivity main, String query) throws InterruptedException {
		main.getSupportActionBar().getCustomView().findViewById(R.id.fakeSearch).performClick();
		// This call takes the request off the queue; the same intent is handed to receiveResult
		// later so MainActivity can match the answer to its request.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, intent).setup().get();
		((SearchView) search.getSupportActionBar().getCustomView().findViewById(R.id.mySearchView)).setQuery(query, true);
		// Up to 20 settles, each with 2 s of looper time, so at most 40 s virtual and about 12 s
		// real, until the search finishes on its own.
		for (int i = 0; i < 20 && !search.isFinishing(); i++)
			settle();
		// When the query does not end the search, as with several matches or none, no result is
		// delivered and the search activity is returned for the caller to drive.
		if (search.isFinishing()) {
			shadowOf(main).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
			settle();
		}
		return search;
	}

	/** Lets the loaders' background work and the server's answers reach the main thread. */
	static void settle() throws InterruptedException {
		// 20 rounds of 100 ms virtual time and a 30 ms real sleep give 2 s of looper time and at
		// least 0.6 s for background threads.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
	}

	/** The texts of the view textId in each row, on screen or not, of the shown list under listParentId. */
	static String rows(MainActivity main, int listParentId, int textId) {
		ListView list = (ListView) main.findViewById(listParentId).findViewById(R.id.classfieldList);
		StringBuilder texts = new StringBuilder();
		// isShown is checked on every pass, so a hidden list gives "[]" instead of its rows.
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
			// getView with a null convert view builds each row anew, so rows scrolled off screen
			// are read as well; a row without the text view is skipped.
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
			if (text != null)
				texts.append(texts.length() == 0 ? "" : ", ").append(text.getText());
		}
		// The result is joined in the same form as List.toString, so two calls can be compared
		// with assertEquals.
		return "[" + texts + "]";
	}
}
