/*
 * Holds a phone number as a country code string plus integer area code and number. The values are
 * filled from XML attributes or a Parcel. getFullNumber, which toString also uses, formats them as
 * "+country (code) number".
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.MessageFormat;

import org.xml.sax.Attributes;

public class UserPhone extends BaseEntity {

    private String countryCode;

    private int code;

    private int number;

    public UserPhone() {
    }

    public UserPhone(Attributes attributes) {
        this.countryCode = attributes.getValue("countryCode");
        this.code = getIntFromAttribute(attributes, "code");
        this.number = getIntFromAttribute(attributes, "number");
    }

    public UserPhone(Parcel in) {
        super(in);
        countryCode = in.readString();
        code = in.readInt();
        number = in.readInt();
    }

    /**
     * Missing attributes give 0. A present but non-numeric value throws NumberFormatException.
     */
    private int getIntFromAttribute(Attributes attribute, String value) {
        int ret = 0;
        String code = attribute.getValue(value);
        if(code != null) {
            ret = Integer.parseInt(code);
        }
        return ret;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return getFullNumber();
    }

    /**
     * For countryCode "7", code 495 and number 1234567, this gives "+7 (495) 1234567".
     */
    public String getFullNumber() {
        MessageFormat format = new MessageFormat("+{0} ({1}) {2}");
        String[] args = new String[3];
        args[0] = countryCode;
        // The ints are passed as strings so MessageFormat prints the digits as they are. Numeric
        // arguments would get locale grouping, such as "1,234,567".
        args[1] = String.valueOf(code);
        args[2] = String.valueOf(number);
        return format.format(args);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor: country code, then code, then number.
        dest.writeString(countryCode);
        dest.writeInt(code);
        dest.writeInt(number);
    }

    /**
     * Both parse callbacks do nothing. All values come from the Attributes constructor.
     */
    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attributes, String value, String xPath) {

    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String value, String xPath) {

    }

    public static final Parcelable.Creator<UserPhone> CREATOR = new Parcelable.Creator<UserPhone>() {
        public UserPhone createFromParcel(Parcel in) {
            return new UserPhone(in);
        }

        public UserPhone[] newArray(int size) {
            return new UserPhone[size];
        }
    };
}
