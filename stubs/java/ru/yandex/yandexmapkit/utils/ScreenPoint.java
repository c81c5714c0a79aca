// Plain stand-in for Yandex MapKit's ScreenPoint, written from the app's calls: a point in view pixels.
package ru.yandex.yandexmapkit.utils;

public class ScreenPoint {

	private float x, y;

	public ScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
