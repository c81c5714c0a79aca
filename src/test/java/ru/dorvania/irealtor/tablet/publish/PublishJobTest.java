/*
 * Robolectric tests of publishing a classified. A new user logs in, publishes with a photo from a
 * fake gallery provider, opens the classified, changes its status, edits it, finds it among his
 * classifieds and deletes it. Other tests cover the required-field warnings, the parcel round trip
 * of the publish form, and publishing with no network. The static helpers hold the shared
 * mechanics: settle() idles the main looper with short sleeps, waitFor() repeats settle() until a
 * condition holds or fails, open() builds whatever activity an intent names, and viewOf(), text(),
 * texts() and editor() reach into the current fragment's views. The @Before method clears
 * UserData's static user so no login carries over between tests.
 */
package ru.dorvania.irealtor.tablet.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.lists.SubregionsListView;
import ru.dorvania.irealtor.tablet.loaders.PublishClassfiedLoader;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.ClassfiedEditActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions.SearchView;
import ru.dorvania.irealtor.tablet.map.dialog.ChangeClassifiedStatusDialog;
import ru.dorvania.irealtor.tablet.map.dialog.DeleteClassifiedDialog;
import ru.dorvania.irealtor.tablet.map.drawer.MapMenuAdapter;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubwayDistanceValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.views.AddPhotoView;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/**
 * The publishing job from the main page: a new user publishes a classified with a photo, opens it,
 * changes its status, edits it, finds it among his classifieds and deletes it.
 */
@RunWith(RobolectricHost.class)
public class PublishJobTest {

	/** The device gallery: hands back the file path of a picked image. */
	public static class Gallery extends ContentProvider {
		/**
		 * The provider is created under the "gallery" authority in the photo test, so the picked
		 * image's URI resolves here.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			// The single row holds whatever the URI's path query parameter carries, which is the
			// temp file's path in the photo test.
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@BeforeClass
	public static void server() throws Exception {
		PortalServer.start(80);
	}

	/** Each test is a fresh start of the app: no user kept in memory by an earlier test. */
	@Before
	public void freshProcess() throws Exception {
		// UserData keeps the logged-in user in a static field named user, reset through reflection
		// because it outlives a single test.
		Field user = UserData.class.getDeclaredField("user");
		user.setAccessible(true);
		user.set(null, null);
	}

	static void settle() throws InterruptedException {
		// Ten rounds of idling 100 ms and sleeping 50 ms give about 1.5 s per call.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Lets the loaders' server answers reach the screen, up to 30 s. */
	static void waitFor(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 20 && !shown.getAsBoolean(); i++)
			settle();
		// The condition is checked once more after the loop, so running out of rounds fails the
		// test.
		assertTrue(shown.getAsBoolean());
	}

	static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static View viewOf(Fragment f) {
		// A fragment shown as a dialog keeps its views in the dialog's window, not in getView().
		return f instanceof DialogFragment && ((DialogFragment) f).getShowsDialog()
				? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
	}

	static void text(View root, int id, String text) {
		View v = root.findViewById(id);
		(v instanceof EditTextWithDelete ? ((EditTextWithDelete) v).getEditText() : (TextView) v).setText(text);
	}

