/*
 * Robolectric tests of the favourites on the main screen. They cover marking classifieds, syncing
 * them with a logged-in account on the local PortalServer, sorting them in the table view, the
 * viewing history, and refreshing stored favourites while paging through them. Every test drives
 * real views by clicks, then calls Host.settle() so loaders and server answers reach the screen
 * before anything is read back. The helpers at the end read list rows without footers, the
 * server's favourite ids sorted as strings, and the count shown in a left drawer row. The
 * favourites store kept by ClassfiedManager lives beyond one test, so the paging test empties it
 * before it starts.
 */
package ru.dorvania.irealtor.tablet.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.announcement.Host.settle;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.announcement.activity.LocalAnnouncementActivity;
import ru.dorvania.irealtor.tablet.announcement.activity.MultiAnnouncementActivity;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

@RunWith(RobolectricHost.class)
public class FavouritesTest {

	@BeforeClass
	public static void server() {
		// One server on port 80 serves every test of the class, so it is started once before any
		// of them.
		PortalServer.start(80);
	}

	/** Logged in: one favourite added here, one on the server; sync joins them both ways. */
	@Test
	public void favouritesAddedHereAndOnTheServerMeetAfterSync() throws Exception {
		ApiMethods api = new ApiMethods(org.robolectric.RuntimeEnvironment.getApplication());
		// The nanoTime suffix makes each run register a new address, so the account starts with no
		// favourites on the server.
		UserData user = api.autoRegister("sync" + System.nanoTime() + "@details.example", "Фаина").getData();
		// Adding the account to the account manager with the returned password makes the app treat
		// the user as logged in.
		UserData.addIrealtorAccount(user, user.getPassword(), true, org.robolectric.RuntimeEnvironment.getApplication());
		MainActivity main = Host.main();
		main.findViewById(R.id.city).performClick();
		settle();
		// The third classified of the loaded list is put only on the server, so it can reach the
		// device only through sync.
		String third = main.getClassfiedManager().getLastClassfiedData().getAnnouncement(2).getObjectId();
		api.setUserFavorites(new String[] { third });
		// The first row's favourites button marks a classified on the device only.
		Host.secondList(main).getChildAt(0).findViewById(R.id.favourites).performClick();
		settle();
		main.findViewById(R.id.favouriteList).findViewById(R.id.groupName).performClick();
		settle();
		main.findViewById(R.id.sync).performClick();
		settle();
		// serverFavourites sorts the ids as strings, so this expectation holds only while the
		// local favourite's id, 1001, sorts before the third one's.
		assertEquals("[1001, " + third + "]", serverFavourites(api));
		// Both favourites now show on the device as well, and the drawer count agrees.
		assertEquals(2, rows(favouriteList(main)));
		assertEquals("2", menuCount(main, MapMenuAdapter.ID_FAVOURITES));

		main.findViewById(R.id.showAsTable).performClick();
		settle();
		main.findViewById(R.id.sort).performClick();
		settle();
		Fragment table = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The sort dialog is a DialogFragment in the table fragment's child manager under the tag
		// SORT_DIALOG, so its AlertDialog is reached through getDialog().
		AlertDialog sort = (AlertDialog) ((DialogFragment) table.getChildFragmentManager().findFragmentByTag("SORT_DIALOG")).getDialog();
		sort.getListView().performItemClick(null, 0, 0); // cheaper first
		sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The first row's name identifies which classified sorts first under the chosen price
		// order.
		assertEquals("м. Тверская", ((TextView) table.getView().findViewById(R.id.name)).getText().toString());
		// One tap on the price column that the dialog checked turns the order round, and the next
		// turns it back.
		table.getView().findViewById(R.id.sortPrice).performClick();
		settle();
		assertEquals("м. Академическая", ((TextView) table.getView().findViewById(R.id.name)).getText().toString());
		table.getView().findViewById(R.id.sortPrice).performClick();
		settle();
		assertEquals("м. Тверская", ((TextView) table.getView().findViewById(R.id.name)).getText().toString());

		main.findViewById(R.id.closeTable).performClick();
		settle();
		// Unmarking the first favourite row and syncing again must remove it from the server too,
		// leaving only the third classified.
		favouriteList(main).getChildAt(0).findViewById(R.id.favourites).performClick();
		settle();
		main.findViewById(R.id.sync).performClick();
		settle();
		assertEquals("[" + third + "]", serverFavourites(api));
		assertEquals("1", menuCount(main, MapMenuAdapter.ID_FAVOURITES));
		// Removing the account ends the logged-in state this test set up.
		UserData.removeAccount(new Account(user.getEmail(), UserData.ACCOUNT_MANAGER_TYPE), main);
	}

