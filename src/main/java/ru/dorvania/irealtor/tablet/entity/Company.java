package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Company (agency) page, read from GetCompanyByID: /response/company with the attributes id and
 * rating; its name, address, description and site texts; companyObjects with the sale and rent
 * counts; phones/phone and images/image (the logo) as for a realtor.
 */
public class Company extends BaseUser implements EntityWithContacts {

	private int rating;
	private String fullAddress;
	private String description;
	private String siteURL;
	private int sale;
	private int rent;
	private List<Phone> phones;

	public Company() {
		super();
	}

	public Company(int id) {
		super(id);
	}

	/**
	 * A null id gives -1.
	 */
	public Company(String id) {
		super();
		setId(getIdAsInteger(id));
	}

	/**
	 * The class name was already read by CREATOR; the order follows writeToParcel.
	 */
	public Company(Parcel in) {
		super(in);
		rating = in.readInt();
		fullAddress = in.readString();
		description = in.readString();
		siteURL = in.readString();
		sale = in.readInt();
		rent = in.readInt();
		if (in.readInt() == 1) {
			phones = new ArrayList<Phone>();
			in.readTypedList(phones, Phone.CREATOR);
		}
	}

	public int getRating() {
		return rating;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	/**
	 * @return description as HTML
	 */
	public String getDescription() {
		return description;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public int getSale() {
		return sale;
	}

	public int getRent() {
		return rent;
	}

	@Override
	public List<Phone> getPhones() {
		return phones;
	}

	@Override
	public void setPhones(List<Phone> phones) {
		this.phones = phones;
	}

	@Override
	public int getType() {
		return COMPANY;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(rating);
		dest.writeString(fullAddress);
		dest.writeString(description);
		dest.writeString(siteURL);
		dest.writeInt(sale);
		dest.writeInt(rent);
		dest.writeInt(phones != null ? 1 : 0);
		if (phones != null)
			dest.writeTypedList(phones);
	}

	public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {

		@Override
		public Company createFromParcel(Parcel in) {
			// skip the class name that BaseUser writes first
			in.readString();
			return new Company(in);
		}

		@Override
		public Company[] newArray(int size) {
			return new Company[size];
		}
	};

	@Override
	public void parseStartElement(String uri, String localName, String qName, Attributes attributes, String value, String path) {
		if (path.equals("/response/company")) {
			setId(Integer.parseInt(attributes.getValue("id")));
			if (attributes.getValue("rating") != null)
				rating = Integer.parseInt(attributes.getValue("rating"));
		} else if (path.equals("/response/company/companyObjects")) {
			Realtor.UserObjects objects = new Realtor.UserObjects(attributes);
			sale = objects.getSale();
			rent = objects.getRent();
		} else if (path.equals("/response/company/phones/phone")) {
			if (phones == null)
				phones = new ArrayList<Phone>();
			phones.add(new Phone(attributes));
		} else if (path.equals("/response/company/images/image")) {
			avatarURL = attributes.getValue("url");
		}
	}

	@Override
	public void parseEndElement(String uri, String localName, String qName, String value, String path) {
		if (path.equals("/response/company/name"))
			name = value;
		else if (path.equals("/response/company/address"))
			fullAddress = value;
		else if (path.equals("/response/company/description"))
			description = value;
		else if (path.equals("/response/company/site"))
			siteURL = value;
		else if (path.equals("/response/company/phones/phone"))
			phones.get(phones.size() - 1).parseEndElement(uri, localName, qName, value, path);
	}
}
