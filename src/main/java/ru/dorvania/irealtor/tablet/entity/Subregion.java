/*
 * Holds one named subregion entry with an optional parent name. Entries are built from XML
 * attributes in either of two attribute schemes, from a Parcel, or as placeholders with a negative
 * fake id and a resource string. toString joins name and parent name, and list filters match
 * against that text.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;

public class Subregion extends BaseEntity
{
	/**
	 * Fake ids mark placeholder entries shown in place of server data.
	 */
	public static final int	FAKE_NO_RESULT_ID	= -100500;

	public static final int	FAKE_NO_VALUE_ID	= -100501;

	public static final int FAKE_EDIT_ID = -100502;

	private int				id;

	private String			name;

	private String			parentName;

	public static Subregion getNoValueSubregion(Context context )
	{
		return new Subregion(FAKE_NO_VALUE_ID, context.getResources().getString(R.string.fragment_advanced_publish_no_subregion_value));
	}

	/**
	 * messageText is a string resource id, resolved through the context.
	 */
	public static Subregion getFakeNoResultSubregion(final Context context, final int messageText )
	{
		return new Subregion( FAKE_NO_RESULT_ID,  context.getResources().getString(messageText));
	}

	public Subregion()
	{
		super();
	}

	public Subregion(final int id, final String name)
	{
		super();
		this.id = id;
		this.name = name;
	}

	public Subregion(final Parcel in)
	{
		super(in);
		this.id = in.readInt();
		this.name = in.readString();
		this.parentName = in.readString();
	}

	public Subregion(final Attributes attributes)
	{
		this(attributes, false);
	}

	/**
	 * Subway station elements use capitalised Id and Name and carry no parent name; other elements
	 * use lowercase id, name and parentName.
	 */
	public Subregion(final Attributes attributes, boolean isSubwayStationDTO)
	{
		if( isSubwayStationDTO ) {
			this.setId(attributes.getValue("Id"));
			this.setName(attributes.getValue("Name"));
		} else {
			this.setId(attributes.getValue("id"));
			this.setName(attributes.getValue("name"));
			this.setParentName(attributes.getValue("parentName"));
		}
	}

	public int getId()
	{
		return this.id;
	}

	public void setId(final int id)
	{
		this.id = id;
	}

	/**
	 * A null id keeps the current value; non-numeric text throws NumberFormatException.
	 */
	protected void setId(final String id)
	{
		if( id!=null ) {
			this.id = Integer.parseInt(id);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getParentName()
	{
		return this.parentName;
	}

	public void setParentName(final String parentName)
	{
		this.parentName = parentName;
	}

	/**
	 * Field order must match the Parcel constructor: id, name, parentName.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.parentName);
	}

	@Override
	public String toString() {
		String str;
		// Example: name A with parent B gives "A, B"; a null or empty parent gives just the name.
		if( (this.parentName!=null) && (this.parentName.length()>0) ) {
			final StringBuilder builder = new StringBuilder();
			builder.append(this.name).append(", ").append(this.parentName);
			str = builder.toString();
		} else {
			str = this.name;
		}
		return str;
	}

	@Override
	public void parseStartElement(final String uri, final String localName, final String qName,
			final Attributes attributes, final String value, final String path)
	{
	}

	@Override
	public void parseEndElement(final String uri, final String localName, final String qName, final String value,
			final String path)
	{
	}

	public static final Parcelable.Creator< Subregion > CREATOR	= new Parcelable.Creator<Subregion>() {
		@Override
		public Subregion createFromParcel(final Parcel in)
		{
			return new Subregion(in);
		}

		@Override
		public Subregion[] newArray(final int size)
		{
			return new Subregion[size];
		}
	};
}
