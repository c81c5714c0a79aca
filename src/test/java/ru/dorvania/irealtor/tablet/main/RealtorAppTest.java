/*
 * Checks that RealtorApp.onCreate writes its default settings only where none exist. The first
 * run, done when Robolectric creates the application, stores the minimum magazine font size and a
 * device UUID; a second run keeps a changed size and the same UUID.
 */
package ru.dorvania.irealtor.tablet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.RobolectricHost;

@RunWith(RobolectricHost.class)
public class RealtorAppTest {

	@Test
	public void onCreateWritesDefaultSettingsOnce() {
		RealtorApp app = (RealtorApp) RuntimeEnvironment.getApplication();
		SharedPreferences settings = RealtorConstants.getSettingsPreferences(app);
		// The -1 default tells a missing key from a stored one.
		assertEquals(RealtorConstants.MAGAZINE_FONT_SIZE_MINIMUM_SP,
				settings.getInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP, -1));
		String uuid = settings.getString(RealtorConstants.PREFERENCES_KEY_FAKE_DEVICE_UUID, null);
		assertNotNull(uuid);
		settings.edit().putInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP, 20).commit();
		app.onCreate();
		assertEquals(20, settings.getInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP, -1));
		assertEquals(uuid, settings.getString(RealtorConstants.PREFERENCES_KEY_FAKE_DEVICE_UUID, null));
	}
}
