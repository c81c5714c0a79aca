/*
 * Drives the classified details screen end to end in Robolectric against the replacement portal
 * server. The first test reaches the screen from the map's second list after choosing the city.
 * The second fetches one classified by id and opens it directly. Every UI step is followed by
 * Host.settle, so started services, the main looper and background loads finish before the next
 * assertion; without it the assertions would read a half-bound screen. Dialogs are looked up by
 * fragment tag through Host.dialog, and validation errors are read and dismissed by error.
 */
package ru.dorvania.irealtor.tablet.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dorvania.irealtor.tablet.announcement.Host.dialog;
import static ru.dorvania.irealtor.tablet.announcement.Host.find;
import static ru.dorvania.irealtor.tablet.announcement.Host.settle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.announcement.activity.SingleAnnouncementActivity;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.map.dialog.ComplainDialog;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.map.dialog.SendMessageDialog;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricHost.class)
public class ClassifiedDetailsTest {

	@BeforeClass
	public static void server() {
		// Runs once before either test, so both tests in the class talk to the same server
		// instance.
		PortalServer.start(80);
	}

	@Test
	public void classifiedFromTheListWithGalleryRealtorMessageComplaintAndHistory() throws Exception {
		MainActivity main = Host.main();
		main.findViewById(R.id.city).performClick();
		settle();
		ListView list = Host.secondList(main);
		Host.tap(list, 0); // the first tap checks the row, the second opens it
		settle();
		Host.tap(list, 0);
		// The second tap starts the details activity for a result; its intent is taken from the
		// shadow and the activity is built and resumed by Host.open.
		AppCompatActivity details = Host.open(shadowOf(main).getNextStartedActivityForResult().intent);
		settle();
		View screen = details.getWindow().getDecorView();
		// The action bar title is the first classified's metro station, and the floor line shows
		// that its body was bound.
		assertEquals("м. Тверская", details.getSupportActionBar().getTitle());
		assertNotNull(find(screen, "4 этаж из 8"));
		details.findViewById(R.id.contactsButton).performClick();
		settle();
		assertNotNull(find(screen, "Телефон: +7 (495) 5550101"));
		// next with the contacts open shows the new classified; its contacts then show its own owner
		shadowOf(details).clickMenuItem(R.id.next);
		settle();
		assertEquals("м. Ленинский проспект", details.getSupportActionBar().getTitle());
		assertNotNull(find(screen, "1-комн. квартира"));
		// A second next step moves from the second classified to the third, whose contacts are
		// opened fresh below.
		shadowOf(details).clickMenuItem(R.id.next);
		settle();
		details.findViewById(R.id.contactsButton).performClick();
		settle();
		// The third classified's contacts must show its own owner and not the first owner's phone.
		// Host.find skips hidden views, so a stale number left in a hidden panel would not count.
		assertNotNull(find(screen, "Мария Соколова"));
		assertNull(find(screen, "Телефон: +7 (495) 5550101"));
		// Two previous steps with no settle between them must still land on the first classified,
		// as the title check shows.
		shadowOf(details).clickMenuItem(R.id.previous);
		shadowOf(details).clickMenuItem(R.id.previous);
		settle();
		assertEquals("м. Тверская", details.getSupportActionBar().getTitle());

		((ViewGroup) details.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).performClick();
		// Tapping the first gallery page's image starts the full-screen viewer for a result; its
		// image view must be a PhotoView.
		Activity full = Host.open(shadowOf(details).getNextStartedActivityForResult().intent);
		assertTrue(full.findViewById(R.id.image) instanceof PhotoView);

		details.findViewById(R.id.contactsButton).performClick();
		settle();
		// The experience line shows that the contacts panel of the first classified holds the
		// realtor's data before the message button is used.
		assertNotNull(find(screen, "Опыт: 8 лет"));
		find(screen, "Написать сообщение").performClick();
		settle();
		// The message dialog is found by its fragment tag. With name, e-mail and phone filled, OK
		// is expected to send and confirm with a toast.
		Dialog message = dialog(details, SendMessageDialog.TAG);
		((TextView) message.findViewById(R.id.name)).setText("Иван");
		((TextView) message.findViewById(R.id.email)).setText("ivan@details.example");
		((TextView) message.findViewById(R.id.phone)).setText("4951234567");
		message.findViewById(R.id.okButton).performClick();
		settle();
		assertEquals("Сообщение отправлено", ShadowToast.getTextOfLatestToast());

		shadowOf(details).clickMenuItem(R.id.complain);
		settle();
		// A complaint needs a reason, so the price checkbox is ticked before name and e-mail are
		// filled.
		Dialog complaint = dialog(details, ComplainDialog.TAG);
		((CheckBox) complaint.findViewById(R.id.complainPrice)).setChecked(true);
		((TextView) complaint.findViewById(R.id.name)).setText("Иван");
		((TextView) complaint.findViewById(R.id.email)).setText("ivan@details.example");
		complaint.findViewById(R.id.okButton).performClick();
		settle();
		assertEquals("Жалоба отправлена", ShadowToast.getTextOfLatestToast());
		// Four classifieds were shown: the first, second, third and the first again. The history
		// is expected to hold three, so the repeat of the first adds no entry.
		assertEquals(3, ClassfiedManager.getHistory(details).getCount());

		// The realtor's sale count line starts MainActivity with a plain start, not for a result.
		// The list loaded there must hold the 4 classifieds the line counts.
		find(screen, "Продажа: 4 объявления").performClick();
		MainActivity realtorClassifieds = Host.open(shadowOf(details).getNextStartedActivity());
		settle();
		assertNotNull(find(realtorClassifieds.getWindow().getDecorView(), "Ищем: Объявления риелтора, Продажа, Лучшие"));
		assertEquals(4, ClassfiedManager.getInstance(details).getLastClassfiedData().getAnnouncements().getListSize());
	}

