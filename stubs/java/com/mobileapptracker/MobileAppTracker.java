// Plain stand-in for MobileAppTracker (an ad tracking service), written from the app's calls: it only logs.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	/**
	 * The ids are ignored; nothing reaches MobileAppTracker's servers.
	 */
	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void trackAction(String eventName, MATEventItem item) {
		Log.d("MobileAppTracker", eventName);
	}

	public void trackInstall() {
		Log.d("MobileAppTracker", "install");
	}

	public void trackUpdate() {
		Log.d("MobileAppTracker", "update");
	}
}
