package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Представляет информацию о человеке.
 *
 */
public class Person extends BaseUser {

	/**
	 * Whatever writes a Person puts its class name ahead of the fields. This creator consumes that
	 * string before reading the fields.
	 */
	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

		public Person createFromParcel(android.os.Parcel in) {
			// пропускаем имя класса, записанное перед данными
			in.readString();
			return new Person(in);
		}

		public Person[] newArray(int size) {
			return new Person[size];
		}
	};

	private String agency;
	private List<String> phones;

	public Person() {
	}

	/**
	 * The base fields come first, then phones, then agency. This matches the order in
	 * writeToParcel.
	 */
	public Person(Parcel in) {
		super(in);
		// The list is created before reading because readStringList fills an existing list.
		phones = new ArrayList<String>();
		in.readStringList(phones);
		agency = in.readString();
	}

	public List<String> getPhones() {
		return phones;
	}

	public void setPhones(List<String> phones) {
		this.phones = phones;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	/**
	 * Номер телефона представлен в строке следующим образом: +7-000-0000000.
	 * Данный метод парсит номер телефона на части (номер страны, телефона и код) и возвращает
	 * их в виде сущности Phone.
     * @param index индекс в массиве телефонов
	 * @param defaultValue значение по умолчанию
	 * @return структуру телефона
	 */
	public Phone parsePhoneString(int index, Phone defaultValue) {
		// Splits a string such as "+7-000-0000000" into country code "+7", code "000" and number
		// "0000000". Any tokens after the second are joined without separators, so
		// "+7-495-123-45-67" gives the number "1234567".
		final Phone phone;
		// Only an index past the end of the list, or a null list, returns defaultValue. A negative
		// index throws IndexOutOfBoundsException.
		if (phones != null && index < phones.size()) {
			phone = new Phone();
			String tmp = phones.get(index);
			StringTokenizer tokenizer = new StringTokenizer(tmp, "-");
			// With fewer than three parts, an empty Phone is returned rather than defaultValue.
			if (tokenizer.countTokens() >= 3) {
				// Код страны
				tmp = tokenizer.nextToken();
				// A first token without "+" is dropped. The country code then stays null, and
				// toString and getBeautifulPhone substitute DEFAULT_COUNTRY_CODE.
				if (tmp.startsWith("+"))
					phone.setCountryCode(tmp);
				// Код
				tmp = tokenizer.nextToken();
				if (tmp != null && tmp.length() > 0)
					phone.setCode(tmp);
				// Сам номер
				StringBuilder builder	= new StringBuilder();
				while (tokenizer.hasMoreTokens()) {
					tmp = tokenizer.nextToken();
					builder.append(tmp);
				}
				if (builder.length() > 0)
					phone.setPhone(builder.toString());
			}
		} else
			phone = defaultValue;
		return phone;
	}

	/**
	 * Этот метод работает аналогично вызову parsePhoneString(int ind, null).
	 * @param index индекс в массиве телефонов
	 * @return структуру телефона
	 */
	public Phone parsePhoneString(int index) {
		return parsePhoneString(index, null);
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringList(phones);
		dest.writeString(agency);
	}

	@Override
	public int getType() {
		// Type code of this user kind, returned from getType.
		return 3;
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName,
			String qName, Attributes attributes, String buffer, String fullPath) {
	}

	@Override
	public void parseEndElement(String namespace, String localName,
			String qName, String buffer, String fullPath) {
		// Elements are matched by qName only. Each phone element appends to the list, so repeated
		// phones are kept in document order.
		if (qName.equals("first"))
			name = buffer;
		else if (qName.equals("phone")) {
			if (phones == null)
				phones = new ArrayList<>();
			phones.add(buffer);
		} else if (qName.equals("agency"))
			agency = buffer;
	}
}
