// Plain stand-in for Yandex MapKit's OnMapListener, written from the app's calls.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {

	void onMapActionEvent(MapEvent event);
}
