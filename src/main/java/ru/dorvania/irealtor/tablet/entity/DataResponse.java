package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.xml.sax.Attributes;

/**
 * Result of a server action: /response/result/code ("Success", "NotPublished", "Error") and
 * /response/result/data (the server text or the id of the new object).
 */
public class DataResponse extends BaseEntity {

	private String code;
	private String data;

	public DataResponse() {
	}

	public DataResponse(Parcel in) {
		super(in);
		code = in.readString();
		data = in.readString();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Only "Success" is good; "NotPublished" is not.
	 */
	public boolean isGoodResponse() {
		return "Success".equals(code);
	}

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attrs, String value, String path) {
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String currentElementValue, String currentElement) {
		// LoginHandler passes the text untrimmed, so it is trimmed here.
		if (currentElement.equals("/response/result/code"))
			code = currentElementValue.trim();
		else if (currentElement.equals("/response/result/data"))
			data = currentElementValue.trim();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<DataResponse> CREATOR = new Parcelable.Creator<DataResponse>() {

		@Override
		public DataResponse createFromParcel(Parcel in) {
			return new DataResponse(in);
		}

		@Override
		public DataResponse[] newArray(int size) {
			return new DataResponse[size];
		}
	};
}
