package ru.dorvania.irealtor.tablet.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;

/**
 * One property of an announcement: …/properties/group/property with the attributes idName,
 * displayName and the optional unitName; the text of its values/value elements is the value.
 */
public class Property extends BaseEntity {

	private String idName;
	private String displayName;
	private String unitName;
	private String value;

	public Property(Attributes attrs) {
		idName = attrs.getValue("idName");
		displayName = attrs.getValue("displayName");
		unitName = attrs.getValue("unitName");
	}

	public Property(Parcel in) {
		super(in);
		idName = in.readString();
		displayName = in.readString();
		unitName = in.readString();
		value = in.readString();
	}

	public String getIdName() {
		return idName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the value text as the server sent it
	 */
	public String getValue() {
		return value;
	}

	/**
	 * The value for display: "true"/"false" as yes/no, otherwise the value with its unit.
	 */
	public String getFullValue(Resources res) {
		if (value.equals("true"))
			return res.getString(R.string.yes);
		else if (value.equals("false"))
			return res.getString(R.string.no);
		return unitName != null ? value + ' ' + unitName : value;
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String data, String path) {
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String data, String path) {
		// Called for each values/value element; several values are joined, e.g. "a, b".
		value = value == null ? data : value + ", " + data;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(idName);
		dest.writeString(displayName);
		dest.writeString(unitName);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {

		@Override
		public Property createFromParcel(Parcel in) {
			return new Property(in);
		}

		@Override
		public Property[] newArray(int size) {
			return new Property[size];
		}
	};
}
