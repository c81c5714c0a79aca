/*
 * A Region with id -1 and the localized current-map-region name. It is defined either by a center
 * and an explicit span or by a center and northeast and southwest corners. getSpan returns the
 * stored span when it is set and otherwise defers to Region. The parcel appends spanLat and
 * spanLng after the Region fields.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Объект кастомный регион, необходим когда пользователь зашёл в какой-либо
 * фрагмент (например, поиск), затем передвигает карту
 *
 */
public class CustomRegion extends Region {

    // Integer.MIN_VALUE marks an unset span
    private double spanLat = Integer.MIN_VALUE;
    private double spanLng = Integer.MIN_VALUE;

    public CustomRegion(GeoPoint center, GeoPoint span, Context context) {
        this(center, span.getLat(), span.getLon(), context);
    }
    
    
    public CustomRegion(GeoPoint center, double spanLat, double spanLng, Context context) {
        // The id -1 sets this region apart from regions that carry a real id.
        setId(-1);
        setName(context.getResources().getString(R.string.current_map_region));
        setCenter(center);
        this.spanLat = spanLat;
        this.spanLng = spanLng;
    }
    
    public CustomRegion(double centerLat, double centerLng, double neLat, double neLng, double swLat, double swLng,
            Context context) {
        this(new GeoPoint(centerLat, centerLng), new GeoPoint(neLat, neLng), new GeoPoint(swLat, swLng), context);
    }
    
    /**
     * The span fields keep the sentinel here, so getSpan uses Region's result.
     */
    public CustomRegion(GeoPoint center, GeoPoint northeast, GeoPoint southwest, Context context) {
        setId(-1);
        setName(context.getResources().getString(R.string.current_map_region));
        setCenter(center);
        setNorthEast(northeast);
        setSouthWest(southwest);
    }
    
    protected CustomRegion(Parcel in) {
        super(in);
        spanLat = in.readDouble();
        spanLng = in.readDouble();
    }

    @Override
    public GeoPoint getSpan() {
        // Falls back only when both values still hold the sentinel.
        if (spanLat == Integer.MIN_VALUE && spanLng == Integer.MIN_VALUE) {
            return super.getSpan();
        }
        else {
            return new GeoPoint(spanLat, spanLng);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the Region fields, in the order the Parcel constructor reads them.
        dest.writeDouble(spanLat);
        dest.writeDouble(spanLng);
    }

    public static final Parcelable.Creator<CustomRegion> CREATOR = new Parcelable.Creator<CustomRegion>() {

        @Override
        public CustomRegion createFromParcel(Parcel in) {
            return new CustomRegion(in);
        }

        @Override
        public CustomRegion[] newArray(int size) {
            return new CustomRegion[size];
        }
    };


}
