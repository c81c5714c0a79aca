/*
 * Follows a subscription through its whole life: it is created from the map search, renamed in
 * SubscriptionsActivity, shown on the map, and deleted. Each SubscriptionsActivity is built by
 * hand from the intent that MainActivity or the list recorded. Results are handed back with
 * callOnActivityResult, because under Robolectric the test itself must start activities and
 * deliver their results. The helpers open and longClickFirstRow are also used by
 * SubscriptionsRulesTest.
 */
package ru.dorvania.irealtor.tablet.main.fragments.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.menu;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.settle;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SubscriptionsActivity;
import ru.dorvania.irealtor.tablet.main.fragments.messages.Steps;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

@RunWith(RobolectricHost.class)
public class SubscriptionsJobTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	@After
	public void logOut() {
		Steps.logOut();
	}

	/**
	 * A new user subscribes to the map's search, renames the subscription in the subscriptions
	 * screen, shows its new classifieds on the map, and deletes it.
	 */
	@Test
	public void subscribeEditShowOnMapAndDelete() throws Exception {
		MainActivity main = Steps.start();
		Steps.logInAsNewUser(main, "Сергей Подписчиков");
		menu(main, MapMenuAdapter.ID_SEARCH);
		main.findViewById(R.id.addSubscription).performClick();
		settle();
		// The add dialog sits two child fragment managers deep: the content fragment holds
		// MAP_FRAGMENT, which holds the dialog.
		DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentByTag("MAP_FRAGMENT").getChildFragmentManager()
				.findFragmentByTag("ADD_SUBSCRIPTION_DIALOG");
		// A new user's first subscription is offered the default name «Подписка 1».
		assertEquals("Подписка 1", ((TextView) add.getDialog().findViewById(R.id.subscriptionName)).getText().toString());
		add.getDialog().findViewById(R.id.okButton).performClick();
		settle();
		assertEquals(main.getString(R.string.dialog_add_subscription_success), ShadowToast.getTextOfLatestToast());

		menu(main, MapMenuAdapter.ID_CABINET_SUBSCRIPTIONS);
		// The request code is kept so that the list's result can be delivered to main further
		// down.
		IntentForResult listStart = shadowOf(main).getNextStartedActivityForResult();
		SubscriptionsActivity list = open(listStart.intent);
		assertEquals("Подписка 1", firstRow(list));
		// Edit and delete are clicked only after a long click on row 0, so they act on the first
		// subscription.
		longClickFirstRow(list);
		list.findViewById(R.id.edit).performClick();
		IntentForResult editStart = shadowOf(list).getNextStartedActivityForResult();
		SubscriptionsActivity edit = open(editStart.intent);
		ListView params = (ListView) edit.findViewById(R.id.list);
		// Param row 0 opens TEXT_BOX_FRAGMENT, whose text box takes the new name.
		params.performItemClick(params.getChildAt(0), 0, 0);
		settle();
		((EditText) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("TEXT_BOX_FRAGMENT")).getDialog()
				.findViewById(R.id.editText)).setText("Квартиры в Москве");
		// showButton on the edit screen finishes it; its result intent is then passed to the list
		// by hand.
		edit.findViewById(R.id.showButton).performClick();
		settle();
		assertTrue(edit.isFinishing());
		shadowOf(list).callOnActivityResult(editStart.requestCode, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		settle();
		assertEquals("Квартиры в Москве", firstRow(list));

		// The list's showButton finishes the list, and its result is fed to main, which then runs
		// the search with the subscription.
		list.findViewById(R.id.showButton).performClick();
		assertTrue(list.isFinishing());
		shadowOf(main).callOnActivityResult(listStart.requestCode, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		settle();
		assertTrue(((TextView) main.findViewById(R.id.searchProperties).findViewById(R.id.text)).getText().toString()
				.contains("«Квартиры в Москве»"));
		ListView found = (ListView) main.findViewById(R.id.secondList).findViewById(R.id.classfieldList);
		// More than one classified in the found list shows that the search with the subscription
		// was run and answered.
		assertTrue(found.getAdapter().getCount() > 1);

		menu(main, MapMenuAdapter.ID_CABINET_SUBSCRIPTIONS);
		// The plain started intent is taken here because no result from this list is awaited.
		list = open(shadowOf(main).getNextStartedActivity());
		longClickFirstRow(list);
		list.findViewById(R.id.delete).performClick();
		settle();
		assertEquals(list.getString(R.string.activity_subscription_empty),
				((TextView) list.findViewById(R.id.empty)).getText().toString());
	}

	/**
	 * Builds SubscriptionsActivity from an intent the caller captured, sets it up fully, and
	 * settles so its list is loaded.
	 */
	static SubscriptionsActivity open(Intent intent) throws InterruptedException {
		SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	static void longClickFirstRow(SubscriptionsActivity list) throws InterruptedException {
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The listener is invoked directly, with position 0 and id 0, rather than through a long
		// press on the view.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		settle();
	}

	private static String firstRow(SubscriptionsActivity list) {
		// Takes the first firstRow view found inside the list, which is row 0 as long as the rows
		// are laid out in order.
		return ((TextView) list.findViewById(R.id.list).findViewById(R.id.firstRow)).getText().toString();
	}
}
