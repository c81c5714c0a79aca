package ru.dorvania.irealtor.tablet.map.ya;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Вспомогательный класс для хранения данных о данных текущего фрагмента карты.
 * 
 */
public class MapFragmentData implements Parcelable {
	/**
	 * Single preference key, so each save overwrites the previous one.
	 */
	private static final String MAP_FRAGMENT_DATA = "map_fragment_data";

	/** Центр карты по широте */
	private double lat;
	/** Центр карты по долготе */
	private double lon;
	/** Точка пролёта в левом нижнем углу по широте */
	private double swLat;
	/** Точка пролёта в левом нижнем углу по долготе */
	private double swLon;
	/** Точка пролёта в правом верхнем углу по широте */
	private double neLat;
	/** Точка пролёта в правом верхнем углу по долготе */
	private double neLon;
	/** Текущий зум */
	private float zoom;

	public MapFragmentData(IrealtorMap map) {
		GeoPoint center = map.getMapController().getMapCenter();
		lat = center.getLat();
		lon = center.getLon();
		// Масштаб
		zoom = map.getMapController().getZoomCurrent();

		// Element 0 is the south-west corner and element 1 the north-east corner, as returned by
		// getViewPort.
		GeoPoint[] span = map.getViewPort();
		GeoPoint southWest = span[0];
		GeoPoint northEast = span[1];
		swLat = southWest.getLat();
		swLon = southWest.getLon();
		neLat = northEast.getLat();
		neLon = northEast.getLon();
	}

	private MapFragmentData(Parcel in) {
		// Reads must match writeToParcel exactly: a six-element double array in the order lat,
		// lon, swLat, swLon, neLat, neLon, then the zoom.
		double[] coordinates = in.createDoubleArray();
		lat = coordinates[0];
		lon = coordinates[1];
		swLat = coordinates[2];
		swLon = coordinates[3];
		neLat = coordinates[4];
		neLon = coordinates[5];
		zoom = in.readFloat();
	}

	public GeoPoint getCenter() {
		return new GeoPoint(lat, lon);
	}

	public GeoPoint getSouthWestSpanPoint() {
		return new GeoPoint(swLat, swLon);
	}

	public GeoPoint getNorthEastSpanPoint() {
		return new GeoPoint(neLat, neLon);
	}

	public float getZoom() {
		return zoom;
	}

	// Реализация Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		double[] centerCoord = { lat, lon, swLat, swLon, neLat, neLon };
		dest.writeDoubleArray(centerCoord);
		dest.writeFloat(zoom);
	}

	public static final Parcelable.Creator<MapFragmentData> CREATOR = new Parcelable.Creator<MapFragmentData>() {

		@Override
		public MapFragmentData createFromParcel(Parcel source) {
			return new MapFragmentData(source);
		}

		@Override
		public MapFragmentData[] newArray(int size) {
			return new MapFragmentData[size];
		}
	};

	/**
	 * Восстанавливает на карте центр и зум. <br>
	 * 
	 * @param map
	 * 			  - карта, на которой производится востановление состояния.
	 * @param restoreListener
	 *            - слушатель карты, добавляемый перед восстановлением.
	 */
	public void restoreMapState(MapView map, OnMapListener restoreListener) {
		MapController controller = map.getMapController();
		// The listener is added before moving, so it receives the events caused by the restore.
		controller.addMapListener(restoreListener);
		// Only the centre and zoom are restored; the stored span corners are not applied.
		controller.setPositionNoAnimationTo(getCenter());
		controller.setZoomCurrent(zoom);
	}

	/**
	 * Сохраняет собственное состояние в {@link SharedPreferences}
	 * */
	public void saveToPrefs(Context context) {
		Utils.saveObjectToPrefs(context, MAP_FRAGMENT_DATA, this);
	}

	/**
	 * Загружает настройки из {@link SharedPreferences}
	 * */
	public static MapFragmentData loadFromPrefs(Context context) {
		return Utils.loadFromPrefs(context, MAP_FRAGMENT_DATA, MapFragmentData.class);
	}

}
