/*
 * One choice of a server list: an integer id with its display text. It is built in two steps
 * during parsing, because the start tag gives the id and SearchProperties sets the text at the end
 * tag. Two ids have a fixed meaning on the device, -1 for any and -2 for the not-necessary row. In
 * a Parcel it is written as the id, then the text.
 */
package ru.dorvania.irealtor.tablet.entity.advancedsearch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;

/**
 * One value offered by the server for a roll, slider or range roll property: a values/value
 * element with the attribute id; its text, the value, is set at the end tag.
 */
public class RollSearchServerValue implements Parcelable {

	private int id;
	private String value;

	public RollSearchServerValue(Attributes attrs) {
		// Integer.parseInt throws NumberFormatException when the id attribute is missing or is not
		// an integer.
		id = Integer.parseInt(attrs.getValue("id"));
	}

	private RollSearchServerValue(int id, String value) {
		this.id = id;
		this.value = value;
	}

	protected RollSearchServerValue(Parcel in) {
		id = in.readInt();
		value = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Id -1 is the "any" value.
	 */
	public boolean isAnyValue() {
		return id == -1;
	}

	/**
	 * The "not necessary" row of a roll list; choosing it (id -2) clears the parameter.
	 */
	public static RollSearchServerValue getNoValue(Context context) {
		return new RollSearchServerValue(-2, context.getResources().getString(R.string.fragment_advanced_search_value_not_important));
	}

	/**
	 * The value text, as the list rows show it.
	 */
	@Override
	public String toString() {
		// Null until setValue has supplied the text at the end tag.
		return value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<RollSearchServerValue> CREATOR = new Parcelable.Creator<RollSearchServerValue>() {

		@Override
		public RollSearchServerValue createFromParcel(Parcel in) {
			return new RollSearchServerValue(in);
		}

		@Override
		public RollSearchServerValue[] newArray(int size) {
			return new RollSearchServerValue[size];
		}
	};
}
