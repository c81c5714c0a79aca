/*
 * Checks the search rules against data the class sets up itself. Before any test runs, it
 * registers a user on the portal server and posts 30 classifieds to a region no other test uses,
 * each with its own latitude and price. openMap opens MainActivity and starts a search for a
 * chosen region directly, without the main page buttons, so paging and empty results can be
 * checked on their own. The other tests reuse SearchJobTest's openMain, searchAddress, settle and
 * rows to check sorting, choosing one address among several, dragging the map and the no-results
 * messages.
 */
package ru.dorvania.irealtor.tablet.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.map.SearchJobTest.openMain;
import static ru.dorvania.irealtor.tablet.map.SearchJobTest.searchAddress;
import static ru.dorvania.irealtor.tablet.map.SearchJobTest.settle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.MainContentFragment;
import ru.dorvania.irealtor.tablet.announcement.activity.FoundedAnnounceActivity;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.entity.CustomRealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.search.MapSearchActivity;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The rules the search job rests on: paging, the comparators, the address search's choice and
 * history, the search of the area a moved map shows, and the messages for no results.
 */
@RunWith(RobolectricHost.class)
public class SearchRulesTest {

	/** Regions of the server's own nowhere, so that no other test's classifieds come in. */
	private static final int PAGED_REGION = 987001, EMPTY_REGION = 987002;

	@BeforeClass
	public static void server() throws Exception {
		PortalServer.start(80);
		// Only the part of the Set-Cookie header before the first ';' is the session to send with
		// each post; the attributes after it are dropped.
		String cookie = post("AutoRegister", "email=search-paging@example.org&name=Paging", null).split(";")[0];
		// For 30 classifieds, i = 0 gives latitude 61.45 and price 1000, and i = 29 gives about
		// 61.537 and 1029, all between the latitudes 61.4 and 61.6 of the region openMap builds.
		for (int i = 0; i < 30; i++)
			post("AddClassified11", "paramsXml=" + URLEncoder.encode("<params><realtyTypeID>1133</realtyTypeID>"
					+ "<realtyDealType>2</realtyDealType><coord><lat>" + (61.45 + i * 0.003) + "</lat><lng>40.0</lng></coord>"
					+ "<regionID>" + PAGED_REGION + "</regionID><properties><price value=\"" + (1000 + i)
					+ "\" currency=\"RUB\" priceTypeID=\"3\"/></properties></params>", "UTF-8"), cookie);
	}

