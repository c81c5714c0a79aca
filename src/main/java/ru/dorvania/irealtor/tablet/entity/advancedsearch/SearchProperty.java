/*
 * Adds to the base row a unit name and the list of values the server offers. Both are filled from
 * a property element's attributes, and then by SearchProperties as the values arrive. For range
 * roll controls, RangeRollSearchServerValues reads the same list as numbers and turns it into
 * picker labels. In a Parcel it is the base fields, then the unit, then the typed value list.
 */
package ru.dorvania.irealtor.tablet.entity.advancedsearch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;

/**
 * A parameter defined by the server: a property element with the attributes id, idName,
 * displayName, type, searchControlType, editControlType, unitName (optional) and isMain
 * ("true"/"false"); its values/value elements are the values offered for roll, slider and range
 * roll controls (numbers for a range roll).
 */
public class SearchProperty extends BaseSearchProperty {

	private String unitName;
	private List<RollSearchServerValue> rollValues = new ArrayList<RollSearchServerValue>();

	public SearchProperty(Attributes attrs) {
		// The id attribute is required: parseInt throws NumberFormatException when it is missing.
		// String attributes that are missing stay null.
		id = Integer.parseInt(attrs.getValue("id"));
		idName = attrs.getValue("idName");
		displayName = attrs.getValue("displayName");
		type = attrs.getValue("type");
		searchControlType = attrs.getValue("searchControlType");
		editControlType = attrs.getValue("editControlType");
		unitName = attrs.getValue("unitName");
		// Boolean.parseBoolean returns true only for "true", in any case, so a missing isMain
		// makes the row not main.
		isMain = Boolean.parseBoolean(attrs.getValue("isMain"));
	}

	/**
	 * A fixed parameter built on the device, e.g. the house number text box.
	 */
	public SearchProperty(int id, String displayName, String type, String controlType, boolean isMain) {
		// The super call first sets all types to custom. The lines below replace them and use one
		// control type for both modes.
		super(id, null, displayName, isMain);
		this.type = type;
		this.searchControlType = controlType;
		this.editControlType = controlType;
	}

	protected SearchProperty(Parcel in) {
		// The base fields come first, in the order writeToParcel writes them.
		super(in);
		unitName = in.readString();
		in.readTypedList(rollValues, RollSearchServerValue.CREATOR);
	}

	/**
	 * @return the values offered by the server, in their order
	 */
	public List<RollSearchServerValue> getRollValues() {
		// Returns the field itself, which SearchProperties adds to during parsing.
		return rollValues;
	}

	/**
	 * @return the unit, or null
	 */
	public String getUnitName() {
		return unitName;
	}

	public boolean isRangeRollType(int mode) {
		return "rangeroll".equals(getControlType(mode));
	}

	public RangeRollSearchServerValues getRangeRollValues() {
		// The wrapper shares this list, so later changes to the values show through it.
		return new RangeRollSearchServerValues(rollValues);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(unitName);
		dest.writeTypedList(rollValues);
	}

	public static final Parcelable.Creator<SearchProperty> CREATOR = new Parcelable.Creator<SearchProperty>() {

		@Override
		public SearchProperty createFromParcel(Parcel in) {
			return new SearchProperty(in);
		}

		@Override
		public SearchProperty[] newArray(int size) {
			return new SearchProperty[size];
		}
	};

	/**
	 * The numbers of a range roll property, for its two pickers.
	 */
	public static class RangeRollSearchServerValues {

		private final List<RollSearchServerValue> values;

		public RangeRollSearchServerValues(List<RollSearchServerValue> values) {
			// Keeps the reference it is given without copying it.
			this.values = values;
		}

		/**
		 * The "any" text first, then the numbers formatted in the default locale without fraction
		 * digits, as RangeRollListener parses them back (e.g. "1,500,000").
		 */
		public String[] getValuesWithAny(Context context) {
			NumberFormat format = NumberFormat.getInstance();
			// Fraction digits are rounded away, so 1500000.6 shows as "1,500,001" in an English
			// locale.
			format.setMaximumFractionDigits(0);

			// One slot more than there are values, for the any label at index 0, so picker index
			// i+1 matches value i. An empty list gives only the any label.
			String[] result = new String[values.size() + 1];
			result[0] = context.getResources().getString(R.string.fragment_advanced_search_any);
			for (int i = 0; i < values.size(); i++) {
				// Double.parseDouble throws on a null or non-numeric text, so every value of a
				// range roll must be a number.
				result[i + 1] = format.format(Double.parseDouble(values.get(i).getValue()));
			}
			return result;
		}
	}
}
