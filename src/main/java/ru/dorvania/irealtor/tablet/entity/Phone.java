/*
 * Holds a phone number as country code, city code and subscriber number, filled from XML, a Parcel
 * or the setters, and renders it for display or as one compact string. setCountryCode substitutes
 * DEFAULT_COUNTRY_CODE for an empty value. parseStartElement and the Parcel constructor assign the
 * field directly, so it can still be null, and both renderers then fall back to the default
 * themselves.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.MessageFormat;

import org.xml.sax.Attributes;

/**
 * Представляет информацию о телефоне.
 *
 */
public class Phone extends BaseEntity {

	/**
	 * Restores the code, number and countryCode.
	 */
	public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {

		public Phone createFromParcel(Parcel in) {
			return new Phone(in);
		}

		public Phone[] newArray(int size) {
			return new Phone[size];
		}
	};

    public static final String DEFAULT_COUNTRY_CODE = "7";

	private String code;
	private String countryCode;
	private String phone;

	public Phone() {
	}

	/**
	 * Reads the attributes "code", "countryCode" and "number"; going through setCountryCode means
	 * a missing country code becomes "7".
	 */
	public Phone(Attributes attrs) {
		setCode(attrs.getValue("code"));
		setCountryCode(attrs.getValue("countryCode"));
		setPhone(attrs.getValue("number"));
	}

	public Phone(Parcel in) {
		super(in);
		code = in.readString();
		phone = in.readString();
		countryCode = in.readString();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhone() {
		return phone;
	}

    public String getCountryCode() {
        return countryCode;
    }
	/**
	 * Null or empty input stores DEFAULT_COUNTRY_CODE, so after this call isCountryCodeEmpty
	 * returns false.
	 */
	public void setCountryCode(String countryCode) {
		if (TextUtils.isEmpty(countryCode))
			this.countryCode = DEFAULT_COUNTRY_CODE;
		else
            this.countryCode = countryCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public boolean isCountryCodeEmpty() {
		return countryCode == null || countryCode.length() == 0;
	}
	
	public boolean isCityCodeEmpty() {
		return code == null || code.length() == 0;
	}
	
	public boolean isPhoneNumberEmpty() {
		return phone == null || phone.length() == 0;
	}
	
	public boolean isAllFieldNotEmpty() {
        return !isCountryCodeEmpty() && !isCityCodeEmpty() && !isPhoneNumberEmpty();
	}
	
	/**
	 * Returns null unless both code and phone are set. Example: country "7", code "495", number
	 * "1234567" formats to "7 (495) 1234567", then gains a leading plus to become "+7 (495)
	 * 1234567". A country code that already starts with "+" gets none added. The country code is
	 * part of the MessageFormat pattern, so braces or quotes in it are read as pattern syntax.
	 */
	public String getBeautifulPhone() {
		String phoneNumber = null;
		if (code != null && phone != null) {
			// форматируем данные
			String countryCodeValue = (countryCode != null  ? countryCode : DEFAULT_COUNTRY_CODE);
			MessageFormat format = new MessageFormat(countryCodeValue + " ({0}) {1}");
			String[] data = new String[] {code, phone};
			
			phoneNumber = format.format(data);
			// добавляем + в случае его отсутствия
			if (phoneNumber.charAt(0) != '+')
				phoneNumber = "+" + phoneNumber;
		}
		return phoneNumber;
	}
	
	/**
	 * Преобразует данные в строку следующим образом КОДСТРАНЫНОМЕРГОРОДА_НОМЕРТЕЛЕФОНА.
	 * @return строку с данными об абоненте
	 */
	@Override
	public String toString() {
		// The same example gives "74951234567"; a missing code or number is simply skipped.
		StringBuilder builder = new StringBuilder();
		builder.append(countryCode != null ? countryCode : DEFAULT_COUNTRY_CODE);
		if (code != null)
			builder.append(code);
		if (phone != null)
			builder.append(phone);
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order code, phone, countryCode must match the reads in the Parcel constructor.
		dest.writeString(code);
		dest.writeString(phone);
		dest.writeString(countryCode);
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName,
			String qName, Attributes attributes, String buffer, String fullPath) {
		// Only code and countryCode come from the start tag; the number is the element text, which
		// parseEndElement takes.
		if (qName.equalsIgnoreCase("phone")) {
			code = attributes.getValue("code");
            countryCode = attributes.getValue("countryCode");
		}
	}

	@Override
	public void parseEndElement(String namespace, String localName,
			String qName, String buffer, String fullPath) {
		if (qName.equalsIgnoreCase("phone"))
			phone = buffer;
	}

}
