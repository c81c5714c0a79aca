/*
 * Represents one price type attached to a RealtyType. Id, type and period come from start-element
 * attributes, and the display text arrives later, when the end of a priceType element is routed
 * here. Parcel write and read share the order id, type, period, text, and equality uses the id
 * alone.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

public class RealtyTypePrice extends BaseEntity {

    private int id;
    private String type;
    private String text;
    private String period;

    public RealtyTypePrice() {
        super();
    }

    /**
     * The text is not set here; it stays null until parseEndElement or setText supplies it.
     */
    public RealtyTypePrice(Attributes attrs) {
        setId(attrs.getValue("id"));
        setType(attrs.getValue("type"));
        setPeriod(attrs.getValue("period"));
    }

    protected RealtyTypePrice(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.type = in.readString();
        this.period = in.readString();
        this.text = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null keeps the current id; non-numeric text throws NumberFormatException.
     */
    protected void setId(String id) {
        if (id != null) {
            this.id = Integer.parseInt(id);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    @Override
    public String toString() {
        // Returns the parsed display text, which is null before parseEndElement or setText runs.
        return text;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RealtyTypePrice) {
            RealtyTypePrice priceType = (RealtyTypePrice) object;
            return this.id == priceType.getId();
        } else {
            return super.equals(object);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(period);
        dest.writeString(text);
    }

    public static final Parcelable.Creator<RealtyTypePrice> CREATOR = new Parcelable.Creator<RealtyTypePrice>() {
        public RealtyTypePrice createFromParcel(Parcel in) {
            return new RealtyTypePrice(in);
        }

        public RealtyTypePrice[] newArray(int size) {
            return new RealtyTypePrice[size];
        }
    };

    @Override
    public void parseStartElement(String uri, String localName, String name,
                                  Attributes attributes, String tree, String path) {

    }

    @Override
    public void parseEndElement(String uri, String localName, String name,
                                String tree, String path) {

        // Any path containing priceType qualifies, not only one exact path.
        if (path.contains("priceType")) {

            String text = tree;
            // Replaces the first "м2" with м and a superscript two and drops everything after it,
            // e.g. "100 м2 x" becomes "100 м²"; text without "м2" is kept unchanged.
            int endPosition = text.indexOf("м2");
            if (endPosition != -1) {
                text = tree.substring(0, endPosition) + 'м' + "\u00B2";
            }

            setText(text);
        }
    }
}
