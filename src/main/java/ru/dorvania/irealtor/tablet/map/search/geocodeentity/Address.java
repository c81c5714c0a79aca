/*
 * Holds one geocoder result: a formatted address line plus bounds, viewport and center points. It
 * is filled in one of three ways. From a streaming JSON reader, the inherited startReadJson loop
 * hands each key to nextName. From a row of the search-history table, columns are read by the
 * names SearchDataBase publishes. From a Parcel, fields must be read in the exact order
 * writeToParcel writes them. The viewport and center can be turned into map GeoPoints.
 */
package ru.dorvania.irealtor.tablet.map.search.geocodeentity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;

import ru.dorvania.irealtor.tablet.map.search.db.SearchDataBase;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Address extends BaseGeoCoderObject {

    private String addressLine;
    private GeoCodePoint boundsNortheast;
    private GeoCodePoint boundsSouthwest;
    private GeoCodePoint viewportNortheast;
    private GeoCodePoint viewportSouthwest;
    private GeoCodePoint center;

    public Address() {
    }

    public Address(JsonReader reader) {
        super(reader);
    }

    /**
     * Expects a cursor positioned on a row that has every name and coordinate column. All five
     * points are always created, so bounds that were never saved come back as 0,0 instead of null.
     */
    public Address(Cursor c) {
        addressLine = c.getString(c.getColumnIndex(SearchDataBase.name));
        boundsNortheast = new GeoCodePoint(
                c.getDouble(c.getColumnIndex(SearchDataBase.NEboundLat)),
                c.getDouble(c.getColumnIndex(SearchDataBase.NEboundLng)));
        boundsSouthwest = new GeoCodePoint(
                c.getDouble(c.getColumnIndex(SearchDataBase.SWboundLat)),
                c.getDouble(c.getColumnIndex(SearchDataBase.SWboundLng)));
        center = new GeoCodePoint(
                c.getDouble(c.getColumnIndex(SearchDataBase.centerLat)),
                c.getDouble(c.getColumnIndex(SearchDataBase.centerLng)));
        viewportNortheast = new GeoCodePoint(
                c.getDouble(c.getColumnIndex(SearchDataBase.NEviewPortLat)),
                c.getDouble(c.getColumnIndex(SearchDataBase.NEviewPortLng)));
        viewportSouthwest = new GeoCodePoint(
                c.getDouble(c.getColumnIndex(SearchDataBase.SWviewPortLat)),
                c.getDouble(c.getColumnIndex(SearchDataBase.SWviewPortLng)));
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getAddressLine() {
        return addressLine;
    }

    /**
     * Hands the viewport corners to Utils.getViewPort, southwest first and then northeast.
     */
    public GeoPoint getViewPort() {
        return Utils.getViewPort(getViewportSouthwestAsGeoPoint(), getViewportNortheastAsGeoPoint());
    }

    public GeoCodePoint getCenter() {
        return center;
    }

    /**
     * Each call builds a new GeoPoint from the stored lat and lng, so changing the result does not
     * touch this Address.
     */
    public GeoPoint getCenterAsGeoPoint() {
        return new GeoPoint(center.getLat(), center.getLng());
    }

    public GeoCodePoint getBoundsNortheast() {
        return boundsNortheast;
    }

    public void setBoundsNortheast(GeoCodePoint boundsNortheast) {
        this.boundsNortheast = boundsNortheast;
    }

    public GeoCodePoint getBoundsSouthwest() {
        return boundsSouthwest;
    }

    public void setBoundsSouthwest(GeoCodePoint boundsSouthwest) {
        this.boundsSouthwest = boundsSouthwest;
    }

    public GeoCodePoint getViewportNortheast() {
        return viewportNortheast;
    }

    public GeoPoint getViewportNortheastAsGeoPoint() {
        return new GeoPoint(viewportNortheast.getLat(), viewportNortheast.getLng());
    }

    public void setViewportNortheast(GeoCodePoint viewportNortheast) {
        this.viewportNortheast = viewportNortheast;
    }

    public GeoCodePoint getViewportSouthwest() {
        return viewportSouthwest;
    }

    public GeoPoint getViewportSouthwestAsGeoPoint() {
        return new GeoPoint(viewportSouthwest.getLat(), viewportSouthwest.getLng());
    }

    public void setViewportSouthwest(GeoCodePoint viewportSouthwest) {
        this.viewportSouthwest = viewportSouthwest;
    }

    public void setCenter(GeoCodePoint center) {
        this.center = center;
    }

    /**
     * Lets callers tell real geocoder results apart from the current-location placeholder
     * subclass, which returns true.
     */
    public boolean isFakeAddress() {
        return false;
    }

    @Override
    public String toString() {
        // The address line is the text shown wherever this object is converted to a string.
        return addressLine;
    }

    @Override
    protected void nextName(JsonReader reader, String name) throws IOException {
        if(name.equals("formatted_address")) {
            addressLine = reader.nextString();
        } else if (name.equals("geometry")) {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();
                if (name.equals("bounds")) {
                    // New points are created first so that readTwoJSONpoint can fill the pair in
                    // place.
                    boundsNortheast = new GeoCodePoint();
                    boundsSouthwest = new GeoCodePoint();
                    readTwoJSONpoint(reader, boundsNortheast, "northeast", boundsSouthwest, "southwest");
                } else if (name.equals("location")) {
                    // The point constructor reads only the keys inside the object, so the braces
                    // around location are consumed here.
                    reader.beginObject();
                    center = new GeoCodePoint(reader);
                    reader.endObject();
                } else if (name.equals("viewport")) {
                    viewportNortheast = new GeoCodePoint();
                    viewportSouthwest = new GeoCodePoint();
                    readTwoJSONpoint(reader, viewportNortheast, "northeast", viewportSouthwest, "southwest");
                }
                else {
                    // Unknown geometry keys are skipped whole, including nested objects, so the
                    // loop's next nextName lands on a key.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } else {
            reader.skipValue();
        }
    }

    /**
     * Reads an object holding two named child objects into the given points in place, in either
     * key order, and skips any other keys. For {"southwest":{...},"northeast":{...}} with
     * "northeast" as the first name, the first point still gets northeast's keys and the second
     * gets southwest's.
     */
    private void readTwoJSONpoint(JsonReader reader, GeoCodePoint firtsPoint, String firstPointName,
                                  GeoCodePoint secondPoint, String secondPointName) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(firstPointName)) {
                reader.beginObject();
                firtsPoint.startReadJson(reader);
                reader.endObject();
            } else if (name.equals(secondPointName)) {
                reader.beginObject();
                secondPoint.startReadJson(reader);
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order line, bounds northeast, bounds southwest, center,
        // viewport northeast, viewport southwest. Address(Parcel) reads them in the same order,
        // and changing one without the other shifts every later field.
        dest.writeString(addressLine);
        dest.writeParcelable(boundsNortheast, flags);
        dest.writeParcelable(boundsSouthwest, flags);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(viewportNortheast, flags);
        dest.writeParcelable(viewportSouthwest, flags);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Protected so that subclasses can reuse the same field reading from their own creators.
     */
    protected Address(Parcel in) {
        addressLine = in.readString();
        boundsNortheast = in.readParcelable(GeoCodePoint.class.getClassLoader());
        boundsSouthwest = in.readParcelable(GeoCodePoint.class.getClassLoader());
        center = in.readParcelable(GeoCodePoint.class.getClassLoader());
        viewportNortheast = in.readParcelable(GeoCodePoint.class.getClassLoader());
        viewportSouthwest = in.readParcelable(GeoCodePoint.class.getClassLoader());
    }
}
