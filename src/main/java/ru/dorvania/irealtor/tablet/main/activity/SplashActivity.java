/*
 * Splash screen. On creation it reports to the inherited app tracker either an install, on the
 * first run, after which it sets the stored flag so later runs report updates, or an update. It
 * then shows the splash drawable full-screen with no title. After one second it opens MainActivity
 * with ACTION_FROM_SPLASH_SCREEN and finishes itself, so Back does not return here.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.MainActivity;
import ru.dorvania.irealtor.tablet.main.RealtorConstants;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;

public class SplashActivity extends StatisticActivity {
	public static final String ACTION_FROM_SPLASH_SCREEN = "ru.dorvania.irealtor.action_from_splash_screen";

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (!RealtorConstants.isMobileAppTrackerTrackInstall(getApplicationContext())) {
        	mobileAppTracker.trackInstall();
        	RealtorConstants.setMobileAddTrackerTrackInstall(getApplicationContext());
        } else {
        	mobileAppTracker.trackUpdate();
        }

        // requestWindowFeature must come before any content is added to the window, so it stays
        // ahead of the window setup below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(R.drawable.splash);
        
        mHandler = new Handler();
        // The delay is 1000 ms, posted on a Handler bound to the main thread's Looper, since
        // onCreate runs there.
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent openMainIntent = new Intent(getApplicationContext(), MainActivity.class);
				openMainIntent.setAction(ACTION_FROM_SPLASH_SCREEN);
				startActivity(openMainIntent);
				finish();
			}
		}, 1000);
	}
}
