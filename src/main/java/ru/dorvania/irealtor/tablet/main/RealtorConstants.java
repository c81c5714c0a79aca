/*
 * Holds the settings file name, preference keys and magazine font-size limits, with static helpers
 * that read and write single values in that private SharedPreferences file. Each setter or remover
 * opens an editor and commits at once. Read-in-process message ids are stored as one JSON array
 * string. Missing values come back as null or a fixed default (-1 for the incoming-messages time,
 * 1 for the next subscription).
 */
package ru.dorvania.irealtor.tablet.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class RealtorConstants {
	/**
	 * Every helper here reads and writes this one file in MODE_PRIVATE.
	 */
	public static final String FILE_NAME_SETTINGS = "irealtor_settings";

	// SETTINGS_PREFERENCES
	public static final String PREFERENCES_KEY_MAGAZINE_FONT_SIZE_SP = "magazineFontSizeSP";
	public static final String PREFERENCES_KEY_FAKE_DEVICE_UUID = "fakeDeviceUuid";
	public static final String PREFERENCES_KEY_MAT_ALREADY_TRACK_INSTALL = "matAlreadyTrackInstall";
	public static final String PREFERENCES_KEY_MESSAGES_INCOMING_DATE = "messagesIncomingDate";
	public static final String PREFERENCES_KEY_MESSAGES_READ_IN_PROCESS_IDS = "messagesReadInProcess";

	public static final String USER_NEXT_SUBSCRIPTION_ID = "userNextSubscription";

	/**
	 * Magazine font sizes go from 14 to 22 sp in steps of 2, giving five sizes: 14, 16, 18, 20,
	 * 22. RealtorApp stores the minimum as the first default.
	 */
	public static final int MAGAZINE_FONT_SIZE_MINIMUM_SP = 14;
	public static final int MAGAZINE_FONT_SIZE_MAXIMUM_SP = 22;
	public static final int MAGAZINE_FONT_SIZE_STEP_SP = 2;

	public static SharedPreferences getSettingsPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME_SETTINGS,
				Context.MODE_PRIVATE);
	}

	/**
	 * Tests only whether the key exists, not its stored boolean. Only the setter below writes it,
	 * always as true.
	 */
	public static boolean isMobileAppTrackerTrackInstall(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context);
		return prefs.contains(PREFERENCES_KEY_MAT_ALREADY_TRACK_INSTALL);
	}

	public static void setMobileAddTrackerTrackInstall(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context);
		prefs.edit()
				.putBoolean(PREFERENCES_KEY_MAT_ALREADY_TRACK_INSTALL, true)
				.commit();
	}

	public static void setFirstIncomingMessagesTime(Context context,
			long timeInMills) {
		SharedPreferences prefs = getSettingsPreferences(context);
		prefs.edit()
				.putLong(PREFERENCES_KEY_MESSAGES_INCOMING_DATE, timeInMills)
				.commit();
	}

	/**
	 * Returns -1 when no time has been stored or after it has been removed.
	 */
	public static long getFirstIncomingMessagesTime(Context context) {
		return getSettingsPreferences(context).getLong(
				PREFERENCES_KEY_MESSAGES_INCOMING_DATE, -1);
	}

	public static void removeFirstIncomingMessagesTime(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context);
		prefs.edit().remove(PREFERENCES_KEY_MESSAGES_INCOMING_DATE).commit();
	}

	public static void setReadInProcessMessageIds(Context context,
			Set<String> messagesIds) {
		SharedPreferences prefs = getSettingsPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// A null or empty set removes the key instead of storing "[]". The getter then returns
		// null, not an empty set.
		if (messagesIds != null && messagesIds.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (String messageId : messagesIds)
				jsonArray.put(messageId);
			editor.putString(PREFERENCES_KEY_MESSAGES_READ_IN_PROCESS_IDS,
					jsonArray.toString());
		} else
			editor.remove(PREFERENCES_KEY_MESSAGES_READ_IN_PROCESS_IDS);
		editor.commit();
	}

	public static Set<String> getReadInProcessMessageIds(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context);
		String messagesString = prefs.getString(
				PREFERENCES_KEY_MESSAGES_READ_IN_PROCESS_IDS, null);
		// A null or empty stored string skips parsing and returns null.
		if (!TextUtils.isEmpty(messagesString)) {
			try {
				JSONArray jsonArray = new JSONArray(messagesString);
				Set<String> set = new HashSet<String>();
				for (int i = 0; i < jsonArray.length(); i++)
					set.add(jsonArray.optString(i, null));
				return set;
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void removeReadInProcessMessageIds(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context);
		prefs.edit().remove(PREFERENCES_KEY_MESSAGES_READ_IN_PROCESS_IDS)
				.commit();
	}

	public static void setUserNextSubscription(Context context,
			int subscriptionID) {
		SharedPreferences prefs = getSettingsPreferences(context);
		prefs.edit().putInt(USER_NEXT_SUBSCRIPTION_ID, subscriptionID).commit();
	}

	public static int getUserNextSubscription(Context context) {
		// Returns 1 when no value has been stored.
		return getSettingsPreferences(context).getInt(USER_NEXT_SUBSCRIPTION_ID, 1);
	}

}