	/** A classified opened by id; the message and the complaint check their fields in order. */
	@Test
	public void messageAndComplaintTellWhatIsMissing() throws Exception {
		MainActivity main = Host.main();
		// The classified is fetched through ApiMethods and handed to openSingleAnnouncement. That
		// starts the activity without a result, hence getNextStartedActivity.
		SingleAnnouncementActivity.openSingleAnnouncement(main, new ApiMethods(main).getClassifiedByID("1004").getData());
		AppCompatActivity details = Host.open(shadowOf(main).getNextStartedActivity());
		settle();
		assertEquals("м. Ленинский проспект", details.getSupportActionBar().getTitle());
		details.findViewById(R.id.contactsButton).performClick();
		settle();
		find(details.getWindow().getDecorView(), "Написать сообщение").performClick();
		settle();
		Dialog message = dialog(details, SendMessageDialog.TAG);
		((TextView) message.findViewById(R.id.name)).setText(""); // a logged-in user's own data is filled in
		message.findViewById(R.id.okButton).performClick();
		// The name is checked first, so an empty name gives its error before the e-mail is looked
		// at.
		assertEquals("Заполните поле «Ваше имя»", error(details));
		((TextView) message.findViewById(R.id.name)).setText("Иван");
		((TextView) message.findViewById(R.id.email)).setText("ivan@");
		message.findViewById(R.id.okButton).performClick();
		// With the name filled, a partial e-mail gives the e-mail error, so the checks run in
		// field order.
		assertEquals("Неверный адрес e-mail", error(details));

		shadowOf(details).clickMenuItem(R.id.complain);
		settle();
		Dialog complaint = dialog(details, ComplainDialog.TAG);
		((TextView) complaint.findViewById(R.id.name)).setText("Иван");
		complaint.findViewById(R.id.okButton).performClick();
		// A complaint with only a name, no ticked reason and no comment, is refused with this
		// message.
		assertEquals("Укажите причину жалобы или напишите комментарий", error(details));
	}

	/**
	 * Settles, then reads the message of the shown ErrorDialog. It dismisses the dialog and
	 * removes its fragment with commitNow, so the next lookup by the same tag finds the next error
	 * and not this one. If no fragment has the tag, dialog throws a NullPointerException; a dialog
	 * that is not an AlertDialog gives a ClassCastException.
	 */
	private static String error(AppCompatActivity activity) throws InterruptedException {
		settle();
		AlertDialog shown = (AlertDialog) dialog(activity, ErrorDialog.TAG);
		String text = shadowOf(shown).getMessage().toString();
		shown.dismiss();
		activity.getSupportFragmentManager().beginTransaction()
				.remove(activity.getSupportFragmentManager().findFragmentByTag(ErrorDialog.TAG)).commitNow();
		return text;
	}
}
