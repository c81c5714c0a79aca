// Plain stand-in for FlurryAgent (an analytics service), written from the app's calls: it only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

	/**
	 * Flurry starts an analytics session here; this empty body starts none.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.d("FlurryAgent", eventName + " " + parameters);
	}

	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		logEvent(eventName, parameters);
	}

	public static void endTimedEvent(String eventName) {
	}
}
