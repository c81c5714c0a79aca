// Plain stand-in for Yandex MapKit's GeoPoint, written from the app's calls: latitude and longitude
// as plain fields (the app saves them with Gson), equal by value.
package ru.yandex.yandexmapkit.utils;

public class GeoPoint {

	private double lat, lon;

	public GeoPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).lat == lat && ((GeoPoint) o).lon == lon;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(lat) * 31 + Double.hashCode(lon);
	}

	@Override
	public String toString() {
		return lat + "," + lon;
	}
}
