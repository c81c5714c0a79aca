/*
 * Holds one map region: a numeric id, a display name, a center kept as two doubles, and optional
 * north-east and south-west viewport corners. Instances come from XML attributes, from a geocoder
 * Address as a search region, from fixed values, or from a Parcel. getSpan turns the corners into
 * a map span. Ids below zero mark placeholder regions, and equality compares ids only.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.utils.Utils;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Region extends BaseEntity
{
	/**
	 * Negative placeholder ids: isRealRegion reports false for this one and for SEARCH_REGION_ID.
	 */
	public static final int		CURRENT_REGION_ID	= -1;

	public static final int		SEARCH_REGION_ID	= -2;

	public static final int		SPB_ID				= 2;

	public static final int		DEFAULT_CITY_ID		= 1;

	public static final int	SPB_REGION_ID		= 4588;

	public static final int	MOSCOW_REGION_ID	= 4593;

	private int					id;

	private String				name;

	private double				lat;

	private double				lon;

	private GeoPoint			ne;

	private GeoPoint			sw;

	public Region()
	{
		super();
	}

	/**
	 * Wraps a geocoder result under SEARCH_REGION_ID, so it never counts as real and equals every
	 * other search region.
	 */
	public Region(final Address searchAddress)
	{
		this(SEARCH_REGION_ID, searchAddress.getAddressLine(), searchAddress.getCenterAsGeoPoint(), searchAddress
				.getViewportNortheastAsGeoPoint(), searchAddress.getViewportSouthwestAsGeoPoint());
	}

	public Region(final int id, final String name, final GeoPoint center, final GeoPoint ne, final GeoPoint sw)
	{
		super();
		this.id = id;
		this.name = name;
		// Only the center's two coordinates are kept, and getCenter builds a fresh GeoPoint from
		// them on each call.
		this.lat = center.getLat();
		this.lon = center.getLon();
		this.ne = ne;
		this.sw = sw;
	}

	public Region(final Parcel in)
	{
		super(in);
		this.id = in.readInt();
		this.name = in.readString();
		this.lat = in.readDouble();
		this.lon = in.readDouble();
		// Each corner follows a 1/0 flag written by writeToParcel, and these reads must keep that
		// exact order; a 0 flag leaves the corner null.
		final int nourthEastNotNull = in.readInt();
		if (nourthEastNotNull == 1)
		{
			this.ne = new GeoPoint(in.readDouble(), in.readDouble());
		}
		final int southWestNotNull = in.readInt();
		if (southWestNotNull == 1)
		{
			this.sw = new GeoPoint(in.readDouble(), in.readDouble());
		}
	}

	/**
	 * Name falls back to displayName when name is absent, and longitude comes from lng. A missing
	 * attribute leaves its field at 0 or null.
	 */
	public Region(final Attributes attrs)
	{
		this.setId(attrs.getValue("id"));
		if (attrs.getIndex("name") != -1)
		{
			this.name = attrs.getValue("name");
		}
		else if (attrs.getIndex("displayName") != -1)
		{
			this.name = attrs.getValue("displayName");
		}
		this.setLat(attrs.getValue("lat"));
		this.setLon(attrs.getValue("lng"));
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
	 * A null id keeps the current value; non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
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

	public double getLat()
	{
		return this.lat;
	}

	public void setLat(final double lat)
	{
		this.lat = lat;
	}

	/**
	 * Null and empty strings keep the previous value; other non-numeric text throws
	 * NumberFormatException.
	 */
	protected void setLat(final String lat)
	{
		if (lat != null && lat.length() > 0)
		{
			this.lat = Double.parseDouble(lat);
		}
	}

	public double getLon()
	{
		return this.lon;
	}

	public void setLon(final double lon)
	{
		this.lon = lon;
	}

	protected void setLon(final String lon)
	{
		if (lon != null && lon.length() > 0)
		{
			this.lon = Double.parseDouble(lon);
		}
	}

	public void setCenter(final GeoPoint center)
	{
		this.lat = center.getLat();
		this.lon = center.getLon();
	}

	public GeoPoint getCenter()
	{
		return new GeoPoint(this.lat, this.lon);
	}

	public void setNorthEast(final GeoPoint ne)
	{
		this.ne = ne;
	}

	public GeoPoint getNorthEast()
	{
		return this.ne;
	}

	public void setSouthWest(final GeoPoint sw)
	{
		this.sw = sw;
	}

	public GeoPoint getSouthWest()
	{
		return this.sw;
	}

	/**
	 * With both corners set, this delegates to Utils.getViewPort with south-west first; if either
	 * corner is missing, it returns a fixed fallback span.
	 */
	public GeoPoint getSpan()
	{
		return (this.ne != null && this.sw != null)
				? Utils.getViewPort(this.sw, this.ne)
				: new GeoPoint(0.06989558789285155, 0.17990112313070483);
	}

	public boolean isRealRegion()
	{
		return this.id >= 0;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Two regions with the same id are equal whatever their names or coordinates; non-Region
	 * objects go to the superclass check.
	 */
	@Override
	public boolean equals(final Object o)
	{
		return o instanceof Region ? this.id == ((Region) o).getId() : super.equals(o);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lon);
		dest.writeInt(this.ne != null ? 1 : 0);
		if (this.ne != null)
		{
			dest.writeDouble(this.ne.getLat());
			dest.writeDouble(this.ne.getLon());
		}
		dest.writeInt(this.sw == null ? 0 : 1);
		if (this.sw != null)
		{
			dest.writeDouble(this.sw.getLat());
			dest.writeDouble(this.sw.getLon());
		}
	}

	@Override
	public void parseStartElement(final String uri, final String localName, final String qName,
			final Attributes attributes, final String s, final String path)
	{
	}

	@Override
	public void parseEndElement(final String uri, final String localName, final String qName, final String s,
			final String path)
	{
	}

	/**
	 * Builds a new instance on each call, with DEFAULT_CITY_ID and a fixed center and viewport
	 * corners.
	 */
	public static Region getDefaultRegion()
	{
		return new Region(DEFAULT_CITY_ID, "Москва", new GeoPoint(55.755700, 37.621300), new GeoPoint(56.009657,37.9456611), new GeoPoint(55.48992699999999,37.3193288));
	}

	public static final Parcelable.Creator< Region > CREATOR	= new Parcelable.Creator< Region >()
	{
		@Override
		public Region createFromParcel(final Parcel in)
		{
			return new Region(in);
		}

		@Override
		public Region[] newArray(final int size)
		{
			return new Region[size];
		}
	};
}
