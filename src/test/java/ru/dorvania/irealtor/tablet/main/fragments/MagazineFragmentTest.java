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
		assertFalse(texts(list).contains("Спрос на новостройки вырос весной"));

		list.performItemClick(null, 1, 1);
		settle();
		View page = root.findViewById(R.id.journalMainPlace);
		assertTrue(texts(page).contains("Ипотека: на что обратить внимание\nАнна Смирнова"));
		assertTrue(html(page).contains("font-size:14px") && html(page).contains("Сравнивайте полную стоимость кредита"));

		shadowOf(main).clickMenuItem(R.id.increaseFont);
		settle();
		assertTrue(html(page).contains("font-size:16px"));

		page.findViewById(R.id.realtorPanel).performClick();
		settle();
		String author = texts(root.findViewById(R.id.journalMainPlace));
		assertTrue(author.contains("Анна Смирнова\nРейтинг: 5\nКомпания: Агентство «Столица»"));
	}

	private static String html(View page) {
		return shadowOf((WebView) page.findViewById(R.id.text)).getLastLoadDataWithBaseURL().data;
	}
}
