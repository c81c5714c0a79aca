/*
 * Exercises the web service calls through ApiMethods against the replacement server: login and its
 * session, adding a classified and finding it by map area, and sending a message. The session
 * lives in the WebView CookieManager, so clearing cookies drops it. The tests rely on autoRegister
 * leaving the new user logged in: the message test sends as the user registered last. After each
 * test the cookies are cleared.
 */
package ru.dorvania.irealtor.tablet.apimethods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.RobolectricHost;
import replacement.PortalServer;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.Announcements;
import ru.dorvania.irealtor.tablet.entity.IrealtorMessage;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedDataType;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The rules of the web service the jobs rest on, through the app's ApiMethods against the server
 * replacement.
 */
@RunWith(RobolectricHost.class)
public class ApiMethodsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance per test, so each test gets its own ApiMethods over the
	 * same application.
	 */
	private final ApiMethods api = new ApiMethods(app);

	@BeforeClass
	public static void server() {
		PortalServer.start(80);
	}

	/** No session of these users is left to the tests that follow. */
	@After
	public void forgetSessions() {
		CookieManager.getInstance().removeAllCookie();
	}

	@Test
	public void onlyTheRightLoginGivesASessionThatGetUserDataHonours() {
		String password = api.autoRegister("api-session@mail.example", "Лев").getData().getPassword();
		// Cookies are cleared right after registering, so the following getUserData has no session
		// and must return an exception.
		CookieManager.getInstance().removeAllCookie();
		assertNotNull(api.getUserData().getException());
		// A wrong password, here the right one with a digit appended, is refused and must not
		// create a session.
		assertFalse(api.login("api-session@mail.example", password + "0").getData().isGoodResponse());
		assertNotNull(api.getUserData().getException());
		assertTrue(api.login("api-session@mail.example", password).getData().isGoodResponse());
		assertEquals("Лев", api.getUserData().getData().getName());
	}

	@Test
	public void anAddedClassifiedIsFoundOnlyByASearchThatMatchesIt() {
		PublishOutputXML publish = new PublishOutputXML(RealtyDealType.getSaleDealType(app), RealtyType.getCityRealty(app),
				Region.getDefaultRegion(), app);
		publish.setUser(api.autoRegister("api-publisher@mail.example", "Ян").getData());
		publish.setCoord(new GeoPoint(64.55, 40.55));
		// The new classified's id is wrapped two levels deep in addClassified's answer.
		String id = api.addClassified(publish).getData().getData();
		// Each search box spans 0.1 degree each way from its centre. The first box, 40.45 to
		// 40.65, holds the point at 40.55. The second, 41.45 to 41.65, misses it.
		assertTrue(ids(search(64.55, 40.55)).contains(id));
		assertFalse(ids(search(64.55, 41.55)).contains(id));
	}

	@Test
	public void aSentMessageIsListedInTheRecipientsIncomingFolder() {
		UserData recipient = api.autoRegister("api-recipient@mail.example", "Ира").getData();
		// The sender registers after the recipient, so its session is the one in the cookies when
		// the message is sent.
		api.autoRegister("api-sender@mail.example", "Ося");
		assertTrue(api.sendMessageToUser(String.valueOf(recipient.getId()), "Когда можно посмотреть?", null, null, null)
				.getData().isGoodResponse());
		// Logging in as the recipient replaces the sender's session before the incoming folder is
		// read.
		api.login("api-recipient@mail.example", recipient.getPassword());
		List<String> texts = new ArrayList<String>();
		for (IrealtorMessage message : api.getMessages("incoming", 0, 25).getData().getItems())
			texts.add(message.getText());
		assertTrue(texts.contains("Когда можно посмотреть?"));
	}

	/** A map area search, in a list of its own as the map's loader has it. */
	private Announcements search(double lat, double lon) {
		ClassfiedManager.getInstance(app).createClassfiedData(ClassfiedDataType.getSearhcType(), ClassfiedManager.UNDEFINED_ACTIVITY_CODE);
		Region area = new Region(-2, "", new GeoPoint(lat, lon), new GeoPoint(lat + 0.1, lon + 0.1), new GeoPoint(lat - 0.1, lon - 0.1));
		return api.searchClassifieds(new OutputXML(RealtyDealType.getSaleDealType(app), RealtyType.getCityRealty(app), area, app)).getData();
	}

	/**
	 * Collects getId of each found classified, the same id addClassified returned, for the
	 * contains checks.
	 */
	private static List<String> ids(Announcements found) {
		List<String> ids = new ArrayList<String>();
		// no announcement found leaves the list null
		if (found.getList() != null)
			for (Announcement a : found.getList())
				ids.add(a.getId());
		return ids;
	}
}
