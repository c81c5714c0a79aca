/*
 * Holds the regions parsed from the region-list XML and the time of the last parse that produced
 * any, and reports when the list is a day old and needs refetching. The whole object is stored in
 * default SharedPreferences as Gson JSON and also travels in a Parcel.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Regions extends BaseEntity
{
	public static final	int			NEVER_UPDATED		= -1;

	public static final String PREFS_REGIONS_KEY = "SAVED_IREALTOR_REGIONS";

	private List<Region>			regions;

	/**
	 * Stays NEVER_UPDATED until a parse ends with at least one region.
	 */
	private long					lastUpdateTime		= NEVER_UPDATED;

	public Regions()
	{
	}

	/**
	 * Reads the time before the list, matching writeToParcel's order; the list is always non-null
	 * afterwards.
	 */
	public Regions(final Parcel in)
	{
		super(in);
		this.lastUpdateTime = in.readLong();
		this.regions = new ArrayList< Region >();
		in.readTypedList(this.regions, Region.CREATOR);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeLong(this.lastUpdateTime);
		dest.writeTypedList(this.regions);
	}

	public long getLastUpdateTime()
	{
		return this.lastUpdateTime;
	}

	/**
	 * Example: a last update 25 hours ago gives 90,000,000 ms elapsed, which is not below
	 * DAY_IN_MILLIS (86,400,000), so this returns true; after 23 hours it returns false.
	 */
	public boolean isNeedToUpdateRegions()
	{
		return (this.lastUpdateTime==NEVER_UPDATED) || (System.currentTimeMillis()-this.lastUpdateTime>=DateUtils.DAY_IN_MILLIS);
	}

	public List< Region > getRegions()
	{
		return this.regions;
	}

	public void setRegions(List< Region > regions)
	{
		this.regions = regions;
	}

	public int getTotalItems()
	{
		return this.regions != null ? this.regions.size() : 0;
	}

	public Region findRegionByID(final int regionID)
	{
		if (this.regions != null)
		{
			for (final Region region : this.regions)
			{
				if (region.getId() == regionID)
				{
					return region;
				}
			}
		}
		return null;
	}

	/**
	 * Serializes this object's fields with Gson and writes them synchronously through commit under
	 * PREFS_REGIONS_KEY, replacing any earlier copy.
	 */
	public void save(final Context context)
	{
		final Gson gson = new Gson();
		final String jsonRegions = gson.toJson(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString(PREFS_REGIONS_KEY, jsonRegions).commit();
	}

	public static Regions load(final Context context)
	{
		final Gson gson = new Gson();
		final String jsonRegions = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_REGIONS_KEY, null);
		// Returns null when nothing was ever saved under the key.
		return jsonRegions!=null?gson.fromJson(jsonRegions, Regions.class):null;
	}

	@Override
	public void parseStartElement(final String uri, final String localName, final String qName,
			final Attributes attributes, final String s, final String path)
	{
		// Each region element appends one Region built from its attributes; the list is created on
		// the first one.
		if (path.equals("/response/regions/region"))
		{
			if (this.regions == null)
			{
				this.regions = new ArrayList< Region >();
			}
			this.regions.add(new Region(attributes));
		}

	}

	@Override
	public void parseEndElement(final String uri, final String localName, final String qName, final String s,
			final String path)
	{
		// An empty response leaves lastUpdateTime untouched, so isNeedToUpdateRegions keeps asking
		// for a refresh.
		if (path.equals("/response"))
		{
			if( this.regions != null )
			{
				this.lastUpdateTime = System.currentTimeMillis();
			}
		}
	}

	public static final Parcelable.Creator< Regions > CREATOR	= new Parcelable.Creator< Regions >()
													{
														@Override
														public Regions createFromParcel(final Parcel in)
														{
															return new Regions(in);
														}

														@Override
														public Regions[] newArray(final int size)
														{
															return new Regions[size];
														}
													};
}
