// Plain stand-in for Yandex MapKit's OverlayManager, written from the app's calls: the overlays the
// map draws and the my-location overlay.
package ru.yandex.yandexmapkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MyLocationOverlay myLocation;

	OverlayManager(MapController controller, Context context) {
		myLocation = new MyLocationOverlay(controller, context);
	}

	public void addOverlay(Overlay overlay) {
		overlays.add(overlay);
	}

	public MyLocationOverlay getMyLocation() {
		return myLocation;
	}
}
