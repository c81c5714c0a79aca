// Plain stand-in for Facebook's AppEventsLogger (an analytics service), written from the app's calls.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Facebook's version logs an app activation event; this does nothing.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
