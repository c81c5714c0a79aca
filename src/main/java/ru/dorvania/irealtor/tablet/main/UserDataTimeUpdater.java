/*
 * A broadcast receiver driven by an inexact hourly AlarmManager alarm. On each broadcast, and once
 * right away on the first startUpdate, it starts UserDataService to refresh user data when the
 * user is logged in. registerReceiver must be called before the alarm fires, because the receiver
 * is registered at runtime for the custom action.
 */
package ru.dorvania.irealtor.tablet.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.util.Log;

import ru.dorvania.irealtor.tablet.entity.UserData;

public class UserDataTimeUpdater extends BroadcastReceiver {

	public static final String ACTION_PERIODYCALLY_UPDATE_USER = "ru.irealtor.tablet.action.periodycally_update_user";
	private AlarmManager alarmManager;
	private final Context context;
	/**
	 * Makes the immediate update run only on this instance's first startUpdate call.
	 */
	private boolean isFirstTime = true;

	public UserDataTimeUpdater(Context context) {
		this.context = context;
		UserData.getInstance(context);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		startUpdateProcess();
	}

	public void startUpdate() {
		// RTC alarm: first fire about 10 seconds from now, then roughly every hour.
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + DateUtils.SECOND_IN_MILLIS * 10,
				DateUtils.HOUR_IN_MILLIS, getOperationIntent());
		if (isFirstTime) {
			isFirstTime = false;
			startUpdateProcess();
		}
	}

	public void cancel() {
		alarmManager.cancel(getOperationIntent());
	}

	/**
	 * Built from the same action with request code 0 each time, so the PendingIntent matches the
	 * scheduled one and cancel finds it.
	 */
	private PendingIntent getOperationIntent() {
		Intent intent = new Intent(ACTION_PERIODYCALLY_UPDATE_USER);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				0);
		return sender;
	}

	public void registerReceiver(Context context) {
		context.registerReceiver(this, new IntentFilter(
				ACTION_PERIODYCALLY_UPDATE_USER));
	}

	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	private void startUpdateProcess() {
		Log.i(getClass().getSimpleName(), "User data updater started");
		// Does nothing when no user is logged in, so the alarm keeps firing without starting the
		// service.
		if (UserData.isLogged())
			context.startService(UserDataService.updateUserData(context));
	}
}
