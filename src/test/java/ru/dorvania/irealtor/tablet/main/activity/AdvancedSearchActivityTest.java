/*
 * Robolectric tests of the advanced search screen opened from the main screen. Values are chosen
 * on the screen, and the search is kept through recreation, run, saved, and run again from the
 * saved and last-search lists; one test clears a value from its long-press menu. open() builds the
 * search screen from the intent that main started for a result and keeps both that intent and its
 * controller in fields, so open() must come before recreate() and showAndReturn(). showAndReturn()
 * feeds the search screen's result back to main. settle() runs queued UserDataService commands on
 * one lazily built service, idles the main looper and sleeps, letting loaders and server answers
 * finish.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.lists.BaseListView;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

/**
 * The advanced search job from the main screen: the map's menu opens it, a slider value and a
 * subregion are chosen, Show puts the search on the map and in the last searches; the map saves
 * it, and the saved search is run again from the left menu's saved searches.
 */
@RunWith(RobolectricHost.class)
public class AdvancedSearchActivityTest {

	/**
	 * The summary text that choosing positions 2 and 3 in the rooms list is expected to produce in
	 * the map's header and in the last searches.
	 */
	private static final String ROOMS = "Комнат: от 2 до 3";

	/**
	 * Built on the first started command and kept, so every later command reaches the same service
	 * instance.
	 */
	private ServiceController<UserDataService> service;
	/**
	 * The intent main started for a result; receiveResult needs this same intent to route the
	 * answer.
	 */
	private Intent request;
	/**
	 * Held so the current search screen can be recreated like a configuration change.
	 */
	private ActivityController<AdvancedSearchActivity> controller;

	@BeforeClass
	public static void server() throws Exception {
		PortalServer.start(80);
	}

	@Test
	public void searchSaveAndRunAgain() throws Exception {
		// A new user: no searches kept from other tests in the shared database.
		BaseClassifiedDataBase.getInstance(RuntimeEnvironment.getApplication()).getQueryFavouriteTable().deleteAll();
		// Both the saved and the last searches tables are emptied, so the counts and the
		// empty-list message below come only from this test.
		BaseClassifiedDataBase.getInstance(RuntimeEnvironment.getApplication()).getQueryLastSearchesTable().deleteAll();
		MainActivity main = mainOnTheMap();
		shadowOf(main).clickMenuItem(R.id.menu_advancedSearch);
		AdvancedSearchActivity search = open(main);
		ListView params = list(search, R.id.paramsList);
		// Clicking the params row at position 5 opens its value list, where positions 2 and 3 pick
		// the range that row 5 then shows.
		click(params, 5);
		ListView rooms = (ListView) search.findViewById(R.id.listView);
		click(rooms, 2);
		click(rooms, 3);
		click(params, 1);
		settle();
		click((ListView) search.findViewById(R.id.subregionsList), 1);
		assertEquals("от 2 до 3", text(params, 5, R.id.paramValue));
		// Turning the tablet keeps the chosen values and the Show button.
		search = controller.recreate().get();
		settle();
		assertEquals("от 2 до 3", text(list(search, R.id.paramsList), 5, R.id.paramValue));
		assertTrue(search.findViewById(R.id.showButton).isShown());
		showAndReturn(main, search);
		String header = texts(main.findViewById(R.id.content_frame));
		assertTrue(header, header.contains("Тверской") && header.contains(ROOMS));
		// One price shown and another absent shows that the map's results follow the applied
		// filter.
		assertTrue(header.contains("24,500,000") && !header.contains("11,900,000"));

		menu(main, "Сохранённые поиски");
		search = open(main);
		// Before anything is saved, the saved searches screen shows its empty message and is then
		// finished unused.
		assertTrue(texts(search.getWindow().getDecorView()).contains("Нет сохранённых поисков"));
		search.finish();
		// This control on the map saves the current search to the saved searches.
		main.findViewById(R.id.queryToFavourite).performClick();
		settle();
		main.openMainPage();
		settle();
		assertTrue(texts(main.findViewById(R.id.lastSearchesLayout)).contains(ROOMS));

		// The drawer row's count, returned by menu(), now includes the one saved search.
		assertTrue(menu(main, "Сохранённые поиски").contains("1"));
		search = open(main);
		ListView saved = list(search, R.id.quiresList);
		assertEquals(1, saved.getAdapter().getCount());
		// Clicking the saved query loads its values back into the params list, checked by the row
		// 5 text.
		click(saved, 0);
		settle();
		assertEquals("от 2 до 3", text(list(search, R.id.paramsList), 5, R.id.paramValue));
		showAndReturn(main, search);
		assertTrue(texts(main.findViewById(R.id.content_frame)).contains(ROOMS));
	}

