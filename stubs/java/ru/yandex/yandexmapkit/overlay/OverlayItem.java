// Plain stand-in for Yandex MapKit's OverlayItem, written from the app's calls: a drawable whose
// bottom centre stands on a geo point.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class OverlayItem {

	private final GeoPoint geoPoint;
	Drawable drawable;
	byte priority;
	MapController controller;

	public OverlayItem(GeoPoint geoPoint, Drawable drawable) {
		this.geoPoint = geoPoint;
		this.drawable = drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setPriority(byte priority) {
		this.priority = priority;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	/** The drawable's bounds on screen, placed at the item's current screen point. */
	public Rect getRectBounds() {
		ScreenPoint p = controller.getScreenPoint(geoPoint);
		int w = drawable.getIntrinsicWidth(), x = (int) p.getX() - w / 2, y = (int) p.getY();
		drawable.setBounds(x, y - drawable.getIntrinsicHeight(), x + w, y);
		return drawable.getBounds();
	}
}
