/*
 * Wraps a whole geocoder reply: a status string and the list of Address results parsed from JSON,
 * or an exception when the request failed, plus an optional region id. The JSON constructor feeds
 * each top-level key to nextName, which builds every result through Address's reader constructor.
 * When the response is built from a ready list, the status is set to OK directly.
 */
package ru.dorvania.irealtor.tablet.map.search.geocodeentity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.tablet.entity.IrealtorException;

public class GeocodeResponse extends BaseGeoCoderObject {

    public enum Statuses {
        OK, ZERO_RESULTS
    }

    private String status;
    private List<Address> adresses;
    /**
     * Set only by the exception constructor. When it is set, isResponseOK returns false whatever
     * the status says.
     */
    private IrealtorException ex;
    // if isContainsRegionID() == false then regionID = Integer.MIN_VALUE
    private int regionID = Integer.MIN_VALUE;

    public GeocodeResponse(IrealtorException ex) {
        this.ex = ex;
    }

    public GeocodeResponse(JsonReader reader) {
        super(reader);
    }

    public GeocodeResponse(List<Address> adresses) {
        status = Statuses.OK.toString();
        this.adresses = adresses;
    }

    public String getStatus() {
        return status;
    }

    public List<Address> getAdresses() {
        return adresses;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAdresses(List<Address> adresses) {
        this.adresses = adresses;
    }

    /**
     * Compares case-insensitively with "OK", so ZERO_RESULTS or any other status counts as not OK.
     */
    public boolean isResponseOK() {
        return ex == null && status.equalsIgnoreCase(Statuses.OK.name());
    }

    public IrealtorException getException() {
        return ex;
    }

    public boolean isContainsRegionID() {
        return regionID != Integer.MIN_VALUE;
    }

    public int getRegionID() {
        return regionID;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    @Override
    protected void nextName(JsonReader reader, String name) throws IOException {
        // Each array element is opened here and closed after Address has read its keys, following
        // BaseGeoCoderObject's rule that the caller consumes the braces.
        if(name.equals("results")) {
            reader.beginArray();

            // The list is created only when the array starts with an object, so an empty results
            // array leaves adresses as it was.
            if(reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
                adresses = new ArrayList<Address>();

            }
            while (reader.hasNext()) {
                reader.beginObject();
                adresses.add(new Address(reader));
                reader.endObject();
            }

            reader.endArray();
        } else if(name.equals("status")) {
            status = reader.nextString();
        } else {
            reader.skipValue();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order status, address list, region id, and
        // GeocodeResponse(Parcel) reads them back in the same order.
        dest.writeString(status);
        dest.writeTypedList(adresses);
        dest.writeInt(regionID);
    }

    public static final Parcelable.Creator<GeocodeResponse> CREATOR = new Parcelable.Creator<GeocodeResponse>() {
        public GeocodeResponse createFromParcel(Parcel in) {
            return new GeocodeResponse(in);
        }

        public GeocodeResponse[] newArray(int size) {
            return new GeocodeResponse[size];
        }
    };

    protected GeocodeResponse(Parcel in) {
        status = in.readString();
        // Each element is rebuilt through Address.CREATOR, so every element comes back as a plain
        // Address.
        adresses = in.createTypedArrayList(Address.CREATOR);
        regionID = in.readInt();
    }
}
