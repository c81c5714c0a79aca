/*
 * Page of magazine items parsed from the response XML. Each opening magazineItem element appends a
 * new MagazineItem, and elements inside it are passed to the most recently added item. Page count
 * and total item count come from their own response elements.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MagazineItems extends EntityList<MagazineItem> {

	public static final String TYPE_ALL = "";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_ARTICLES = "article";
	public static final String TYPE_INTERVIEWS = "interview";
	public static final String TYPE_BLOGS = "blogs";

	public MagazineItems() {
		super();
	}

	public MagazineItems(Parcel in) {
		super(in);
	}

	@Override
	protected void restoreItems(Parcel in) {
		// Rebuilds the list written by the writeTypedList call in EntityList.writeToParcel, using
		// the item CREATOR.
		items = new ArrayList<MagazineItem>();
		in.readTypedList(items, MagazineItem.CREATOR);
	}

	@Override
	public List<MagazineItem> getItems() {
		return items;
	}

	@Override
	public void setItems(List<MagazineItem> items) {
		this.items = items;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<MagazineItems> CREATOR = new Parcelable.Creator<MagazineItems>() {

		@Override
		public MagazineItems createFromParcel(Parcel source) {
			return new MagazineItems(source);
		}

		@Override
		public MagazineItems[] newArray(int size) {
			return new MagazineItems[size];
		}
	};

	@Override
	public void parseStartElement(String uri, String localName, String qName,
			Attributes attributes, String value, String path) {

		// The contains test includes a trailing slash, so only elements nested inside an item are
		// delegated, not the item element itself; a nested element that arrives before any item is
		// ignored.
		if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem")) {
			if (items == null) {
				items = new ArrayList<>();
			}
			items.add(new MagazineItem(attributes));
		} else if (path
				.contains("/response/magazineItems/magazineItem/")) {
			MagazineItem item = getLastAddedItem();
			if (item != null) {
				item.parseStartElement(uri, localName, qName, attributes,
						value, path);
			}
		}
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String value, String path) {

		// Closing magazineItem elements have no trailing segment and are not delegated. pageCount
		// and totalItems are matched by substring, and a null value leaves the count unchanged.
		if (path
				.contains("/response/magazineItems/magazineItem/")) {
			getLastAddedItem().parseEndElement(uri, localName, qName,
					value, path);
		} else if (path.contains("/response/pageCount")) {
			setPageCount(value);
		} else if (path.contains("/response/totalItems")) {
			setTotalItems(value);
		}
	}
}
