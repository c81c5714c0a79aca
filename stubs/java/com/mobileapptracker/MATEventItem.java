// Plain stand-in for MobileAppTracker's MATEventItem (an ad tracking service), written from the app's calls.
package com.mobileapptracker;

public class MATEventItem {

	/**
	 * All six arguments are ignored, unlike MobileAppTracker's class, which keeps them.
	 */
	public MATEventItem(String item, String attribute1, String attribute2, String attribute3, String attribute4,
			String attribute5) {
	}
}
