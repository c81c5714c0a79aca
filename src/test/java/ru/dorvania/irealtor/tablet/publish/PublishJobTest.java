package ru.dorvania.irealtor.tablet.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.activity.SplashActivity;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions.SearchView;
import ru.dorvania.irealtor.tablet.views.AddPhotoView;
import ru.dorvania.irealtor.tablet.views.EditTextWithDelete;

/** The publishing job from the main page: a new user publishes a classified with a photo. */
@RunWith(RobolectricHost.class)
public class PublishJobTest {

	/** The device gallery: hands back the file path of a picked image. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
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

	static void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static View viewOf(Fragment f) {
		return f instanceof DialogFragment && ((DialogFragment) f).getShowsDialog()
				? ((DialogFragment) f).getDialog().getWindow().getDecorView() : f.getView();
	}

	static void text(View root, int id, String text) {
		View v = root.findViewById(id);
		(v instanceof EditTextWithDelete ? ((EditTextWithDelete) v).getEditText() : (TextView) v).setText(text);
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView)
			b.append(((TextView) v).getText()).append('|');
		if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** Main page after the splash, a new user registered through the login dialog. */
	static MainActivity startAsNewUser(String email) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.setAction(SplashActivity.ACTION_FROM_SPLASH_SCREEN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		main.findViewById(R.id.login).performClick();
		settle();
		View login = viewOf(main.getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG"));
		((TabHost) login.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		settle();
		text(login, R.id.email, email);
		text(login, R.id.name, "Publisher");
		login.findViewById(R.id.okButton).performClick();
		settle();
		return main;
	}

	@Test
	public void newUserPublishesClassifiedWithPhoto() throws Exception {
		MainActivity main = startAsNewUser("publisher-" + System.nanoTime() + "@example.org");
		main.findViewById(R.id.createClassfield).performClick();
		settle();
		FragmentActivity pub = open(shadowOf(main).getNextStartedActivity());
		settle();
		ListView rows = (ListView) pub.findViewById(R.id.list);
		System.out.println(texts(pub.getWindow().getDecorView()));

		// a photo from the gallery
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildContentProvider(Gallery.class).create("gallery");
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (((BaseSearchProperty) rows.getAdapter().getItem(i)).getId() == -13)
				click(rows, i);
		settle();
		View photos = viewOf(pub.getSupportFragmentManager().findFragmentByTag("PUBLISH_ADD_PHOTO_FRAGMENT"));
		AddPhotoView slot = find(photos, AddPhotoView.class);
		slot.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.openGallery));
		Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/images/1?path=" + Uri.encode(photo.getPath()))));
		settle();
		System.out.println(texts(rows));

		Fragment done = null;
		for (int n = 0; n < 10 && done == null; n++) {
			pub.findViewById(R.id.showButton).performClick();
			settle();
			done = pub.getSupportFragmentManager().findFragmentByTag("SUCCESS_PUBLISH_DIALOG");
			Fragment editor = null;
			for (Fragment f : pub.getSupportFragmentManager().getFragments())
				if (f != null && f != done && !"ADVANCED_SEARCH_PARAMS_LIST".equals(f.getTag()))
					editor = f;
			System.out.println("editor " + editor + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			if (done != null || editor == null)
				break;
			View v = viewOf(editor);
			String type = editor.getClass().getSimpleName();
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
				settle();
				click(((ru.dorvania.irealtor.tablet.lists.SubregionsListView) v.findViewById(R.id.listView)).getListView(), 0);
			}
			settle();
		}
		assertNotNull(done);
		System.out.println(texts(viewOf(done)));
		viewOf(done).findViewById(R.id.center).performClick();
		settle();
		Intent opened = shadowOf(pub).getNextStartedActivity();
		System.out.println("opened " + opened);
		ru.dorvania.irealtor.tablet.entity.Announcement ad = opened.getParcelableExtra("EXTRA_ANNOUNCEMENT");
		System.out.println("images " + ad.getImagesCount() + " " + ad.getStatusId());
		Activity single = open(opened);
		settle();
		System.out.println(texts(single.getWindow().getDecorView()));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
