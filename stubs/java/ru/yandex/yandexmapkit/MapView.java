// Plain stand-in for Yandex MapKit's MapView, written from the app's calls: a RelativeLayout that
// draws the overlays' items, drags the map (event 3 at the end) and passes taps to the overlays.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class MapView extends RelativeLayout {

	private final MapController controller = new MapController(this);
	private float downX, downY, lastX, lastY;

	/**
	 * The apiKey is ignored here, while MapKit's MapView uses the key to reach its map service.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getMapController() {
		return controller;
	}

	/**
	 * Paints only the overlays' items and no map tiles, unlike MapKit's MapView, which draws the
	 * map itself.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : controller.getOverlayManager().overlays)
			overlay.draw(canvas);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				controller.center = controller.getGeoPoint(new ScreenPoint(getWidth() / 2f - x + lastX, getHeight() / 2f - y + lastY));
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					controller.fire(3);
				} else {
					for (Overlay overlay : controller.getOverlayManager().overlays)
						if (overlay.onSingleTapUp(x, y))
							break;
				}
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
