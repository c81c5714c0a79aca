/*
 * Parses a list response into Subscription items. Each /response/filter element starts a new item,
 * and every element below it is forwarded to the item added last. Totals and page count are read
 * from their own elements. addSubscription lets code insert items at the front or the back.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class Subscriptions extends EntityList<Subscription> {

    @Override
    protected void restoreItems(Parcel in) {

    }

    @Override
    public void parseStartElement(String uri, String localName, String qName,
                                  Attributes attributes, String value, String xPath) {
        // An exact match on the filter path creates the item. Its id and name come from the
        // attributes.
        if (xPath.equals("/response/filter")) {
            if (items == null) {
                items = new ArrayList<Subscription>();
            }
            items.add(new Subscription(attributes));
        } else if(xPath.contains("/response/filter/")) {
            Subscription subscription = getLastAddedItem();
            if(subscription != null) {
                subscription.parseStartElement(uri, localName, qName, attributes, value, xPath);
            }
        }
    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String value,
                                String xPath) {
        // Filter children are checked first. totalItems and pageCount lie outside the filter path,
        // so they reach the later branches.
        if (xPath.contains("/response/filter/")) {
            Subscription subscription = getLastAddedItem();
            if(subscription != null) {
                subscription.parseEndElement(uri, localName, qName, value, xPath);
            }
        } else if (xPath.equals("/response/totalItems")) {
            setTotalItems(value);
        } else if (xPath.equals("/response/pageCount")) {
            setPageCount(value);
        }
    }

    /**
     * Creates the list on first use. With addAsFirst set, the item goes to index 0 and the others
     * shift down one place.
     */
    public void addSubscription(Subscription subscription, boolean addAsFirst) {
        if(items == null) {
            items = new ArrayList<Subscription>();
        }
        if(addAsFirst) {
            items.add(0, subscription);
        } else {
            items.add(subscription);
        }
    }

    public Subscriptions(Parcel in) {
        super(in);
    }

    public Subscriptions() {
        super();
    }
    
    public static final Parcelable.Creator<Subscriptions> CREATOR = new Parcelable.Creator<Subscriptions>() {
        public Subscriptions createFromParcel(Parcel in) {
            return new Subscriptions(in);
        }

        public Subscriptions[] newArray(int size) {
            return new Subscriptions[size];
        }
    };
}
