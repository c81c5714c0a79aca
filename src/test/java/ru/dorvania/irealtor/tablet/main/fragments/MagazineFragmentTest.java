/*
 * Opens the journal from the left menu, logged out, against the local PortalServer. It checks what
 * each menu item lists, an opened article's page and author, and the font buttons. Article text is
 * read from the WebView's last loadDataWithBaseURL call, whose HTML carries the font-size the
 * buttons change.
 */
package ru.dorvania.irealtor.tablet.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.fragments.Screen.settle;
import static ru.dorvania.irealtor.tablet.main.fragments.Screen.texts;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

@RunWith(RobolectricHost.class)
public class MagazineFragmentTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	/** Articles listed, one opened with its page, a bigger font, then its author's page. */
	@Test
	public void articlesOpenWithPageFontAndAuthor() throws Exception {
		MainActivity main = Screen.openFromMenu(MapMenuAdapter.ID_JOURNAL_ARTICLE);
		View root = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ListView list = (ListView) root.findViewById(R.id.journalListPlace).findViewById(R.id.list);
		assertEquals("Статьи", texts(main.getSupportActionBar().getCustomView()).trim());
		assertTrue(texts(list).contains("Как проверить квартиру перед покупкой"));
		assertTrue(texts(list).contains("Ипотека: на что обратить внимание"));
		// This title shows under All but not under articles, so the article list is filtered by
		// type.
		assertFalse(texts(list).contains("Спрос на новостройки вырос весной"));

		// Row 1 opens the article whose title the next check reads.
		list.performItemClick(null, 1, 1);
		settle();
		View page = root.findViewById(R.id.journalMainPlace);
		assertTrue(texts(page).contains("Ипотека: на что обратить внимание\nАнна Смирнова"));
		// The page starts at 14px.
		assertTrue(html(page).contains("font-size:14px") && html(page).contains("Сравнивайте полную стоимость кредита"));

		// One step up gives 16px.
		shadowOf(main).clickMenuItem(R.id.increaseFont);
		settle();
		assertTrue(html(page).contains("font-size:16px"));

		// The author panel replaces the page with the author's name, rating and company.
		page.findViewById(R.id.realtorPanel).performClick();
		settle();
		String author = texts(root.findViewById(R.id.journalMainPlace));
		assertTrue(author.contains("Анна Смирнова\nРейтинг: 5\nКомпания: Агентство «Столица»"));
	}

	/** All lists every type; the font size steps by 2 between 14 and 22, each end disabling its button. */
	@Test
	public void allTypesAndFontSizeLimits() throws Exception {
		MainActivity main = Screen.openFromMenu(MapMenuAdapter.ID_JOURNAL_ALL);
		View root = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		String list = texts(root.findViewById(R.id.journalListPlace));
		for (String title : new String[] { "Спрос на новостройки вырос весной", "Как проверить квартиру перед покупкой",
				"«Аренда в центре Петербурга остаётся в цене»", "Заметки о загородном рынке" })
			assertTrue(list.contains(title));
		View page = root.findViewById(R.id.journalMainPlace);
		// At the start the font is at its smallest, so A− is disabled.
		assertFalse(menuButton(main, "A−").isEnabled());
		// Four clicks take 14 to 16, 18, 20 and 22; after the last, A+ is disabled and A− enabled.
		for (int size = 16; size <= 22; size += 2) {
			menuButton(main, "A+").performClick();
			settle();
			assertTrue(html(page).contains("font-size:" + size + "px"));
		}
		assertFalse(menuButton(main, "A+").isEnabled());
		assertTrue(menuButton(main, "A−").isEnabled());
	}

	/** The action bar's button with the text. */
	private static View menuButton(MainActivity main, String text) {
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws when no view has the text.
		return found.get(0);
	}

	private static String html(View page) {
		// Only the last loadDataWithBaseURL call counts; earlier pages and other load methods are
		// not seen.
		return shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data;
	}
}
