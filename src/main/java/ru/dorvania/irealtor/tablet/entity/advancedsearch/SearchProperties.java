/*
 * Collects the parameter rows of a server answer during a SAX parse and keeps them in one ordered
 * list that the screens can extend. A property start tag appends a SearchProperty. Each value
 * start tag appends a RollSearchServerValue to the newest property, and its end tag fills in the
 * text, so values always attach to the last property parsed. The lookups scan the list from the
 * start and return the first match.
 */
package ru.dorvania.irealtor.tablet.entity.advancedsearch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.tablet.entity.BaseEntity;

/**
 * The parameters of the advanced search or of publishing (GetDynamicParams11):
 * /response/properties/property elements (see SearchProperty) with their
 * values/value elements. The screens add their fixed rows to the same list.
 */
public class SearchProperties extends BaseEntity {

	/**
	 * Holds server rows (SearchProperty) and device rows (BaseSearchProperty) in the order they
	 * were added.
	 */
	private List<BaseSearchProperty> params = new ArrayList<BaseSearchProperty>();

	public SearchProperties() {
	}

	/**
	 * Each element keeps its class (BaseSearchProperty or SearchProperty).
	 */
	public SearchProperties(Parcel in) {
		super(in);
		in.readList(params, BaseSearchProperty.class.getClassLoader());
	}

	public int getCount() {
		return params.size();
	}

	/**
	 * @return the parameter at the index, or null for an index out of the list
	 */
	public BaseSearchProperty getParamAt(int index) {
		// Example: with 3 rows, index 3 or -1 gives null instead of an exception.
		return index >= 0 && index < params.size() ? params.get(index) : null;
	}

	/**
	 * @return the first parameter with the id, or null
	 */
	public BaseSearchProperty getParamByID(int id) {
		for (BaseSearchProperty param : params) {
			if (param.getId() == id)
				return param;
		}
		return null;
	}

	/**
	 * @return the first parameter with the idName, or null; rows without idName never match
	 */
	public BaseSearchProperty getParamByIdName(String idName) {
		for (BaseSearchProperty param : params) {
			if (param.getIdName() != null && param.getIdName().equals(idName))
				return param;
		}
		return null;
	}

	/**
	 * @return the list itself, so rows can be added to it
	 */
	public List<BaseSearchProperty> getParams() {
		return params;
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
		if (path.equals("/response/properties/property")) {
			params.add(new SearchProperty(attrs));
		} else if (path.equals("/response/properties/property/values/value")) {
			// A value element is expected inside a property element: getLastProperty needs a
			// non-empty list whose last row is a SearchProperty.
			getLastProperty().getRollValues().add(new RollSearchServerValue(attrs));
		}
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String value, String path) {
		// The text of a value arrives at its end tag and completes the value added at its start.
		if (path.equals("/response/properties/property/values/value")) {
			List<RollSearchServerValue> values = getLastProperty().getRollValues();
			values.get(values.size() - 1).setValue(value);
		}
	}

	private SearchProperty getLastProperty() {
		// The cast holds during parsing, because only SearchProperty rows are added then. If a
		// screen has appended a BaseSearchProperty last, the cast throws ClassCastException.
		return (SearchProperty) params.get(params.size() - 1);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(params);
	}

	public static final Parcelable.Creator<SearchProperties> CREATOR = new Parcelable.Creator<SearchProperties>() {

		@Override
		public SearchProperties createFromParcel(Parcel in) {
			return new SearchProperties(in);
		}

		@Override
		public SearchProperties[] newArray(int size) {
			return new SearchProperties[size];
		}
	};
}
