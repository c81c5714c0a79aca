/*
 * Base activity that ties analytics to the activity lifecycle. onCreate reads the Flurry key and
 * builds a MobileAppTracker, and onResume reports app activation through AppEventsLogger. onStart
 * and onStop open and close a Flurry session. Subclasses that override these methods must call
 * super for tracking to run.
 */
package ru.dorvania.irealtor.tablet.statistic;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.mobileapptracker.MobileAppTracker;

import ru.dorvania.irealtor.R;

public abstract class StatisticActivity extends ActionBarActivity {

	protected String mFlurryKey = null;
	protected MobileAppTracker mobileAppTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFlurryKey = getString(R.string.flurry_key);
		mobileAppTracker = new MobileAppTracker(getApplicationContext(),
				"YOUR_MAT_ADVERTISER_ID", "YOUR_MAT_CONVERSION_KEY");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this.getApplicationContext(),
				"YOUR_FACEBOOK_APP_ID");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Uses the key set in onCreate, which Android always calls before onStart.
		FlurryAgent.onStartSession(this, mFlurryKey);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStartSession in onStart, so each started session is ended when the
		// activity stops.
		FlurryAgent.onEndSession(this);
	}

}
