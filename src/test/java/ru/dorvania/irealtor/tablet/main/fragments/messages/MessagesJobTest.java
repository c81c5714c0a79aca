/*
 * Drives the messages screen end to end under Robolectric. It posts a message through ApiMethods,
 * starts MainActivity through Steps, logs in, and opens the messages entry of the left menu. Each
 * action is then checked against the folder counters. The counters are read once, before any
 * action, and compared after each settle(). The test therefore checks differences rather than
 * absolute numbers, so messages left on the same server by earlier runs do not upset it. The
 * @After hook removes the login, which would otherwise carry over into the next test.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.menu;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.settle;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.announcement.activity.SingleAnnouncementActivity;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

@RunWith(RobolectricHost.class)
public class MessagesJobTest {

	@BeforeClass
	public static void startServer() {
		// Runs once before any test of the class, so the server is up before the message below is
		// posted.
		PortalServer.start(80);
	}

	@After
	public void logOut() {
		Steps.logOut();
	}

	/**
	 * A new user writes about anna's first seed classified; anna opens her messages from the left
	 * menu, reads, marks and answers the message, and opens the classified it is about.
	 */
	@Test
	public void messageAboutClassifiedIsReadMarkedAnsweredAndOpensIt() throws Exception {
		ApiMethods api = new ApiMethods(RuntimeEnvironment.getApplication());
		// The nanoTime suffix makes the text unique, so the assertion on the first row cannot
		// match a message left by an earlier run.
		String text = "Квартира ещё продаётся? " + System.nanoTime();
		// A fresh address on every run makes a new sender, so the sender name shown in the row can
		// only come from this registration.
		api.autoRegister("writer" + System.nanoTime() + "@test.example", "Пётр Писарев");
		assertTrue(api.sendMessageClassfied("1001", text, "", "", "").getData().isGoodResponse());

		MainActivity main = Steps.start();
		Steps.logIn(main, "anna@estate-portal.example", "anna");
		menu(main, MapMenuAdapter.ID_CABINET_MY_MESSAGES);
		ListView folders = (ListView) main.findViewById(R.id.folderList).findViewById(R.id.list);
		// Folder rows 1, 2 and 3 are read as the unread, marked and sent counters; row 0 is not
		// counted here.
		int unread = count(folders, 1), marked = count(folders, 2), sent = count(folders, 3);
		ListView messages = (ListView) main.findViewById(R.id.messagesPlace).findViewById(R.id.list);
		// Row 0 is expected to hold the message just posted, as the newest; the two asserts below
		// depend on that order.
		View row = messages.getChildAt(0);
		assertEquals(text, ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("Пётр Писарев", ((TextView) row.findViewById(R.id.senderName)).getText().toString());

		// Opening the message must lower the unread counter by exactly one, so 3 unread becomes 2.
		messages.performItemClick(row, 0, 0);
		settle();
		assertEquals(unread - 1, count(folders, 1));
		row.findViewById(R.id.mark).performClick();
		settle();
		assertEquals(marked + 1, count(folders, 2));
		// The row is looked up again instead of reusing row, because the list may rebuild its
		// child views after the mark changes.
		assertTrue(((Checkable) messages.getChildAt(0).findViewById(R.id.mark)).isChecked());

		messages.getChildAt(0).findViewById(R.id.answer).performClick();
		settle();
		// The answer dialog is found by its tag in the child fragment manager of the fragment in
		// content_frame; its decor view gives access to the dialog's fields.
		View answer = ((DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentByTag("SEND_ANSWER_MY_MESSAGE_DIALOG")).getDialog().getWindow().getDecorView();
		assertEquals("Пётр Писарев", ((TextView) answer.findViewById(R.id.senderName)).getText().toString());
		((EditText) answer.findViewById(R.id.text)).setText("Да, продаётся");
		answer.findViewById(R.id.okButton).performClick();
		settle();
		assertEquals(main.getString(R.string.dialog_answer_message_success), ShadowToast.getTextOfLatestToast());
		assertEquals(sent + 1, count(folders, 3));

		// getNextStartedActivity returns the intent that the shadow recorded for the classified
		// button, and its component names the activity that was opened.
		messages.getChildAt(0).findViewById(R.id.classified).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SingleAnnouncementActivity.class.getName(), open.getComponent().getClassName());
	}

	/** The count a folder row shows, 0 when it shows none. */
	private static int count(ListView folders, int position) {
		TextView count = (TextView) folders.getChildAt(position).findViewById(R.id.count);
		// A hidden counter counts as zero. A visible counter must hold only digits, or parseInt
		// throws NumberFormatException and the test fails.
		return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
	}
}
