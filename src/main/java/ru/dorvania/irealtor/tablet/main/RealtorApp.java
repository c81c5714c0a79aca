/*
 * Sets up the application process at start. It writes default settings that are missing, starts
 * the hourly user-data updater, configures the image loader caches and creates the UserData
 * singleton. The updater's receiver is unregistered in onTerminate.
 */
package ru.dorvania.irealtor.tablet.main;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.utils.DeviceUtils;

public class RealtorApp extends Application {

	private UserDataTimeUpdater userDataUpdater;

	@Override
	public void onCreate() {
		super.onCreate();
		// Defaults are written before the updater starts, so the settings hold them by then.
		generateAppSettings();
		startUserDataUpdater();
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Image cache limits: 15 MB in memory with first-in-first-out eviction, and 8 MB on disk
		// in the app cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCache(new FIFOLimitedMemoryCache(15 * 1024 * 1024))
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 8 * 1024 * 1024))
				.build();
		ImageLoader.getInstance().init(config);
		UserData.getInstance(getApplicationContext());
	}

	private void startUserDataUpdater() {
		userDataUpdater = new UserDataTimeUpdater(getApplicationContext());
		userDataUpdater.registerReceiver(getApplicationContext());
		userDataUpdater.startUpdate();
	}

	private void generateAppSettings() {
		SharedPreferences settings = RealtorConstants
				.getSettingsPreferences(getApplicationContext());
		SharedPreferences.Editor settingsEditor = settings.edit();
		// Only missing keys are written, so a font size the user chose or an existing generated
		// UUID survives restarts.
		if (!settings.contains(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP))
			settingsEditor
					.putInt(RealtorConstants.PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP,
							RealtorConstants.MAGAZINE_FONT_SIZE_MINIMUM_SP);
		if (!settings.contains(RealtorConstants.PREFERENCES_KEY_FAKE_DEVICE_UUID))
			settingsEditor.putString(RealtorConstants.PREFERENCES_KEY_FAKE_DEVICE_UUID,
					DeviceUtils.generateFakeUUID());
		// commit writes synchronously, so the defaults are stored before onCreate continues.
		settingsEditor.commit();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Unregisters the receiver that startUserDataUpdater registered.
		userDataUpdater.unregisterReceiver(getApplicationContext());
	}

}
