/*
 * Stands for a server answer whose content is ignored. Both parse callbacks are empty, so parsing
 * leaves the object as it was built. The parcel constructor only hands the parcel to BaseEntity,
 * and the CREATOR rebuilds instances through that constructor.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

/**
 * Answer of a server method whose result is not read (DeleteObjectPhoto).
 */
public class WebMethodResult extends BaseEntity {

	public WebMethodResult() {
	}

	public WebMethodResult(Parcel in) {
		super(in);
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<WebMethodResult> CREATOR = new Parcelable.Creator<WebMethodResult>() {

		@Override
		public WebMethodResult createFromParcel(Parcel in) {
			return new WebMethodResult(in);
		}

		@Override
		public WebMethodResult[] newArray(int size) {
			return new WebMethodResult[size];
		}
	};
}