	static void click(ListView list, int position) {
		// The click target is a freshly built row, while the id comes from the list itself.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Only VISIBLE views count, so INVISIBLE or GONE ones and their subtrees are skipped; the
		// '|' separator lets assertions match a label followed by its value.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The main page as the splash opens it. */
	static MainActivity start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.setAction(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** Fills the shown login dialog: a new user (tab 1, with a name) or an existing one. */
	static void logIn(FragmentActivity activity, int tab, String email, int field, String value) throws Exception {
		// The login dialog is found under the LOGIN_DIALOG tag; tab 1 is the one with a name
		// field, used for new users.
		View login = viewOf(activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG"));
		((TabHost) login.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		settle();
		text(login, R.id.email, email);
		text(login, field, value);
		login.findViewById(R.id.okButton).performClick();
		// The dialog's removal from the fragment manager marks that the server accepted the login.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG") == null);
	}

	static FragmentActivity openPublish(MainActivity main) throws Exception {
		main.findViewById(R.id.createClassfield).performClick();
		settle();
		FragmentActivity pub = open(shadowOf(main).getNextStartedActivity());
		ListView rows = (ListView) pub.findViewById(R.id.list);
		// The publish rows come from the server, so the method waits until the adapter has at
		// least one row.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		return pub;
	}

	static void openRow(FragmentActivity activity, int propertyId) throws InterruptedException {
		ListView rows = (ListView) activity.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((BaseSearchProperty) rows.getAdapter().getItem(i)).getId() == propertyId)
				click(rows, i);
		settle();
	}

	/** The photo slot at the given place of the photo editor's first row. */
	static AddPhotoView slot(FragmentActivity activity, int index) {
		// Slots are the children of the first row group inside the editor's root view.
		return (AddPhotoView) ((ViewGroup) ((ViewGroup) viewOf(editor(activity)).findViewById(R.id.root)).getChildAt(0)).getChildAt(index);
	}

	static Fragment editor(FragmentActivity activity) {
		Fragment editor = null;
		// The last non-null fragment other than the params list is taken as the open editor, so
		// the result depends on the manager's fragment order and is null when none is open.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f != null && !"ADVANCED_SEARCH_PARAMS_LIST".equals(f.getTag()))
				editor = f;
		return editor;
	}

	static void openMyClassifieds(MainActivity main) {
		ListView menu = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getItemIdAtPosition(i) == MapMenuAdapter.ID_CABINET_MY_CLASSIFIEDS)
				click(menu, i);
	}

	static void filterByStatus(MainActivity main, int position) throws InterruptedException {
		main.findViewById(R.id.setFilterByStatus).performClick();
		settle();
		Dialog filter = ShadowDialog.getLatestDialog();
		// The chosen status is clicked in the dialog's list, then the right button applies the
		// filter.
		click((ListView) filter.findViewById(R.id.listView), position);
		filter.findViewById(R.id.right).performClick();
	}

	@Test
	public void newUserPublishesWithPhotoThenManagesIt() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.login).performClick();
		settle();
		logIn(main, 1, "publisher-" + System.nanoTime() + "@example.org", R.id.name, "Publisher");
		FragmentActivity pub = openPublish(main);

		// a photo picked in the gallery
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		openRow(pub, -13);
		slot(pub, 0).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the gallery item, as if it had been tapped.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.openGallery));
		// The gallery pick is answered with a content URI whose path parameter carries the encoded
		// temp file path.
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1?path=" + Uri.encode(photo.getPath()))));
		// The next plainly started activity is taken off the queue so later peeks do not see it.
		shadowOf(pub).getNextStartedActivity();

		openRow(pub, -12);
		text(viewOf(editor(pub)), R.id.text, "Светлая квартира у метро");

		// each press of Publish opens the first required row still empty, until all are filled
		Fragment sent = null;
		for (int n = 0; n < 10 && sent == null; n++) {
			pub.findViewById(R.id.showButton).performClick();
			settle();
			// The success dialog appearing under this tag ends the loop; until then each pass
			// fills whichever editor the press opened.
			sent = pub.getSupportFragmentManager().findFragmentByTag("SUCCESS_PUBLISH_DIALOG");
			View v = viewOf(editor(pub));
			// The open editor is recognised by its class's simple name, and each kind gets a value
			// that satisfies it.
			String type = editor(pub).getClass().getSimpleName();
			if (type.equals("PublishPriceFragment"))
				text(v, R.id.price, "5000000");
			else if (type.equals("PublishTextBoxFragment"))
				text(v, R.id.editText, "54");
			else if (type.equals("PublishPhoneFragment")) {
				text(v, R.id.cityCode, "495");
				text(v, R.id.phoneNumner, "1234567");
			} else if (type.equals("PublishRulesFragment"))
				v.findViewById(R.id.agreeCheckBox).performClick();
			else if (type.equals("RollValuesFragment"))
				click((ListView) v.findViewById(R.id.listView), 1);
			else if (type.equals("PublishSubregionFragment")) {
				((SearchView) v.findViewById(R.id.search)).getSearchController().getSearchText().setText("Тв");
				ListView streets = ((SubregionsListView) v.findViewById(R.id.listView)).getListView();
				// The street list loads from the server after the search text changes, so the test
				// waits before picking the first match.
				waitFor(() -> streets.getAdapter() != null && streets.getAdapter().getCount() > 0);
				click(streets, 0);
			}
			settle();
		}
		View sentView = viewOf(sent);
		// The Open label appears only once the server's answer has filled the success dialog.
		waitFor(() -> texts(sentView).contains("Открыть"));
		assertTrue(texts(sentView).contains("Объявление отправлено и появится после проверки"));

