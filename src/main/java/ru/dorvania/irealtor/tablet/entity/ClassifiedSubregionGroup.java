/*
 * Models one subregion group with a numeric id, an idName and a map of string attributes. The
 * group is built from the attributes of one XML element, and its map is filled later from the
 * attributes of another element through setValue(Attributes). In the parcel the map is written as
 * its size followed by key/value pairs, with -1 standing for a null map.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Represents a subregion group element of {@link ru.dorvania.irealtor.tablet.entity.ClassifiedSubregions}
 */
public class ClassifiedSubregionGroup extends BaseEntity {

    /**
     * getIntegerValue returns this when the key is missing, empty or not an integer.
     */
    public static final int EMPTY_ID = -1;

    /** id subregion */
    private int id = -1;
    /** id-name subregion */
    private String idName;
    /**
     * Null until setValue is called; the keys are attribute qualified names.
     */
    private Map<String, String> value;

    public ClassifiedSubregionGroup() {
        super();
    }

    public ClassifiedSubregionGroup(Parcel in) {
        super(in);

        this.id = in.readInt();
        this.idName = in.readString();

        // -1 means the map was null, so it stays null, while 0 gives an empty map.
        int size = in.readInt();

        if (size >= 0) {
            this.value = new HashMap<String, String>(size);

            for (int i = 0; i < size; i++) {
                this.value.put(in.readString(), in.readString());
            }
        }
    }

    public ClassifiedSubregionGroup(Attributes attrs) {
        super();
        // When the "id" attribute is absent, id stays -1; a non-numeric id throws
        // NumberFormatException.
        setId(attrs.getValue("id"));
        setIdName(attrs.getValue("idName"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected void setId(String id) {
        if (id != null) {
            this.id = Integer.parseInt(id);
        }
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public Map<String, String> getValue() {
        return value;
    }

    /**
     * @param key
     * @return integer value by key or -1
     */
    public int getIntegerValue(String key) {
        // For example, "12" gives 12, "" gives -1, and "abc" prints the parse exception and gives
        // -1.
        if (value != null) {
            String iValue = value.get(key);

            if (iValue != null && iValue.length() > 0) {
                try {
                    return Integer.parseInt(iValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return EMPTY_ID;
    }

    /**
     * @param key
     * @return String value by key or null
     */
    public String getStringValue(String key) {
        return value != null ? value.get(key) : null;
    }

    public void setValue(Map<String, String> value) {
        this.value = value;
    }

    /**
     * Init subregion map
     *
     * @param attrs
     */
    public void setValue(Attributes attrs) {
        if (attrs != null) {
            int size = attrs.getLength();

            // Replaces any earlier map rather than merging into it.
            this.value = new HashMap<String, String>(size);

            for (int i = 0; i < size; i++) {
                value.put(attrs.getQName(i), attrs.getValue(i));
            }
        } else {
            this.value = null;
        }
    }

    @Override
    public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {

    }

    @Override
    public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {

    }

    @Override
    public String toString() {
        // The string form is the idName and can be null.
        return idName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(idName);
        // Writing -1 keeps a null map distinct from an empty one when the parcel is read back.
        dest.writeInt(value != null ? value.size() : -1);

        if (value != null) {
            for (Map.Entry<String, String> entry : value.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    public static final Parcelable.Creator<ClassifiedSubregionGroup> CREATOR = new Parcelable.Creator<ClassifiedSubregionGroup>() {

        @Override
        public ClassifiedSubregionGroup createFromParcel(Parcel in) {
            return new ClassifiedSubregionGroup(in);
        }

        @Override
        public ClassifiedSubregionGroup[] newArray(int size) {
            return new ClassifiedSubregionGroup[size];
        }
    };
}