	/** Posts a web method to the server as the app's requests reach it; returns the cookie it sets. */
	private static String post(String method, String body, String cookie) throws Exception {
		// Each call goes to the same web method path the app uses, with the method name appended.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.estate-portal.example/webservices/Mobile.asmx/"
				+ method).openConnection();
		// setDoOutput makes HttpURLConnection send a POST carrying the body written below.
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// Reading the whole answer completes the request before the next post is sent; an error
		// status makes getInputStream throw, which fails the class setup.
		c.getInputStream().readAllBytes();
		// The value is null when the server sets no cookie; only the AutoRegister call uses it.
		return c.getHeaderField("Set-Cookie");
	}

	private static MainActivity openMap(int regionId) throws InterruptedException {
		MainActivity main = openMain();
		Context ctx = main.getApplicationContext();
		// A region under the given id, built from three points around latitude 61.5, longitude
		// 40.0; the search then asks the server for that region alone.
		Region region = new Region(regionId, "Нигде", new GeoPoint(61.5, 40.0), new GeoPoint(61.6, 40.1),
				new GeoPoint(61.4, 39.9));
		// The search request uses the rent deal type and the commercial property type, passed
		// straight to openMap rather than chosen through the main page buttons.
		main.openMap(ClassfiedDataType.getSearhcType(), new OutputXML(RealtyDealType.getRentDealType(ctx),
				CustomRealtyType.getCommerceRealty(ctx), region, ctx), false);
		settle();
		return main;
	}

	@Test
	public void listLoadsNextPageAtItsEndUntilTheLastPage() throws Exception {
		MainActivity main = openMap(PAGED_REGION);
		ListView list = (ListView) main.findViewById(R.id.secondList).findViewById(R.id.classfieldList);
		// 25 classifieds of the first page plus one extra adapter row, while the count view shows
		// the total of 30 that the server reported.
		assertEquals(25 + 1, list.getAdapter().getCount());
		assertEquals("30", ((TextView) main.findViewById(R.id.secondList).findViewById(R.id.count)).getText());
		// Selecting the last row reaches the end of the list, which loads the next page: 25 + 5 =
		// 30 classifieds, plus the extra row.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		assertEquals(30 + 1, list.getAdapter().getCount());
		// Reaching the end again after the last page adds nothing, and the page number stays 1
		// after the second page.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		assertEquals(30 + 1, list.getAdapter().getCount());
		assertEquals(1, main.getClassfiedManager().getLastClassfiedData().getOutputXML().getPageNum());
	}

	/**
	 * «Далее» on the last loaded classified loads the next page and shows its first one, on its classified tab;
	 * a load that failed with no network is asked for again as the same page.
	 */
	@Test
	public void detailsWithTheContactsOpenLoadTheNextPage() throws Exception {
		MainActivity main = openMap(PAGED_REGION);
		MultiAnnouncementActivity.startActivity(main, 24, 1); // 1: the search list
		FoundedAnnounceActivity details = Robolectric.buildActivity(FoundedAnnounceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.contactsButton).performClick();
		settle();
		ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info is kept so it can be restored after the offline attempt.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(details).clickMenuItem(R.id.next);
		settle();
		// With no network the position stays at 24, so the failed load did not move to another
		// classified.
		assertEquals(24, details.getCurrentAnnouncementPosition());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		shadowOf(details).clickMenuItem(R.id.next);
		settle();
		// 25 is 24 + 1, the first classified of the second page, which can only be reached if the
		// retry loaded that page.
		assertEquals(25, details.getCurrentAnnouncementPosition());
		assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.infoPlace) instanceof MainContentFragment);
	}

	@Test
	public void comparatorsOrderByPriceSquareAndDate() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.saleType).performClick();
		main.findViewById(R.id.city).performClick();
		settle();
		Context ctx = main.getApplicationContext();
		// This list also holds classifieds other tests add, so prices keeps only the three seed
		// values after each sort.
		Announcements found = main.getClassfiedManager().getLastClassfiedData().getAnnouncements();
		// The price sort gives the seed prices cheapest first, the square sort with false as its
		// first flag gives the reverse, and the publish date sort puts 32000000 in the middle.
		assertEquals("[11900000, 24500000, 32000000]", prices(found, ClassfiedSort.getSortPrice(ctx, true, true)));
		assertEquals("[32000000, 24500000, 11900000]", prices(found, ClassfiedSort.getSortSquare(ctx, false, true)));
		assertEquals("[11900000, 32000000, 24500000]", prices(found, ClassfiedSort.getSortPublishDate(ctx, true, true)));
	}

	/** The prices of the seed's three flats in the order the sort leaves them. */
	private static String prices(Announcements found, ClassfiedSort sort) {
		// sort reorders the Announcements object in place, so each call sorts the same list again.
		found.sort(sort);
		List<String> prices = new ArrayList<String>();
		// Prices are compared as the strings the classifieds hold, and every value outside the
		// seed three is left out.
		for (Announcement a : found.getList())
			if (Arrays.asList("11900000", "24500000", "32000000").contains(a.getPrice().getValue()))
				prices.add(a.getPrice().getValue());
		return prices.toString();
	}

	@Test
	public void addressChosenFromSeveralMovesTheMapAndStaysInTheHistory() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.city).performClick();
		settle();
		// «проспект» matches several addresses, so MapSearchActivity stays open with the list of
		// them and searchAddress delivers no result.
		MapSearchActivity search = searchAddress(main, "проспект");
		ListView found = (ListView) search.findViewById(R.id.searchResult);
		assertEquals(5, found.getCount());
		// Each result row is a TextView whose text is the full address, and row 3 is the one
		// chosen below.
		assertEquals("Ленинский проспект, Москва, Россия", ((TextView) found.getChildAt(3)).getText());
		shadowOf(found).performItemClick(3);
		// The result is delivered by hand with the search's own intent, the one built from the
		// request MainActivity made.
		shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		settle();
		MapView map = (MapView) main.findViewById(R.id.map).findViewWithTag("static");
		// The map center moves to the chosen address, which reads 55.6995,37.563 in the center's
		// text form.
		assertEquals("55.6995,37.563", map.getMapController().getMapCenter().toString());

		main.getSupportActionBar().getCustomView().findViewById(R.id.fakeSearch).performClick();
		// Opening the search again from the action bar shows the history before any query is
		// typed.
		MapSearchActivity again = Robolectric.buildActivity(MapSearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView history = (ListView) again.findViewById(R.id.searchResult);
		// Row 0 is the own-location entry, so the address chosen above sits at row 1.
		assertEquals("Моё местоположение", ((TextView) history.getChildAt(0)).getText());
		assertEquals("Ленинский проспект, Москва, Россия", ((TextView) history.getChildAt(1)).getText());
	}

	@Test
	public void draggingTheMapSearchesTheAreaShown() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.city).performClick();
		settle();
		MapView map = (MapView) main.findViewById(R.id.map).findViewWithTag("static");
		// A vertical drag at x 700 from y 150 to 400, in moves of 150 and 100 px, pans the map by
		// 250 px; after the finger lifts, the area now shown is searched.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 700, 150, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 700, 400, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 700, 400, 0));
		settle();
		// After the drag the summary still names the deal and property type of the city search.
		assertEquals("Ищем: Продажа, Городская недвижимость, Цена: любая, Площадь: любая, Лучшие",
				((TextView) main.findViewById(R.id.searchProperties).findViewById(R.id.text)).getText().toString());
		String found = SearchJobTest.rows(main, R.id.secondList, R.id.title);
		assertTrue(found, found.contains("м. Тверская") && !found.contains("м. Ленинский проспект"));
	}

	@Test
	public void noResultsAndNoAddressFoundAreSaidOnTheMap() throws Exception {
		// No classifieds were posted to EMPTY_REGION, so its search comes back with nothing.
		MainActivity main = openMap(EMPTY_REGION);
		TextView error = (TextView) main.findViewById(R.id.errorPanel).findViewById(R.id.errorText);
		// The same text is shown twice, in the map's error panel and in the list's empty view.
		assertEquals("Ничего не найдено", error.getText());
		assertEquals("Ничего не найдено", ((TextView) main.findViewById(R.id.secondList).findViewById(R.id.classfieldEmpty)).getText());

		searchAddress(main, "Нигдешняя улица");
		// The address search reuses the map's error panel and replaces the empty-search text with
		// one that names the query.
		assertEquals("По запросу «Нигдешняя улица» ничего не найдено", error.getText());
	}
}