		sentView.findViewById(R.id.center).performClick();
		waitFor(() -> shadowOf(pub).peekNextStartedActivity() != null);
		Intent opened = shadowOf(pub).getNextStartedActivity();
		// The opened classified must carry the one photo picked from the gallery.
		assertEquals(1, ((Announcement) opened.getParcelableExtra("EXTRA_ANNOUNCEMENT")).getImagesCount());
		FragmentActivity single = open(opened);
		settle();
		String shown = texts(single.getWindow().getDecorView());
		// Each label is matched with its trailing '|' so a value cannot match as part of a longer
		// text.
		assertTrue(shown, shown.contains("5,000,000 руб.|") && shown.contains("Статус: Опубликовано|") && shown.contains("Тверская улица|")
				&& shown.contains("+7-495-1234567|") && shown.contains("Светлая квартира у метро|"));

		shadowOf(single).clickMenuItem(R.id.status);
		settle();
		View status = viewOf(single.getSupportFragmentManager().findFragmentByTag(ChangeClassifiedStatusDialog.TAG));
		click((ListView) status.findViewById(R.id.statusListView), 1);
		status.findViewById(R.id.okButton).performClick();
		// The status dialog is dismissed only after the change is applied.
		waitFor(() -> single.getSupportFragmentManager().findFragmentByTag(ChangeClassifiedStatusDialog.TAG) == null);
		assertTrue(texts(single.getWindow().getDecorView()).contains("Статус: Скрыто|"));

		shadowOf(single).clickMenuItem(R.id.edit);
		Intent editIntent = shadowOf(single).getNextStartedActivity();
		FragmentActivity edit = open(editIntent);
		// The edit screen shows the price with spaces, unlike the commas on the classified's
		// screen.
		waitFor(() -> texts(edit.getWindow().getDecorView()).contains("5 000 000"));
		openRow(edit, -6);
		text(viewOf(editor(edit)), R.id.price, "4500000");
		openRow(edit, -13);
		// Slot 1 holds a photo only once the existing photos have loaded into the editor.
		waitFor(() -> !slot(edit, 1).isEmpty());
		slot(edit, 1).performClick();
		menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
		edit.findViewById(R.id.showButton).performClick();
		waitFor(() -> edit.isFinishing());
		// Deleting the photo in edit mode must leave the returned classified with no images.
		assertEquals(0, ((Announcement) shadowOf(edit).getResultIntent().getParcelableExtra(ClassfiedEditActivity.RESULT_EDITED_CLASSIFIED)).getImagesCount());
		// The edit result is handed back to the classified's screen, which redraws with the new
		// price first.
		shadowOf(single).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settle();
		assertTrue(texts(single.getWindow().getDecorView()).startsWith("4,500,000 руб.|"));

