/*
 * Checks the information entries of the left menu. Feedback with an attached picture is sent, and
 * feedback without text is refused. The about and rules dialogs start view intents for their links
 * and then close. StartedApp provides the started activity, the menu clicks and waitFor polling.
 * The nested Gallery provider answers the picture query, so the feedback dialog can find the file
 * the user chose. No login is used here, so there is no logout hook.
 */
package ru.dorvania.irealtor.tablet.main.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.clickMenu;
import static ru.dorvania.irealtor.tablet.main.menu.StartedApp.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.dialog.AboutDialog;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.map.dialog.FeedbackDialog;
import ru.dorvania.irealtor.tablet.map.dialog.RulesDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;

/**
 * Feedback, about and rules from the left menu; feedback goes to the server replacement.
 */
@RunWith(RobolectricHost.class)
public class FeedbackAboutRulesTest {

	@BeforeClass
	public static void startServer() {
		PortalServer.start(80);
	}

	@Test
	public void feedbackIsSentAboutAndRulesOpenTheirLinks() throws Exception {
		MainActivity main = StartedApp.start();

		// openDialog fails first if the dialog is not showing; its returned view holds the fields
		// filled in below.
		View feedback = openDialog(main, MapMenuAdapter.ID_INFORMATION_FEEDBACK, FeedbackDialog.TAG);
		((EditText) feedback.findViewById(R.id.message)).setText("Отзыв " + System.nanoTime());
		((EditText) feedback.findViewById(R.id.name)).setText("Пётр");
		((EditText) feedback.findViewById(R.id.email)).setText("menu-feedback@example.com");
		// The picture is attached before sending, so the send also carries the attachment.
		choosePhoto(main, feedback);
		feedback.findViewById(R.id.okButton).performClick();
		// A successful send dismisses the dialog, so waitFor polls until its tag is gone before
		// the toast is checked.
		waitFor("feedback sent", () -> main.getSupportFragmentManager().findFragmentByTag(FeedbackDialog.TAG) == null);
		assertEquals(main.getString(R.string.dialog_sendMessageSuccess), ShadowToast.getTextOfLatestToast());

		View about = openDialog(main, MapMenuAdapter.ID_INFORMATION_ABOUT_APP, AboutDialog.TAG);
		assertTrue(((TextView) about.findViewById(R.id.contacts)).getText().toString()
				.contains(main.getString(R.string.phone_moscow)));
		about.findViewById(R.id.appSite).performClick();
		// Each link click starts one view intent, which assertViewed takes from the shadow's
		// queue, so clicks and asserts must come in the same order.
		assertViewed(main, "http://estate-portal.example/");
		about.findViewById(R.id.developersite).performClick();
		assertViewed(main, "http://developer.example/");
		closes(main, about, AboutDialog.TAG);

		View rules = openDialog(main, MapMenuAdapter.ID_INFORMATION_RULES, RulesDialog.TAG);
		rules.findViewById(R.id.rulesUrlButton).performClick();
		assertViewed(main, main.getString(R.string.url_service_rules));
		closes(main, rules, RulesDialog.TAG);
	}

	@Test
	public void emptyFeedbackTextIsPointedOut() {
		MainActivity main = StartedApp.start();
		View feedback = openDialog(main, MapMenuAdapter.ID_INFORMATION_FEEDBACK, FeedbackDialog.TAG);
		((EditText) feedback.findViewById(R.id.name)).setText("Пётр");
		feedback.findViewById(R.id.okButton).performClick();
		// The empty text is refused without waiting on the network: idling the main looper alone
		// is enough for the error dialog to show.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog error = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG)).getDialog();
		assertTrue(error.isShowing());
		// The expected text is dialog_login_errorNoData formatted with the name of the message
		// field.
		assertEquals(main.getString(R.string.dialog_login_errorNoData, main.getString(R.string.dialog_sendMessage_messageField)),
				((TextView) error.findViewById(android.R.id.message)).getText().toString());
		// The OK button stays enabled, so the user can add the text and send again.
		assertTrue(feedback.findViewById(R.id.okButton).isEnabled());
	}

	/** A picture chosen in the gallery, whose media store gives its file. */
	private static void choosePhoto(MainActivity main, View feedback) throws IOException {
		// Registers Gallery under the authority gallery, so the content URI built below resolves
		// to it.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		File picture = new File(main.getCacheDir(), "feedback.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 40x30 PNG is written, so the file can be decoded and shown.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The first child of addPhoto is taken before the click; its drawable, checked at the end,
		// shows that the picture was loaded.
		ImageView shown = (ImageView) ((ViewGroup) feedback.findViewById(R.id.addPhoto)).getChildAt(0);
		feedback.findViewById(R.id.addPhoto).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery" + picture.getAbsolutePath())));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shown.getDrawable());
	}

	/** The gallery's media store here: a picture's row holds its path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection as its columns and holds one row whose
			// single value is the URI path. A projection of more than one column would make addRow
			// throw.
			MatrixCursor row = new MatrixCursor(projection);
			row.addRow(new Object[] { uri.getPath() });
			return row;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG, whatever it names.
			return "image/png";
		}

		/**
		 * Nothing is written here: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static View openDialog(MainActivity main, long menuId, String tag) {
		clickMenu(main, menuId);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(dialog.getDialog().isShowing());
		// Returns the fragment's content view, where the fields and buttons are looked up.
		return dialog.getView();
	}

	private static void assertViewed(MainActivity main, String url) {
		Intent viewed = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		// The URL is compared with the intent's data string exactly, trailing slash included.
		assertEquals(url, viewed.getDataString());
	}

	private static void closes(MainActivity main, View dialog, String tag) {
		dialog.findViewById(R.id.closeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing must remove the fragment, not just hide its dialog.
		assertNull(main.getSupportFragmentManager().findFragmentByTag(tag));
	}
}