	/** A viewed classified is listed in the history; removing the last favourite on its screen closes it. */
	@Test
	public void historyListsTheViewedAndTheLastFavouriteRemovedClosesItsScreen() throws Exception {
		MainActivity main = Host.main();
		main.findViewById(R.id.city).performClick();
		settle();
		ListView list = Host.secondList(main);
		list.getChildAt(0).findViewById(R.id.favourites).performClick();
		Host.tap(list, 1);
		settle();
		// The second tap on the same row starts the classified's screen for a result; opening and
		// finishing it is what records the view in the history.
		Host.tap(list, 1);
		Host.open(shadowOf(main).getNextStartedActivityForResult().intent).finish();
		settle();
		ListView menu = openMenu(main);
		// The history item is found by its adapter id rather than a fixed position, and its
		// on-screen child is passed as the clicked view.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemIdAtPosition(i) == MapMenuAdapter.ID_HISTORY)
				menu.performItemClick(menu.getChildAt(i), i, MapMenuAdapter.ID_HISTORY);
		settle();
		// Only the one classified viewed above is listed in the history.
		assertEquals(1, rows(Host.secondList(main)));
		assertEquals("м. Ленинский проспект", ((TextView) Host.secondList(main).getChildAt(0).findViewById(R.id.title)).getText().toString());

		main.findViewById(R.id.favouriteList).findViewById(R.id.groupName).performClick();
		settle();
		Host.tap(favouriteList(main), 0);
		settle();
		Host.tap(favouriteList(main), 0);
		// As with the history, the second tap starts the favourite's screen, which is then built
		// from the started intent.
		LocalAnnouncementActivity favourite = Host.open(shadowOf(main).getNextStartedActivityForResult().intent);
		settle();
		shadowOf(favourite).clickMenuItem(R.id.favourite);
		settle();
		// Unmarking on that screen must both finish it and show the toast, which means this was
		// the only favourite left.
		assertTrue(favourite.isFinishing());
		assertEquals("Больше нет избранных объявлений", ShadowToast.getTextOfLatestToast());
	}

	/** Paging through the favourites refreshes each one from the server as it is shown. */
	@Test
	public void eachFavouriteShownInTurnIsRefreshed() throws Exception {
		// The store is emptied first so the count asserted below comes only from the two
		// favourites added here.
		ClassfiedManager.getFavourites(org.robolectric.RuntimeEnvironment.getApplication()).removeAll();
		MainActivity main = Host.main();
		main.findViewById(R.id.city).performClick();
		settle();
		for (int i = 0; i < 2; i++) {
			Announcement kept = main.getClassfiedManager().getLastClassfiedData().getAnnouncement(i);
			// The text is overwritten before storing, so any text other than "old" afterwards
			// proves a fresh copy came from the server.
			kept.setText("old");
			ClassfiedManager.getFavourites(main).add(kept);
		}
		// Position 0 starts the favourites pager on the first stored favourite.
		MultiAnnouncementActivity.startActivity(main, 0, 0);
		LocalAnnouncementActivity favourite = Host.open(shadowOf(main).getNextStartedActivity());
		settle();
		// Moving to the next favourite is what should trigger the second one's refresh.
		shadowOf(favourite).clickMenuItem(R.id.next);
		settle();
		// Refreshing must replace entries, not add new ones, so the count stays 2.
		assertEquals(2, ClassfiedManager.getFavourites(main).getCount());
		for (Announcement kept : ClassfiedManager.getFavourites(main).getClassfieds().getList())
			assertNotEquals("old", kept.getText());
	}

	private static ListView favouriteList(MainActivity main) {
		// The list view sits inside the favouriteList container under its own id.
		return (ListView) main.findViewById(R.id.favouriteList).findViewById(R.id.classfieldList);
	}

	private static int rows(ListView list) {
		// Footer views are counted by getCount(), so they are taken off to get only data rows.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String serverFavourites(ApiMethods api) {
		List<String> ids = new ArrayList<String>();
		// The list is read fresh from the server on each call and sorted, making the result
		// independent of the server's order.
		for (Announcement a : api.getUserFavorites().getData().getList())
			ids.add(a.getObjectId());
		java.util.Collections.sort(ids);
		return ids.toString();
	}

	private static ListView openMenu(MainActivity main) throws InterruptedException {
		// The drawer is opened without animation so its rows are laid out after one settle.
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(menu, false);
		settle();
		return menu;
	}

	private static String menuCount(MainActivity main, long id) throws InterruptedException {
		ListView menu = openMenu(main);
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemIdAtPosition(i) == id)
				return ((TextView) menu.getChildAt(i - menu.getFirstVisiblePosition()).findViewById(R.id.count)).getText().toString();
		// null means the drawer has no row with that id.
		return null;
	}
}