		openMyClassifieds(main);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Тверская улица|4,500,000 руб.|"));
		// With the classified hidden, filtering by published shows the empty message, while the
		// hidden filter brings it back.
		filterByStatus(main, 1); // published
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Нет объявлений с этим статусом|"));
		filterByStatus(main, 2); // hidden
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("Тверская улица|4,500,000 руб.|"));

		shadowOf(single).clickMenuItem(R.id.delete);
		settle();
		// The delete dialog is confirmed with its OK button, and the classified's screen then
		// finishes.
		viewOf(single.getSupportFragmentManager().findFragmentByTag(DeleteClassifiedDialog.TAG)).findViewById(R.id.okButton).performClick();
		waitFor(() -> single.isFinishing());
		openMyClassifieds(main);
		waitFor(() -> texts(main.getWindow().getDecorView()).contains("У вас нет объявлений|"));
	}

	@Test
	public void requiredRowsArePointedOutAndTheAccountRowAsksToLogIn() throws Exception {
		FragmentActivity pub = openPublish(start());
		pub.findViewById(R.id.showButton).performClick();
		settle();
		assertEquals("Заполните обязательные поля", ShadowToast.getTextOfLatestToast());
		// The first required row still empty is the price, so its editor is opened under the
		// PRICE_FRAGMENT tag.
		assertEquals("PRICE_FRAGMENT", editor(pub).getTag());
		assertNull(pub.getSupportFragmentManager().findFragmentByTag("SUCCESS_PUBLISH_DIALOG"));

		openRow(pub, -14);
		logIn(pub, 0, "demo@estate-portal.example", R.id.password, "demo");
		ListView rows = (ListView) pub.findViewById(R.id.list);
		// Selecting the last row scrolls it into view, since texts() reads only laid-out children.
		rows.setSelection(rows.getAdapter().getCount() - 1);
		settle();
		// After login the contact row shows the logged-in email.
		assertTrue(texts(rows).contains("Контактные данные|demo@estate-portal.example|"));
	}

	/** A form for a flat for sale, as the publish screen starts it. */
	static PublishOutputXML form() {
		Context context = RuntimeEnvironment.getApplication();
		// The default region and the sale and city realty types set up the same starting form that
		// the publish screen uses.
		return new PublishOutputXML(RealtyDealType.getSaleDealType(context), RealtyType.getCityRealty(context),
				Region.getDefaultRegion(), context);
	}

	/**
	 * The form is kept through a parcel when the screen is recreated: a realtor's edited classified
	 * comes back with him as a realtor, his phone abroad and the photos it already has.
	 */
	@Test
	public void theEditedClassifiedsFormComesBackWhole() {
		PublishOutputXML form = form();
		UserData realtor = new UserData();
		// Setting an agent id is what makes restored.getUser().isRealtor() true.
		realtor.setAgentID(11);
		form.setUser(realtor);
		Phone phone = new Phone();
		phone.setCountryCode("380");
		phone.setCode("44");
		phone.setPhone("2345678");
		form.setPhoneMain(phone);
		form.setPhotosOnEditMode(Arrays.asList(new Image("/photos/1.jpg"), new Image("/photos/2.jpg")));

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(form, 0);
		// The read must start from the beginning of the parcel, so the position is reset after
		// writing.
		parcel.setDataPosition(0);
		PublishOutputXML restored = parcel.readParcelable(PublishOutputXML.class.getClassLoader());

		assertTrue(restored.getUser().isRealtor());
		// The phone's text joins country code, city code and number: "380" + "44" + "2345678".
		assertEquals("380442345678", restored.getPhoneMain().toString());
		assertEquals(2, restored.getPhotosOnEditMode().size());
		// The subway distance picker changes the time of the value it gets back.
		SubwayDistanceValue distance = (SubwayDistanceValue) restored.getSearchValueForProperty(-11,
				RuntimeEnvironment.getApplication().getResources());
		// Setting a time of 1 must make the value's text start with the singular form of the
		// minute.
		distance.setDistanceTime(1);
		assertTrue(distance.toString(), distance.toString().startsWith("1 минута "));
	}

	/** Publishing with no network ends with the error to show. */
	@Test
	public void publishingWithNoNetworkEndsWithTheError() {
		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the loader must fail instead of reaching the server.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PublishOutputXML form = form();
		form.setUser(new UserData());
		// loadInBackground runs synchronously on the test thread, so the result can be checked at
		// once.
		DataResponse result = new PublishClassfiedLoader(context, PublishClassfiedLoader.getPublishArgs(form, false)).loadInBackground();
		// "Error" is the code the failed publish hands back.
		assertEquals("Error", result.getCode());
	}
}
