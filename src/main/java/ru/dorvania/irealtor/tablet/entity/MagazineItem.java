/*
 * Holds one magazine entry, filled from XML in either of two shapes: a list response, where items
 * sit under magazineItems, or a single-item response that adds the body text. A list item is
 * created from its opening element's attributes, then parse callbacks set title, header, date,
 * author and image. setFullDate later copies title, header and full text from a separately parsed
 * single item. getStyledHtml wraps the full text in an HTML head template from the app assets.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;

public class MagazineItem extends BaseEntity {

	private String id;
	private String type;
	private int commentsCount;
	private String title;
	private String headerText;
	private String fulltext;
	private long date;
	private Realtor author;
	private String imageURL;

	public MagazineItem() {
	}

	public MagazineItem(Attributes
			attr) {
		id = attr.getValue("id");
		type = attr.getValue("type");
		// A missing commentsCount attribute counts as 0; a present but non-numeric one makes
		// Integer.valueOf throw NumberFormatException.
		String commentsCountString = attr.getValue("commentsCount");
		commentsCount = commentsCountString != null ? Integer
				.valueOf(commentsCountString) : 0;
	
	}

	/**
	 * Reads fields in the order writeToParcel writes them. The full text is not in the parcel, so
	 * a restored item has a null full text until it is set again.
	 */
	public MagazineItem(Parcel in) {
		super(in);
		id = in.readString();
		type = in.readString();
		commentsCount = in.readInt();
		title = in.readString();
		headerText = in.readString();
		date = in.readLong();
		author = in.readParcelable(Realtor.class.getClassLoader());
		imageURL = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeInt(commentsCount);
		dest.writeString(title);
		dest.writeString(headerText);
		dest.writeLong(date);
		dest.writeParcelable(author, flags);
		dest.writeString(imageURL);
	}

	public static final Parcelable.Creator<MagazineItem> CREATOR = new Parcelable.Creator<MagazineItem>() {

		@Override
		public MagazineItem createFromParcel(Parcel source) {
			return new MagazineItem(source);
		}

		@Override
		public MagazineItem[] newArray(int size) {
			return new MagazineItem[size];
		}
	};

	public void setFullDate(MagazineItem fullDataItem, Context context) {
		title = fullDataItem.getTitle();
		headerText = fullDataItem.getHeaderText();
		fulltext = fullDataItem.getFullText();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the headerText
	 */
	public String getHeaderText() {
		return headerText;
	}

	/**
	 * @param headerText
	 *            the headerText to set
	 */
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(String date) {
		try {
			// Expects day, two-digit month and four-digit year separated by dots, giving epoch
			// milliseconds at local midnight; text that fails to parse is logged and the previous
			// date is kept.
			this.date = new SimpleDateFormat("d.MM.yyyy").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the author
	 */
	public Realtor getAuthor() {
		return author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(Realtor author) {
		this.author = author;
	}

	/**
	 * @return the image
	 */
	public String getImageURL() {
		return imageURL;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImageURL(String image) {
		this.imageURL = image;
	}

	/**
	 * Reads the whole asset html/magazine_head as a format string and fills it with fontSizeSp,
	 * then the full text, in that order; if the asset cannot be read, the plain full text is
	 * returned instead.
	 */
	public String getStyledHtml(Context context, int fontSizeSp) {
		String headHtml = null;
		InputStream is = null;
		try {
			is = context.getAssets().open("html/magazine_head");
			// Sizes the buffer from available() and fills it with one read call; the bytes are
			// then decoded with the platform default charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			headHtml = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return headHtml != null ? String.format(headHtml, fontSizeSp,
				getFullText()) : getFullText();
	}

	/**
	 * @return the fullText
	 */
	public String getFullText() {
		return fulltext;
	}

	/**
	 * @param text
	 *            the fullText to set
	 */
	public void setFullText(String text) {
		this.fulltext = text;
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName,
			Attributes attributes, String value, String path) {

		// The author element's realtorID attribute must be an integer, or parseInt throws; the
		// author's name arrives later in parseEndElement. Each image element overwrites imageURL,
		// so the last one wins.
		if (path.equalsIgnoreCase("/response/magazineItems/magazineItem/author")) {
			Realtor author = new Realtor(
					Integer.parseInt(attributes.getValue("realtorID")));
			setAuthor(author);
		} else if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/images/image")) {
			setImageURL(attributes.getValue("url"));
		}
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName,
			String value, String path) {
		// Title and header text are accepted from both response shapes; date and author only from
		// the list shape, and body only from the single-item shape.
		if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/title")
				|| path.equalsIgnoreCase("/response/magazineItem/title")) {
			setTitle(value);
		} else if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/headerText")
				|| path.equalsIgnoreCase("/response/magazineItem/headerText")) {
			setHeaderText(value);
		} else if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/date")) {
			setDate(value);
		} else if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/images/author")) {
			// Both author branches set the name on the Realtor created at the author start
			// element.
			getAuthor().setName(value);

		} else if (path
				.equalsIgnoreCase("/response/magazineItems/magazineItem/author")) {
			author.setName(value);
		} else if (path.equalsIgnoreCase("/response/magazineItem/body")) {
			setFullText(value);
		}

	}

}
