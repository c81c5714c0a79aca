/*
 * Holds a latitude and longitude pair. The superclass constructor fills it from the geocoder JSON
 * by calling nextName for each name; the Parcel constructor fills it in the order writeToParcel
 * writes it.
 */
package ru.dorvania.irealtor.tablet.map.search.geocodeentity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;

/**
 * A point of the geocoder answer: an object with "lat" and "lng" (location, northeast,
 * southwest).
 */
public class GeoCodePoint extends BaseGeoCoderObject {

    // No field initializers: super(reader) fills them before they would run.
    private double lat;
    private double lng;

    /**
     * Leaves both coordinates at 0.0.
     */
    public GeoCodePoint() {
    }

    public GeoCodePoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads the fields of an object the caller has already opened.
     */
    public GeoCodePoint(JsonReader reader) {
        super(reader);
    }

    /**
     * Reads lat and then lng, the order writeToParcel writes them; changing one method without the
     * other swaps the values.
     */
    protected GeoCodePoint(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    protected void nextName(JsonReader reader, String name) throws IOException {
        // Any other name is skipped whole, nested values included, so an unknown field leaves the
        // reader at the next name.
        if (name.equals("lat")) {
            lat = reader.nextDouble();
        } else if (name.equals("lng")) {
            lng = reader.nextDouble();
        } else {
            reader.skipValue();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    public static final Parcelable.Creator<GeoCodePoint> CREATOR = new Parcelable.Creator<GeoCodePoint>() {
        public GeoCodePoint createFromParcel(Parcel in) {
            return new GeoCodePoint(in);
        }

        public GeoCodePoint[] newArray(int size) {
            return new GeoCodePoint[size];
        }
    };
}
