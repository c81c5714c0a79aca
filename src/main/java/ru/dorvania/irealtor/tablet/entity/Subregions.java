/*
 * Parses three XML response shapes into an ordered list of subregion groups, each paired with its
 * entries. A region response yields several flagged groups, while autocomplete and subway-station
 * responses are gathered into one AUTOCOMPLETE group at index 0. Callers then choose groups for
 * search or publish forms by their flags. They look groups up by idName or by the numeric id
 * assigned during parsing, and filter a group's entries by text. The nested SubregionData and
 * SubregionGroup classes carry entries and group metadata, and the whole structure round-trips
 * through a Parcel.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

public class Subregions extends BaseEntity
{
	/**
	 * Group idName values that lookups such as getSubregionsForGroup compare against.
	 */
	public static final String			TOWN_ID				= "towns";

	public static final String			STREET_ID			= "streets";

	public static final String			SUBWAY_ID			= "subwayStations";

	public static final String			HOUSE_ID			= "house";

	public static final String			ROADS_ID			= "roads";

	public static final String AUTOCOMPLETE_SUBREGIONS_GROUP = "AUTOCOMPLETE";

	/**
	 * Stays null until parsing adds a group; getSearchTitles, getGroupDataByID and
	 * getSubregionsForGroup return null in that case.
	 */
	private List<SubregionData>			subregionsData;

	public Subregions()
	{
	}

	public Subregions(final Parcel in)
	{
		super(in);
		// The list is always non-null here, even for an instance that never parsed anything.
		this.subregionsData = new ArrayList< Subregions.SubregionData >();
		in.readTypedList(this.subregionsData, SubregionData.CREATOR);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		dest.writeTypedList(this.subregionsData);
	}

	/**
	 * Returns null rather than an empty list when no group is flagged or none was parsed.
	 */
	public List< SubregionGroup > getSearchTitles()
	{
		List< SubregionGroup > groups = null;
		if (this.subregionsData == null)
		{
			return groups;
		}
		SubregionGroup group;
		// Groups keep their parse order; only those with useInSearch true are collected.
		for (final SubregionData data : this.subregionsData)
		{
			group = data.getGroup();
			if (group.isUseInSearch())
			{
				if (groups == null)
				{
					groups = new ArrayList< Subregions.SubregionGroup >();
				}
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * Collects groups whose useInAdd is true or required, ignoring case, in parse order; returns
	 * null when none qualifies.
	 */
	public List< SubregionGroup > getPublishTitles()
	{
		List< SubregionGroup > groups = null;
		SubregionGroup group;
		for (final SubregionData data : this.subregionsData)
		{
			group = data.getGroup();
			if (group.isUseInAdd())
			{
				if (groups == null)
				{
					groups = new ArrayList< Subregions.SubregionGroup >();
				}
				groups.add(group);
			}
		}
		return groups;
	}

	/**
	 * Matches on the string idName, not the numeric id, and returns the first match; a null or
	 * empty list gives null.
	 */
	public SubregionData getGroupDataByID(final String groupID)
	{
		if (this.subregionsData != null && !this.subregionsData.isEmpty())
		{
			SubregionGroup group;
			for (final SubregionData data : this.subregionsData)
			{
				group = data.getGroup();
				if (group.getIdName().equals(groupID))
				{
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the entry list of the first group with this idName. The list is created only when an
	 * entry is added, so a parsed group with no entries yields null, just like a missing group.
	 */
	public List< Subregion > getSubregionsForGroup(final String groupIdName)
	{
		if (this.subregionsData != null)
		{
			SubregionGroup group;
			for (final SubregionData data : this.subregionsData)
			{
				group = data.getGroup();
				if (group.getIdName().equals(groupIdName))
				{
					return data.getSubregions();
				}
			}
		}
		return null;
	}

	/**
	 * Returns null both when the group has no entries and when nothing matches. Only the entry
	 * text is lowercased, using the default locale, so searchText is compared as given. For
	 * example, "Park, North" becomes "park, north", which matches "par" but not "Par".
	 */
	public List< Subregion > findSubregions(final CharSequence searchText, final String groupIdName)
	{
		final List< Subregion > allData = this.getSubregionsForGroup(groupIdName);
		if (allData == null && this.getGroupDataByID(groupIdName) != null)
		{
			return null;
		}
		List< Subregion > searchResult = null;

		for (final Subregion subregion : allData)
		{
			if (subregion.toString().toLowerCase(Locale.getDefault()).contains(searchText))
			{
				if (searchResult == null)
				{
					searchResult = new ArrayList< Subregion >();
				}
				searchResult.add(subregion);
			}
		}

		return searchResult;
	}

	/**
	 * Looks up by idName like getGroupDataByID but returns only the group.
	 */
	public SubregionGroup getSubregionGroup(final String subregionIdName)
	{
		for (final SubregionData data : this.subregionsData)
		{
			if (data.getGroup().getIdName().equals(subregionIdName))
			{
				return data.getGroup();
			}
		}
		return null;
	}

	/**
	 * Ids come from parsing: Integer.MIN_VALUE plus the group's index, or -10 for the subway
	 * group. For example, the third group gets -2147483646.
	 */
	public SubregionGroup getSubregionGroupByID(int id)
	{
		SubregionGroup group;
		for (final SubregionData data : this.subregionsData)
		{
			group = data.getGroup();
			if( group.getId() == id ) {
				return group;
			}
		}
		return null;
	}

	public SubregionData getSubregionDataByID(int id)
	{
		SubregionGroup group;
		for (final SubregionData data : this.subregionsData)
		{
			group = data.getGroup();
			if( group.getId() == id ) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Relies on getSubregionsForGroup, so a freshly parsed subway group with no stations counts as
	 * no subway.
	 */
	public boolean isHasSubway()
	{
		return this.getSubregionsForGroup(Subregions.SUBWAY_ID) != null;
	}

	@Override
	public void parseStartElement(final String uri, final String localName, final String qName,
			final Attributes attributes, final String s, final String path)
	{
		if( path.startsWith("/response") ) {
			// subregion groups of the region response
			if (path.equals("/response/region/subregions"))
			{
				if (this.subregionsData == null)
				{
					this.subregionsData = new ArrayList< Subregions.SubregionData >();
				}
				// Taken before the add, so the first group gets Integer.MIN_VALUE, the second
				// MIN_VALUE + 1, and so on; SubregionGroup overrides it with -10 for the subway
				// group.
				final int id = Integer.MIN_VALUE+this.subregionsData.size();
				final SubregionGroup group = new SubregionGroup(id, attributes);
				final SubregionData subregions = new SubregionData(group);

				this.subregionsData.add(subregions);
			}
			else if (path.equals("/response/region/subregions/subregion"))
			{
				// Entries go to the most recently added group, so each subregion element must come
				// after its subregions element.
				final SubregionData lastSubregionData = this.subregionsData.get(this.subregionsData.size() - 1);
				final Subregion subregion = new Subregion(attributes);
				lastSubregionData.addSubregion(subregion);
			}
		} else if( path.startsWith("/subregions")) {
			// autocomplete subregions, collected into a single group
			if( path.equals("/subregions/subregion")) {
				// The single AUTOCOMPLETE group is made on the first entry, so a response with no
				// entries leaves subregionsData null; all later entries go to index 0.
				if ( this.subregionsData == null) {
					this.subregionsData = new ArrayList< Subregions.SubregionData > (1);
					this.subregionsData.add( new SubregionData(new SubregionGroup(AUTOCOMPLETE_SUBREGIONS_GROUP, AUTOCOMPLETE_SUBREGIONS_GROUP)));
				}

				final SubregionData subregions = this.subregionsData.get(0);
				final Subregion subregion = new Subregion(attributes);
				subregions.addSubregion(subregion);
			}
		}  else if( path.startsWith("/ArrayOfSubwayStationDTO1")) {
			// subway stations, collected into a single group
			if( path.equals("/ArrayOfSubwayStationDTO1/SubwayStationDTO")) {
				if ( this.subregionsData == null) {
					this.subregionsData = new ArrayList< Subregions.SubregionData > (1);
					this.subregionsData.add( new SubregionData(new SubregionGroup(AUTOCOMPLETE_SUBREGIONS_GROUP, AUTOCOMPLETE_SUBREGIONS_GROUP)));
				}

				final SubregionData subregions = this.subregionsData.get(0);
				// true selects the subway attribute scheme, with capitalised Id and Name.
				final Subregion subregion = new Subregion(attributes, true);
				subregions.addSubregion(subregion);
			}
		}
	}

	@Override
	public void parseEndElement(final String uri, final String localName, final String qName, final String s,
			final String path)
	{
	}

	/**
	 * Pairs one group with its entries; addSubregion creates the entry list lazily, and it stays
	 * null until then.
	 */
	public static class SubregionData implements Parcelable
	{
		private SubregionGroup	group;

		private List< Subregion >	subregions;

		public SubregionData(final SubregionGroup group)
		{
			this.group = group;
		}

		/**
		 * Reads the group, then the entries, in the order writeToParcel writes them. The entry
		 * list is always non-null afterwards, so a group that had none comes back with an empty
		 * list rather than null.
		 */
		protected SubregionData(final Parcel in)
		{
			this.group = in.readParcelable(SubregionGroup.class.getClassLoader() );
			this.subregions = new ArrayList< Subregion >();
			in.readTypedList(this.subregions, Subregion.CREATOR);
		}

		public SubregionGroup getGroup()
		{
			return this.group;
		}

		public void setGroup(final SubregionGroup group)
		{
			this.group = group;
		}

		public List< Subregion > getSubregions()
		{
			return this.subregions;
		}

		public void setSubregions(final List< Subregion > subregions)
		{
			this.subregions = subregions;
		}

		public void addSubregion(final Subregion subregion)
		{
			if (this.subregions == null)
			{
				this.subregions = new ArrayList< Subregion >();
			}

			this.subregions.add(subregion);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeParcelable(this.group, flags);
			dest.writeTypedList(this.subregions);
		}

		public static final Creator< SubregionData > CREATOR	= new Creator< SubregionData >()
																{
																	@Override
																	public SubregionData createFromParcel(
																			final Parcel in)
																	{
																		return new SubregionData(
																				in);
																	}

																	@Override
																	public SubregionData[] newArray(
																			final int size)
																	{
																		return new SubregionData[size];
																	}
																};
	}

	/**
	 * Metadata for one subregion group: display name, idName key, numeric id, and flags for
	 * search, autocomplete and publish use.
	 */
	public static class SubregionGroup extends BaseEntity
	{
		private String name;

		private String idName;

		/**
		 * Stays Integer.MIN_VALUE unless parsing or setId assigns another value.
		 */
		private int id = Integer.MIN_VALUE;

		private boolean useInSearch, useAutocomplete;

		/**
		 * Raw attribute text, compared against TRUE and REQUIRED by isUseInAdd and
		 * isPropertyMainInAdd.
		 */
		private String useInAdd;

		public static final String TRUE = "true", FALSE = "false", REQUIRED = "required";

		public SubregionGroup()
		{
		}

		public SubregionGroup(final String name, final String idName)
		{
			this.name = name;
			this.idName = idName;
		}

		public SubregionGroup(final int id, final Attributes attributes)
		{
			// Attributes are parsed first because the id choice below needs idName.
			this.parseAttributes(attributes);
			// the subway group always gets the same fixed id
			if (!this.idName.equals(SUBWAY_ID))
			{
				this.setId(id);
			}
			else
			{
				this.setId(-10);
			}
		}

		/**
		 * Read order must match writeToParcel: name, idName, a two-entry boolean array
		 * (useInSearch, then useAutocomplete), useInAdd, id.
		 */
		public SubregionGroup(final Parcel in)
		{
			super(in);
			this.name = in.readString();
			this.idName = in.readString();
			final boolean[] booleans = in.createBooleanArray();
			this.useInSearch = booleans[0];
			this.useAutocomplete = booleans[1];
			this.useInAdd = in.readString();
			this.id = in.readInt();
		}

		private void parseAttributes(final Attributes attributes )
		{
			this.setName(attributes.getValue("name"));
			this.setIdName(attributes.getValue("idName"));
			// Boolean.parseBoolean yields true only for "true" in any letter case; a missing
			// attribute gives false.
			this.setUseInSearch(Boolean.parseBoolean(attributes.getValue("useInSearch")));
			this.setUseInAdd(attributes.getValue("useInAdd"));
			this.setUseAutocomplete(Boolean.parseBoolean(attributes.getValue("useAutocomplete")));

		}

		public int getId()
		{
			return this.id;
		}

		public void setId(final int id)
		{
			this.id = id;
		}

		public String getName()
		{
			return this.name;
		}

		public void setName(final String name)
		{
			this.name = name;
		}

		public String getIdName()
		{
			return this.idName;
		}

		public void setIdName(final String idName)
		{
			this.idName = idName;
		}

		public boolean isUseInSearch()
		{
			return this.useInSearch;
		}

		public void setUseInSearch(boolean useInSearch)
		{
			this.useInSearch = useInSearch;
		}

		public boolean isUseInAdd()
		{
			// Case-insensitive, so "True" and "REQUIRED" both count.
			return this.useInAdd.equalsIgnoreCase(TRUE) || this.useInAdd.equalsIgnoreCase(REQUIRED);
		}

		public boolean isPropertyMainInAdd(  ) {
			// Case-sensitive, unlike isUseInAdd: "Required" passes isUseInAdd but fails this
			// check.
			return this.useInAdd.equals(REQUIRED);
		}

		public void setUseInAdd(final String useInAdd)
		{
			this.useInAdd = useInAdd;
		}

		public boolean isUseAutocomplete()
		{
			return this.useAutocomplete;

		}

		public void setUseAutocomplete(boolean useAutocomplete)
		{
			this.useAutocomplete = useAutocomplete;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeString(this.name);
			dest.writeString(this.idName);
			final boolean[] booleans = new boolean[] { this.useInSearch, this.useAutocomplete };
			dest.writeBooleanArray(booleans);
			dest.writeString(this.useInAdd);
			dest.writeInt(this.id);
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

		public static final Creator< SubregionGroup > CREATOR	= new Creator< SubregionGroup >()
																{
																	@Override
																	public SubregionGroup createFromParcel(
																			final Parcel in)
																	{
																		return new SubregionGroup(
																				in);
																	}

																	@Override
																	public SubregionGroup[] newArray(
																			final int size)
																	{
																		return new SubregionGroup[size];
																	}
																};
	}

	public static final Creator< Subregions >	CREATOR	= new Creator< Subregions >()
														{
															@Override
															public Subregions createFromParcel(final Parcel in)
															{
																return new Subregions(
																		in);
															}

															@Override
															public Subregions[] newArray(
																	final int size)
															{
																return new Subregions[size];
															}
														};
}
