package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

/**
 * Image of an announcement: /announcement/body/files/images/image with the attributes id, name
 * (size kind: "list" or "default") and url. A photo picked on the device has the id LOCAL_FILE and
 * its path as the url.
 */
public class Image extends BaseEntity {

	private String id;
	private String name;
	private String url;

	public Image(Attributes attrs) {
		id = attrs.getValue("id");
		name = attrs.getValue("name");
		url = attrs.getValue("url");
	}

	public Image(String localPath) {
		id = "LOCAL_FILE";
		url = localPath;
	}

	public Image(Parcel in) {
		super(in);
		id = in.readString();
		name = in.readString();
		url = in.readString();
	}

	public String getId() {
		return id;
	}

	/**
	 * Only the digits of the id, as the photo methods of the server take them.
	 */
	public String getIdAsNumber() {
		return id.replaceAll("\\D", "");
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

		@Override
		public Image createFromParcel(Parcel in) {
			return new Image(in);
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};
}
