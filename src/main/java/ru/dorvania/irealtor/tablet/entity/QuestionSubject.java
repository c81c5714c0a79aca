/*
 * Pairs a numeric id with a display name for a question subject, taken from the "id" and "name"
 * attributes or restored from a Parcel; toString returns the name. The parse callbacks are empty,
 * so the attribute constructor is the only XML path.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

public class QuestionSubject extends BaseEntity {

    private int id;
    private String name;

    public QuestionSubject() {}
    public QuestionSubject(Parcel in) {
        super(in);

        id = in.readInt();
        name = in.readString();
    }
    /**
     * A missing or non-numeric "id" makes Integer.parseInt throw NumberFormatException.
     */
    public QuestionSubject(Attributes attrs) {
        setId(Integer.parseInt(attrs.getValue("id")));
        setName(attrs.getValue("name"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then name, the order the Parcel constructor reads them back.
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public void parseStartElement(String namespaceURI, String localName, String qName, Attributes attributes, String buffer, String fullPath) {

    }

    @Override
    public void parseEndElement(String namespace, String localName, String qName, String buffer, String fullPath) {

    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Recreates instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<QuestionSubject> CREATOR = new Parcelable.Creator<QuestionSubject>() {

        public QuestionSubject createFromParcel(Parcel in) {
            return new QuestionSubject(in);
        }
        public QuestionSubject[] newArray(int size) {
            return new QuestionSubject[size];
        }
    };
}
