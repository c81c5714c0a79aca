/*
 * Placeholder entry that stands for the current location. Only its address line is set, taken from
 * a string resource, and isFakeAddress returns true. Parceling reuses Address's field order
 * through super(in).
 */
package ru.dorvania.irealtor.tablet.map.search.geocodeentity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;

public class FakeAddress extends Address {

    public FakeAddress(Resources r) {
        setAddressLine(r.getString(R.string.map_search_currentLocation));
    }

    public boolean isFakeAddress() {
        return true;
    }

    /**
     * Its own creator makes unparceling produce a FakeAddress, so isFakeAddress stays true after
     * the round trip.
     */
    public static final Parcelable.Creator<FakeAddress> CREATOR = new Parcelable.Creator<FakeAddress>() {
        public FakeAddress createFromParcel(Parcel in) {
            return new FakeAddress(in);
        }

        public FakeAddress[] newArray(int size) {
            return new FakeAddress[size];
        }
    };

    public FakeAddress(Parcel in) {
        super(in);
    }
}
