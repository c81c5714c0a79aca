// Plain stand-in for Yandex MapKit's my-location overlay, written from the app's calls: findMe
// centres the map on the last known location.
package ru.yandex.yandexmapkit.overlay.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationOverlay {

	private final MapController controller;
	private final Context context;

	public MyLocationOverlay(MapController controller, Context context) {
		this.controller = controller;
		this.context = context;
	}

	/**
	 * Empty body: the map never follows the user's location, unlike MapKit's auto scroll.
	 */
	public void setAutoScroll(boolean autoScroll) {
	}

	public void findMe() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				controller.setPositionNoAnimationTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
				return;
			}
		}
	}
}
