/*
 * Checks what the messages screen refuses or reports: an answer without text, empty folders, and a
 * lost connection. Both tests build MainActivity through Steps and log in there. The @After hook
 * removes that login again.
 */
package ru.dorvania.irealtor.tablet.main.fragments.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.menu;
import static ru.dorvania.irealtor.tablet.main.fragments.messages.Steps.settle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

@RunWith(RobolectricHost.class)
public class MessagesRulesTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	@After
	public void logOut() {
		Steps.logOut();
	}

	/** An answer without a text is not sent; the dialog says what is missing. */
	@Test
	public void answerNeedsText() throws Exception {
		// The result is not checked; the message only has to exist so that row 0 has an answer
		// button. It is sent with a guest name and email because nobody is logged in yet.
		new ApiMethods(RuntimeEnvironment.getApplication()).sendMessageClassfied("1001", "Гость спрашивает", "Гость", "guest@test.example", "");
		MainActivity main = Steps.start();
		Steps.logIn(main, "anna@estate-portal.example", "anna");
		menu(main, MapMenuAdapter.ID_CABINET_MY_MESSAGES);
		ListView messages = (ListView) main.findViewById(R.id.messagesPlace).findViewById(R.id.list);
		messages.getChildAt(0).findViewById(R.id.answer).performClick();
		settle();
		DialogFragment answer = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentByTag("SEND_ANSWER_MY_MESSAGE_DIALOG");
		// The button is reached through getDialog(), so the same DialogFragment can be checked as
		// still showing after the refusal.
		answer.getDialog().findViewById(R.id.okButton).performClick();
		settle();
		assertEquals(main.getString(R.string.dialog_answer_message_error_empty_text), Steps.errorText());
		// A refused answer leaves the dialog open, so the user can add the text and send again.
		assertTrue(answer.getDialog().isShowing());
	}

	/** A new user's folders are empty, and without a connection the screen says so. */
	@Test
	public void emptyFoldersAndNoConnection() throws Exception {
		MainActivity main = Steps.start();
		Steps.logInAsNewUser(main, "Новый Пользователь");
		menu(main, MapMenuAdapter.ID_CABINET_MY_MESSAGES);
		TextView empty = (TextView) main.findViewById(R.id.messagesPlace).findViewById(R.id.empty);
		// The empty view names the folder it stands for; the incoming folder is the one shown
		// right after the menu entry opens.
		assertEquals("Папка «Входящие» пуста", empty.getText().toString());
		ListView folders = (ListView) main.findViewById(R.id.folderList).findViewById(R.id.list);
		// Position 2 is the marked folder, as the next assert confirms; the position is also
		// passed as the item id.
		folders.performItemClick(folders.getChildAt(2), 2, 2);
		settle();
		assertEquals("Папка «Отмеченные» пуста", empty.getText().toString());

		// A null active network is how the ConnectivityManager shadow reports no connection. The
		// screen is opened again so that it reloads and shows the error dialog.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		menu(main, MapMenuAdapter.ID_CABINET_MY_MESSAGES);
		assertEquals(main.getString(R.string.error_noInternet), Steps.errorText());
	}
}
