// Plain stand-in for Yandex MapKit's Overlay, written from the app's calls: a list of items drawn
// by priority; the map passes taps to onSingleTapUp.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {

	private final MapController controller;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public Overlay(MapController controller) {
		this.controller = controller;
	}

	public void addOverlayItem(OverlayItem item) {
		item.controller = controller;
		items.add(item);
	}

	public void clearOverlayItems() {
		items.clear();
	}

	/** Raw, so callers take it as a list of their own item subclass. */
	@SuppressWarnings("rawtypes")
	public List getOverlayItems() {
		return items;
	}

	public boolean onSingleTapUp(float x, float y) {
		return false;
	}

	public void draw(Canvas canvas) {
		List<OverlayItem> sorted = new ArrayList<OverlayItem>(items);
		Collections.sort(sorted, (a, b) -> a.priority - b.priority);
		for (OverlayItem item : sorted) {
			item.getRectBounds();
			item.drawable.draw(canvas);
		}
	}
}
