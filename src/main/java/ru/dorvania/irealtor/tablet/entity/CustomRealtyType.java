/*
 * A RealtyType that carries a second id used for rent and reports isHasSecondID as true. It counts
 * as equal to another type when the base equality holds or when that type's id equals the rent id.
 * The parcel holds the base fields followed by rentID.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Объект типа недвижимости, поля объект можно присвоить более одного идентификатора
 *
 */
public class CustomRealtyType extends RealtyType {

    private int rentID;

    public CustomRealtyType(int realtyID, int rentRealtyID, String value, String name, String nameMany, boolean isTitle) {
        super(realtyID, value, name, nameMany, isTitle);
        this.rentID = rentRealtyID;
    }

    public CustomRealtyType(Parcel in) {
        super(in);
        this.rentID = in.readInt();
    }

    public int getRentID() {
        return rentID;
    }

    public void setRentID(int rentID) {
        this.rentID = rentID;
    }

    @Override
    public boolean isHasSecondID() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // For example, with rentID 7 it equals any RealtyType whose getId() returns 7, even when
        // super.equals is false.
        return super.equals(o) || rentID == ((RealtyType) o).getId();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the superclass fields; the Parcel constructor reads it in the same
        // position.
        dest.writeInt(rentID);
    }

    public static final Parcelable.Creator<CustomRealtyType> CREATOR = new Parcelable.Creator<CustomRealtyType>() {

        @Override
        public CustomRealtyType createFromParcel(Parcel in) {
            return new CustomRealtyType(in);
        }

        @Override
        public CustomRealtyType[] newArray(int size) {
            return new CustomRealtyType[size];
        }
    };
}
