/*
 * Reads one boolean from the text of a "boolean" element and parcels it as a one-element boolean
 * array.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

/**
 * Response with true or false
 *
 */
public class BooleanEntity extends BaseEntity {

    /** Parsed boolean response value */
    private boolean response;

    public BooleanEntity() {}

    public BooleanEntity(Parcel in) {
        super(in);
        // Reads the one-element array written by writeToParcel; nothing else is stored.
        this.response = in.createBooleanArray()[0];
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {}

    @Override
    public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {
        // The tag name is matched without regard to case. parseBoolean gives true only for "true"
        // in any case, so any other text, including null, sets false.
        if (qName.equalsIgnoreCase("boolean")) {
            response = Boolean.parseBoolean(currentElementValue);
        }
    }

    public boolean isGoodResponse() {
        return response;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapped in an array so the layout matches the Parcel constructor.
        boolean[] booleanData = {response};
        dest.writeBooleanArray(booleanData);
    }

    public static final Parcelable.Creator<BooleanEntity> CREATOR = new Parcelable.Creator<BooleanEntity>() {

        @Override
        public BooleanEntity createFromParcel(Parcel in) {
            return new BooleanEntity(in);
        }

        @Override
        public BooleanEntity[] newArray(int size) {
            return new BooleanEntity[size];
        }
    };
}
