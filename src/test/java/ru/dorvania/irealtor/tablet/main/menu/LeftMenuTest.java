/*
 * Checks the app's start and its left menu. After the splash intent, the main page shows the sale,
 * city and login entries, and the guest menu offers login but not messages. Each menu entry then
 * swaps the content fragment for the right kind of screen, whose text arrives from the server.
 * StartedApp supplies the started activity, menu clicks, the content fragment, the collected texts
 * of a view, and waitFor polling. Login state is cleared before and after every test.
 */
package ru.dorvania.irealtor.tablet.main.menu;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.clickMenu;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.content;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.texts;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.waitFor;

import android.accounts.Account;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.fragments.AdviceFragment;
import ru.dorvania.irealtor.tablet.main.fragments.ClassifiedMapFragment;
import ru.dorvania.irealtor.tablet.main.fragments.MagazineFragment;
import ru.dorvania.irealtor.tablet.main.fragments.MainPageFragment;
import ru.dorvania.irealtor.tablet.main.fragments.messages.MessagesFragment;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/**
 * The start (splash, then the main page with the left menu) and the left menu opening each kind
 * of screen, against the server replacement.
 */
@RunWith(RobolectricHost.class)
public class LeftMenuTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	/** The logged-in user is kept in a static field and the host's accounts, which outlive a test. */
	@Before
	@After
	public void logOut() {
		// Removes the logged-in user's account first, then every account of the app's type, which
		// also catches accounts left without a UserData instance.
		UserData user = UserData.getInstance(RuntimeEnvironment.getApplication());
		if (user != null)
			UserData.removeAccount(new Account(user.getEmail(), UserData.ACCOUNT_MANAGER_TYPE), RuntimeEnvironment.getApplication());
		UserData.removeAllIrealtorAccounts(RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashOpensMainPageWithLeftMenu() {
		MainActivity main = StartedApp.start();
		assertThat(content(main), instanceOf(MainPageFragment.class));
		String page = texts(content(main).getView());
		assertThat(page, containsString(main.getString(R.string.main_saleType)));
		assertThat(page, containsString(main.getString(R.string.main_cityType)));
		assertThat(page, containsString(main.getString(R.string.main_login)));
		// opened at once: the drawer's slide runs on drawing, which the host does not do
		View list = main.findViewById(R.id.left_drawer);
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(list, false);
		shadowOf(Looper.getMainLooper()).idle();
		String menu = texts(list);
		assertThat(menu, containsString(main.getString(R.string.map_menu_classified_onmap)));
		assertThat(menu, containsString(main.getString(R.string.map_menu_cabinet_login)));
		// A guest's menu offers login but has no messages entry.
		assertThat(menu, not(containsString(main.getString(R.string.map_menu_cabinet_messages))));
	}

	@Test
	public void leftMenuOpensEachKindOfScreen() throws InterruptedException {
		MainActivity main = StartedApp.start();

		// After each entry the test waits for text from the server, because the content arrives
		// after the fragment is shown.
		clickMenu(main, MapMenuAdapter.ID_SEARCH);
		assertThat(content(main), instanceOf(ClassifiedMapFragment.class));
		showsFromServer(main, "м. Тверская");

		clickMenu(main, MapMenuAdapter.ID_JOURNAL_ALL);
		assertThat(content(main), instanceOf(MagazineFragment.class));
		showsFromServer(main, "Спрос на новостройки вырос весной");

		clickMenu(main, MapMenuAdapter.ID_JOURNAL_ARTICLE);
		showsFromServer(main, "Как проверить квартиру перед покупкой");
		// The articles entry must replace the whole journal, so the headline from the all-journal
		// screen must be gone.
		assertThat(texts(content(main).getView()), not(containsString("Спрос на новостройки вырос весной")));

		clickMenu(main, MapMenuAdapter.ID_ADVICE_ALL);
		assertThat(content(main), instanceOf(AdviceFragment.class));
		showsFromServer(main, "Нужен ли риелтор при покупке квартиры?");

		// The messages screen is opened only after registering a new user, so that a user is
		// logged in.
		register(main, "menu-" + System.nanoTime() + "@example.com");
		clickMenu(main, MapMenuAdapter.ID_CABINET_MY_MESSAGES);
		assertThat(content(main), instanceOf(MessagesFragment.class));
		// The incoming folder label appears once the messages screen has loaded.
		showsFromServer(main, main.getString(R.string.fragment_messages_incoming));
	}

	private static void showsFromServer(MainActivity main, String text) throws InterruptedException {
		// waitFor polls until the text appears; the same text also describes the wait.
		waitFor(text, () -> texts(content(main).getView()).contains(text));
	}

	/** A new user through the left menu's login dialog, its registration tab. */
	private static void register(MainActivity main, String email) throws InterruptedException {
		clickMenu(main, MapMenuAdapter.ID_CABINET_LOGIN);
		View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG)).getView();
		((TabHost) dialog.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditTextWithDelete) dialog.findViewById(R.id.email)).getEditText().setText(email);
		((EditTextWithDelete) dialog.findViewById(R.id.name)).getEditText().setText("Пётр");
		// Only email and name are entered; no password is set.
		dialog.findViewById(R.id.okButton).performClick();
		// Registration answers asynchronously, so UserData::isLogged is polled; the idle that
		// follows lets the main thread finish the work the login posted.
		waitFor("the user logged in", UserData::isLogged);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
