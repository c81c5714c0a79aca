/*
 * Holds a page of Advice items parsed from a list response, together with page count and total
 * item count, and restores the items from a Parcel.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Advices extends EntityList<Advice> {

    public static final Parcelable.Creator<Advices> CREATOR = new Parcelable.Creator<Advices>() {
        public Advices createFromParcel(Parcel in) {
            return new Advices(in);
        }

        public Advices[] newArray(int size) {
            return new Advices[size];
        }
    };

    public Advices() {
    }

    public Advices(Parcel in) {
        super(in);
    }

    @Override
    protected void restoreItems(Parcel in) {
        // Replaces any items with a fresh list read in the order Advice.CREATOR expects.
        items = new ArrayList<Advice>();
        in.readTypedList(items, Advice.CREATOR);
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attributes, String body, String path) {
        // Each advice element starts a new Advice from its attributes; everything nested below it
        // goes to the item from getLastAddedItem, so items must be appended in document order.
        if (path.equals("/response/advices/advice")) {
            if (items == null) {
                items = new ArrayList<Advice>();
            }

            items.add(new Advice(attributes));
        } else if (path.contains("/response/advices/advice/")) {
            getLastAddedItem().parseStartElement(uri, localName, qName, attributes, body, path);
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String body, String path) {
        if (path.contains("/response/advices/advice/")) {
            getLastAddedItem().parseEndElement(uri, localName, qName, body, path);
        } else if (path.contains("/response/pageCount")) {
            setPageCount(body);
        } else if (path.contains("/response/totalItems")) {
            setTotalItems(body);
        }
    }
}
