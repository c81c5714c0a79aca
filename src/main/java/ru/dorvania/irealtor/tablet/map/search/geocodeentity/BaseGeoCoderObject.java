/*
 * Base for objects built from streaming JSON. The reader constructor loops over the keys of an
 * object the caller has already opened and passes each key to the subclass's nextName, leaving the
 * closing brace to the caller.
 */
package ru.dorvania.irealtor.tablet.map.search.geocodeentity;

import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;

/// must has a static CREATOR field that generates instances of this class from a Parcel.
public abstract class BaseGeoCoderObject implements Parcelable {

    public BaseGeoCoderObject() {
    }

    public BaseGeoCoderObject(JsonReader reader) {
        startReadJson(reader);
    }

    protected abstract void nextName(JsonReader reader, String name) throws IOException;

    /**
     * An IOException is printed and ends the reading, leaving the object only partly filled.
     */
    protected void startReadJson(JsonReader reader) {
        try {
            while (reader.hasNext()) {
                nextName(reader, reader.nextName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
