package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Group of announcement properties: …/body/properties/group with the attributes idName ("main" is
 * the main group) and name.
 */
public class PropertyGroup extends BaseEntity {

	private String idName;
	private String name;
	private List<Property> properties;

	public PropertyGroup(Attributes attrs) {
		idName = attrs.getValue("idName");
		name = attrs.getValue("name");
	}

	public PropertyGroup(Parcel in) {
		super(in);
		idName = in.readString();
		name = in.readString();
		// A 1 flag marks a non-null list, so null stays null.
		if (in.readInt() == 1) {
			properties = new ArrayList<Property>();
			in.readTypedList(properties, Property.CREATOR);
		}
	}

	public String getIdName() {
		return idName;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the properties, null while none was added
	 */
	public List<Property> getProperties() {
		return properties;
	}

	public void addProperty(Property property) {
		if (properties == null)
			properties = new ArrayList<Property>();
		properties.add(property);
	}

	/**
	 * The last added property, which the following values/value elements belong to.
	 */
	public Property getLastProperty() {
		return properties.get(properties.size() - 1);
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idName);
		dest.writeString(name);
		dest.writeInt(properties != null ? 1 : 0);
		if (properties != null)
			dest.writeTypedList(properties);
	}

	public static final Parcelable.Creator<PropertyGroup> CREATOR = new Parcelable.Creator<PropertyGroup>() {

		@Override
		public PropertyGroup createFromParcel(Parcel in) {
			return new PropertyGroup(in);
		}

		@Override
		public PropertyGroup[] newArray(int size) {
			return new PropertyGroup[size];
		}
	};
}
