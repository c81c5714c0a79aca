/*
 * Represents a distance to the subway as a time count plus a distance type string, shown as
 * localized text. The plural format string for the count is looked up through Resources whenever
 * the time is set and cached in distanceTimePrefix. Because of that cache, toString, equals and
 * toXMLElement need no Resources. Equality compares the rendered text. Static helpers supply the
 * selectable times and types, and getDefaultValue builds a value from the first entry of each.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;

public class SubwayDistanceValue extends BaseSearchValue {

	/**
	 * res is not parcelled; after unparcelling it is set again through setResources before
	 * setDistanceTime can use it.
	 */
	private Resources res;
	private int distanceTime;
	/**
	 * Holds the plural format chosen by getQuantityString for distanceTime. It is parcelled, so a
	 * restored value renders without res.
	 */
	private String distanceTimePrefix;
	private String distanceType;

	public SubwayDistanceValue(int distanceTime, String distanceType, Resources res) {
		super(-11, res.getString(R.string.fragment_classfied_publish_subway_distance));
		this.res = res;
		this.distanceTime = distanceTime;
		// res is assigned before this line because parsePlural reads it.
		distanceTimePrefix = parsePlural(distanceTime);
		this.distanceType = distanceType;
	}

	public int getDistanceTime() {
		return distanceTime;
	}
	public void setDistanceTime(int distanceTime) {
		this.distanceTime = distanceTime;
		distanceTimePrefix = parsePlural(distanceTime);
	}

	public void setResources(Resources res) {
		this.res = res;
	}

	private String parsePlural(int count) {
		return res.getQuantityString(R.plurals.minutes_plurals, count);
	}

	public String getDistanceType() {
		return distanceType;
	}
	public void setDistanceType(String distanceType) {
		this.distanceType = distanceType;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(); 
		// Example: with distanceTime 5, the plural string chosen for 5 is formatted with 5,
		// followed by a space and the distance type in lower case.
		builder.append(String.format(distanceTimePrefix, distanceTime)).append(' ').append(distanceType.toLowerCase());											
		return builder.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Two values with the same time and type render the same text and so compare equal,
		// whatever their base state.
		if (o instanceof SubwayDistanceValue) {
			return toString().equals(((SubwayDistanceValue)o).toString());
		} else {
			return super.equals(o);
		}
	}

	/* 
	<subwayDistance>distance text</subwayDistance>
	 */
	@Override
	public Element toXMLElement(Document doc) {
		// Unlike the other values, this builds a standalone element rather than extending the base
		// element. Its text is the localized rendering from toString.
		final Element subwayDistance = doc.createElement("subwayDistance");
		subwayDistance.appendChild(doc.createTextNode(toString()));
		return subwayDistance;
	}

	// ################# Parcelable methods ########################

	protected SubwayDistanceValue(Parcel in) {
		super(in);
		distanceTime = in.readInt();
		distanceTimePrefix = in.readString();
		distanceType = in.readString();
	}

	public static final Parcelable.Creator<SubwayDistanceValue> CREATOR = new Parcelable.Creator<SubwayDistanceValue>() {
		public SubwayDistanceValue createFromParcel(Parcel in) {
			return new SubwayDistanceValue(in);
		}

		public SubwayDistanceValue[] newArray(int size) {
			return new SubwayDistanceValue[size];
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(distanceTime);
		// The order must match the parcel constructor: base state, time, prefix, type. res is not
		// written.
		out.writeString(distanceTimePrefix);
		out.writeString(distanceType);
	}

	public static String[] getDistanceTimeValues() {
		// A new array is built on each call. Its entries are strings, so getDefaultValue parses
		// the first one to an int.
		String[] timeDistances = {"2", "3", "5", "6", "7", "10", "15", "20"};
		return timeDistances;
	}

	public static String[] getDistanceTypeValues(Context context) {
		Resources res = context.getResources();
		String[] distanceTypes = {res.getString(R.string.fragment_classfied_publish_subway_distance_foot),
				res.getString(R.string.fragment_classfied_publish_subway_distance_auto)};
		return distanceTypes;
	}

	public static SubwayDistanceValue getDefaultValue(Context context) {
		// Uses time 2, the first listed time, together with the first distance type.
		return new SubwayDistanceValue(Integer.parseInt(getDistanceTimeValues()[0]), getDistanceTypeValues(context)[0], context.getResources());
	}
}
