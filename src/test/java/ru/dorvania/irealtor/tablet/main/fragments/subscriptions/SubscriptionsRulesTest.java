/*
 * Checks what subscriptions refuse or report. A guest is sent to log in first, and an empty name
 * is refused both when adding and when editing. A server refusal after the cookies are dropped is
 * shown, and so is the error when the list cannot load without a network. Steps handles login, and
 * SubscriptionsJobTest's open and longClickFirstRow drive the subscriptions screens.
 */
package ru.dorvania.irealtor.tablet.main.fragments.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.menu;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.settle;
import static ru.dorvania.irealtor.tablet.main.fragments.subscriptions.SubscriptionsJobTest.longClickFirstRow;
import static ru.dorvania.irealtor.tablet.main.fragments.subscriptions.SubscriptionsJobTest.open;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SubscriptionsActivity;
import ru.dorvania.irealtor.tablet.main.fragments.messages.Steps;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

@RunWith(RobolectricHost.class)
public class SubscriptionsRulesTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	@After
	public void logOut() {
		Steps.logOut();
	}

	/**
	 * A guest is asked to log in first, then the subscription dialog opens; it needs a name, and a
	 * refusal of the server (here the session is gone) is shown.
	 */
	@Test
	public void subscribingNeedsLoginAndAName() throws Exception {
		MainActivity main = Steps.start();
		menu(main, MapMenuAdapter.ID_SEARCH);
		main.findViewById(R.id.addSubscription).performClick();
		settle();
		// As a guest, the add button brings up the login dialog instead of the add dialog.
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(LoginDialog.TAG));
		// logIn finds the login dialog already shown and fills it in; after the login the add
		// dialog appears without another click.
		Steps.logInAsNewUser(main, "Ирина Новикова");
		// After this guest flow the dialog is found directly under the content fragment, not under
		// MAP_FRAGMENT as after a logged-in click.
		DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentByTag("ADD_SUBSCRIPTION_DIALOG");
		((EditText) add.getDialog().findViewById(R.id.subscriptionName)).setText("");
		// The proposed name was cleared, so OK meets an empty name; a toast refuses it and the
		// dialog stays open.
		add.getDialog().findViewById(R.id.okButton).performClick();
		settle();
		assertEquals(main.getString(R.string.activity_subscription_empty_name_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(add.getDialog().isShowing());

		// With every cookie removed the request carries no session, so the server refuses it and
		// its message shows in the error dialog.
		CookieManager.getInstance().removeAllCookie();
		((EditText) add.getDialog().findViewById(R.id.subscriptionName)).setText("Без сессии");
		add.getDialog().findViewById(R.id.okButton).performClick();
		settle();
		assertEquals("Необходимо войти в личный кабинет", Steps.errorText());
	}

	/** An edited subscription needs a name, and the list says when it can't be loaded. */
	@Test
	public void editNeedsANameAndListLoadErrorIsShown() throws Exception {
		MainActivity main = Steps.start();
		Steps.logInAsNewUser(main, "Олег Редактор");
		Context context = main.getApplicationContext();
		// The subscription is created through ApiMethods with a query that OutputXML builds from
		// the sale and city-realty types, so the list has one row to edit.
		new ApiMethods(context).addSubscriptionWithName(1, new OutputXML(RealtyDealType.getSaleDealType(context),
				RealtyType.getCityRealty(context), context).getAsXml(), 1, "Продажа");
		menu(main, MapMenuAdapter.ID_CABINET_SUBSCRIPTIONS);
		SubscriptionsActivity list = open(shadowOf(main).getNextStartedActivity());
		longClickFirstRow(list);
		list.findViewById(R.id.edit).performClick();
		SubscriptionsActivity edit = open(shadowOf(list).getNextStartedActivity());
		ListView params = (ListView) edit.findViewById(R.id.list);
		// Row 0 opens the name text box, which is then cleared.
		params.performItemClick(params.getChildAt(0), 0, 0);
		settle();
		((EditText) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("TEXT_BOX_FRAGMENT")).getDialog()
				.findViewById(R.id.editText)).setText("");
		edit.findViewById(R.id.showButton).performClick();
		settle();
		assertEquals(main.getString(R.string.activity_subscription_empty_name_toast), ShadowToast.getTextOfLatestToast());
		// The refusal keeps the edit screen open instead of finishing it with a result.
		assertFalse(edit.isFinishing());

		// With no active network, the subscriptions screen shows the no-internet error as soon as
		// it is opened and settled.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(main, MapMenuAdapter.ID_CABINET_SUBSCRIPTIONS);
		open(shadowOf(main).getNextStartedActivity());
		assertEquals(main.getString(R.string.error_noInternet), Steps.errorText());
	}
}