	/** In portrait the screen has one pane; a last search opened from the left menu is run again from its list. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void lastSearchRunAgainInOnePane() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		OutputXML floor = new OutputXML(RealtyDealType.getSaleDealType(app), RealtyType.getCityRealty(app), app);
		// A floor range from 7 to any is built directly and stored as a last search, so the test
		// does not need to run a search first.
		floor.addSearchParameter(new RangeRollSearchValue(new SearchProperty(5, "Этаж", "int", "rangeroll", false),
				7, RangeRollSearchValue.ANY_VALUE, 4, 0, null, app));
		BaseClassifiedDataBase.getInstance(app).getQueryLastSearchesTable().add(floor);
		Intent start = new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		start.setClass(app, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		settle();

		menu(main, "Последние поиски");
		AdvancedSearchActivity search = open(main);
		ListView last = list(search, R.id.quiresList);
		// This test does not clear the table, so the stored search is found by its text rather
		// than by position.
		for (int i = 0; i < last.getAdapter().getCount(); i++)
			if (((OutputXML) last.getAdapter().getItem(i)).getAsString(app).contains("Этаж: от 7"))
				click(last, i);
		settle();
		showAndReturn(main, search);
		// The search that finally ran is the one kept with the main screen's last classified data.
		assertTrue(main.getClassfiedManager().getLastClassfiedData().getOutputXML().getAsString(app).contains("Этаж: от 7"));
	}

	/** A chosen value is cleared from its row's long-press menu. */
	@Test
	public void valueClearedFromItsMenu() throws Exception {
		MainActivity main = mainOnTheMap();
		shadowOf(main).clickMenuItem(R.id.menu_advancedSearch);
		AdvancedSearchActivity search = open(main);
		ListView params = list(search, R.id.paramsList);
		click(params, 5);
		click((ListView) search.findViewById(R.id.listView), 2);
		assertEquals("2", text(params, 5, R.id.paramValue));
		// The long-press menu is opened for the on-screen child of row 5, shifted by the first
		// visible position.
		params.showContextMenuForChild(params.getChildAt(5 - params.getFirstVisiblePosition()));
		// The first item of that menu clears the value, so the row falls back to the "any" text.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		settle();
		assertEquals("не важно", text(params, 5, R.id.paramValue));
	}

	/** The main screen as the splash opens it, showing the city's classifieds on the map. */
	private MainActivity mainOnTheMap() throws Exception {
		Intent start = new Intent(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		start.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		// The first settle lets the splash-started main screen finish loading before the city
		// button is pressed.
		settle();
		main.findViewById(R.id.city).performClick();
		settle();
		return main;
	}

	private AdvancedSearchActivity open(MainActivity main) throws Exception {
		// getNextStartedActivityForResult consumes the started intent, so it is stored here for
		// the later receiveResult.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		controller = Robolectric.buildActivity(AdvancedSearchActivity.class, request).setup();
		settle();
		return controller.get();
	}

	private void showAndReturn(MainActivity main, AdvancedSearchActivity search) throws Exception {
		search.findViewById(R.id.showButton).performClick();
		settle();
		// Pressing Show must finish the search screen; only then is its result code and intent
		// passed to main.
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		settle();
	}

	/** Lets loaders, the server's answers and the started UserDataService commands run, as Android would. */
	private void settle() throws InterruptedException {
		// Runs 30 rounds of at least 140 ms each, draining started services, idling the looper 100
		// ms and sleeping 40 ms.
		for (int i = 0; i < 30; i++) {
			Intent command;
			while ((command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(UserDataService.class).create();
				// The round number serves as the start id of the command.
				service.withIntent(command).startCommand(0, i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(40);
		}
	}

	/** Clicks the left menu's item and returns the texts of its row (title and count). */
	private static String menu(MainActivity main, String item) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// A fresh row is built from the adapter with no recycled view, so rows that are
			// off-screen can be found too.
			View row = menu.getAdapter().getView(i, null, menu);
			TextView title = (TextView) row.findViewById(R.id.title);
			if (title != null && item.equals(title.getText().toString())) {
				menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
				TextView count = (TextView) row.findViewById(R.id.count);
				// The empty string means the row has no visible count; null is returned only when
				// no row has the title.
				return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
			}
		}
		return null;
	}

	private static ListView list(AdvancedSearchActivity search, int id) {
		return ((BaseListView<?>) search.findViewById(id)).getListView();
	}

	private static void click(ListView list, int position) throws InterruptedException {
		// The clicked view is a freshly built row, not the on-screen child, so the position need
		// not be visible.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static String texts(View view) {
		StringBuilder b = new StringBuilder();
		// isShown() also checks every ancestor, so a hidden subtree adds no text.
		if (!view.isShown())
			return "";
		if (view instanceof TextView)
			b.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				b.append(texts(((ViewGroup) view).getChildAt(i)));
		return b.toString();
	}
}
