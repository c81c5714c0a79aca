package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

/**
 * Base entity for auto save data which receives from the server in the app fields
 *
 */
public abstract class BaseEntity implements Parcelable {

    public BaseEntity() {}

    /**
     * Reads nothing; subclasses read their own fields right after this call.
     */
    protected BaseEntity(Parcel in) {}

    /**
     * Return the id as integer by the passed id as string
     * @param id
     * @return id as integer
     */
    protected int getIdAsInteger(String id) {
        // Integer.valueOf throws NumberFormatException on non-numeric text; only null maps to -1.
        return id != null ? Integer.valueOf(id) : -1;
    }

    /**
     * <p>Method is called when it reaches the start tag in the xml.</p>
     * <p>Method possibly implementation on a subclass if in this class declare class a field that calls this method</p>
     *
     * @param uri
     * @param localName
     * @param qName
     * @param attrs
     * @param value tag value
     * @param path path of the current tag
     *
     * @see {@link org.xml.sax.helpers.DefaultHandler}
     */
    public abstract void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path);

    /**
     * <p>Method is called when it reaches the end tag in the xml.</p>
     * <p>Method possibly implementation on a subclass if in this class declare class a field that calls this method</p>
     *
     * @param uri
     * @param localName
     * @param qName
     * @param currentElementValue tag value
     * @param currentElement path of the current tag
     *
     * @see {@link org.xml.sax.helpers.DefaultHandler}
     */
    public abstract void parseEndElement(String uri, String localName, String qName, String currentElementValue,  String currentElement);

    @Override
    public int describeContents() {
        return 0;
    }
}
