// Plain stand-in for Yandex MapKit's MapController, written from the app's calls: centre, zoom and
// a linear projection around the centre (256 * 2^zoom px per 360 degrees); tells listeners of moves.
package ru.yandex.yandexmapkit;

import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapController {

	private final MapView view;
	private final OverlayManager overlayManager;
	private final Set<OnMapListener> listeners = new LinkedHashSet<OnMapListener>();
	GeoPoint center = new GeoPoint(0, 0);
	private float zoom;
	private Rect viewport;

	MapController(MapView view) {
		this.view = view;
		overlayManager = new OverlayManager(this, view.getContext());
	}

	/**
	 * Empty body: the traffic layer is never shown or hidden here, whereas MapKit's setJamsVisible
	 * toggles traffic jams on the map.
	 */
	public void setJamsVisible(boolean visible) {
	}

	public OverlayManager getOverlayManager() {
		return overlayManager;
	}

	public void setViewport(int left, int top, int right, int bottom) {
		viewport = new Rect(left, top, right, bottom);
	}

	public Rect getViewport() {
		return viewport;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public GeoPoint getGeoPoint(ScreenPoint point) {
		double ppd = pixelsPerDegree();
		return new GeoPoint(center.getLat() - (point.getY() - view.getHeight() / 2f) / ppd,
				center.getLon() + (point.getX() - view.getWidth() / 2f) / ppd);
	}

	public ScreenPoint getScreenPoint(GeoPoint point) {
		double ppd = pixelsPerDegree();
		return new ScreenPoint((float) (view.getWidth() / 2f + (point.getLon() - center.getLon()) * ppd),
				(float) (view.getHeight() / 2f - (point.getLat() - center.getLat()) * ppd));
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(center.getLat(), center.getLon());
	}

	/** Moves the centre; listeners get 3, the end of a move. */
	public void setPositionNoAnimationTo(GeoPoint point) {
		center = new GeoPoint(point.getLat(), point.getLon());
		notifyRepaint();
		fire(3);
	}

	/** Listeners get 6, the end of a zoom. */
	public void setZoomCurrent(float zoom) {
		this.zoom = zoom;
		notifyRepaint();
		fire(6);
	}

	public float getZoomCurrent() {
		return zoom;
	}

	/**
	 * Picks the zoom (0 to 17) at which the span fits the viewport, or the whole view before it is
	 * set (the screen before the view is laid out).
	 */
	public void setZoomToSpan(double latSpan, double lonSpan) {
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		Rect r = viewport != null ? viewport : view.getWidth() > 0 ? new Rect(0, 0, view.getWidth(), view.getHeight())
				: new Rect(0, 0, screen.widthPixels, screen.heightPixels);
		double z = Math.log(Math.min(r.width() / lonSpan, r.height() / latSpan) * 360 / 256) / Math.log(2);
		zoom = (float) Math.max(0, z < 17 ? z : 17);
		notifyRepaint();
	}

	public void notifyRepaint() {
		view.postInvalidate();
	}

	public void addMapListener(OnMapListener listener) {
		listeners.add(listener);
	}

	public int getHeight() {
		return view.getHeight();
	}

	void fire(int msg) {
		for (OnMapListener listener : listeners)
			listener.onMapActionEvent(new MapEvent(msg));
	}
}
