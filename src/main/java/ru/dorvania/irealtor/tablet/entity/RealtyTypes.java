/*
 * Groups RealtyType entries by deal type id in a SparseArray, where SALE (1) and RENT (2) are the
 * ids the accessors read. Parsing opens a list for each realtyDealType element and appends nested
 * realtyType entries to the last list, and each priceType goes to the last type in that list.
 * getPublishTypesOnly derives a new instance holding only editable types. The Parcel form writes
 * only the sale and rent lists.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RealtyTypes extends BaseEntity {

	private SparseArray<List<RealtyType>> realtyTypes;

	private final int SALE = 1;
	private final int RENT = 2;

	public RealtyTypes() { }

	public RealtyTypes(Parcel in) {
		super(in);
		// Both lists are always created, so after unparcelling both keys 1 and 2 are present even
		// when a list is empty.
		List<RealtyType> realtySale = new ArrayList<RealtyType>();
		in.readTypedList(realtySale, RealtyType.CREATOR);
		List<RealtyType> realtyRent = new ArrayList<RealtyType>();
		in.readTypedList(realtyRent, RealtyType.CREATOR);
		if (realtySale != null) {
			if (realtyTypes == null) {
				realtyTypes = new SparseArray<List<RealtyType>>();
			}
			realtyTypes.put(SALE, realtySale);
		}
		if (realtyRent != null) {
			if (realtyTypes == null) {
				realtyTypes = new SparseArray<List<RealtyType>>();
			}
			realtyTypes.put(RENT, realtyRent);
		}
	}

	protected RealtyTypes(List<RealtyType> realtySale,
			List<RealtyType> realtyRent) {
		realtyTypes = new SparseArray<List<RealtyType>>(2);
		realtyTypes.put(SALE, realtySale);
		realtyTypes.put(RENT, realtyRent);
	}

	/**
	 * @return the sale realty types
	 */
	public List<RealtyType> getSaleRealtyTypes() {
		return realtyTypes.get(SALE);
	}

	/**
	 * @return the rent realty types
	 */
	public List<RealtyType> getRentRealtyTypes() {
		return realtyTypes.get(RENT);
	}

	/**
	 * Returns null when either the sale or rent list is absent; otherwise copies only types whose
	 * isEdit is true, in their original order, into a new instance that shares the same RealtyType
	 * objects.
	 */
	public RealtyTypes getPublishTypesOnly() {

		List<RealtyType> saleTypes = getSaleRealtyTypes();
		List<RealtyType> rentTypes = getRentRealtyTypes();

		if (saleTypes != null && rentTypes != null) {
			List<RealtyType> newSale = new ArrayList<RealtyType>();
			List<RealtyType> newRent = new ArrayList<RealtyType>();

			for (RealtyType realtyType : saleTypes) {
				if (realtyType.isEdit()) {
					newSale.add(realtyType);
				}
			}
			for (RealtyType realtyType : rentTypes) {
				if (realtyType.isEdit()) {
					newRent.add(realtyType);
				}
			}

			return new RealtyTypes(newSale, newRent);
		} else {
			return null;
		}

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only keys SALE and RENT are written, so lists parsed under any other deal type id are
		// not carried through the Parcel.
		dest.writeTypedList(getSaleRealtyTypes());
		dest.writeTypedList(getRentRealtyTypes());
	}

	@Override
	public void parseStartElement(String uri, String localName,
			String name, Attributes attributes, String tree, String path) {

		if (path.equals("/response/realtyDealTypes/realtyDealType")) {
			if (realtyTypes == null) {
				realtyTypes = new SparseArray<List<RealtyType>>();
			}
			// A repeated id replaces its earlier list, and a missing or non-numeric id throws from
			// Integer.parseInt.
			realtyTypes.put(
					Integer.parseInt((attributes.getValue("id"))),
					new ArrayList<RealtyType>());
		} else if (path
				.equals("/response/realtyDealTypes/realtyDealType/realtyType")) {

			// SparseArray keeps its keys sorted, so valueAt(size() - 1) is the list with the
			// highest id; that is the list just opened only while deal types arrive in ascending
			// id order. Top-level types are flagged as titles and nested ones are not.
			realtyTypes.valueAt(realtyTypes.size() - 1).add(new RealtyType(attributes, true));

		} else if (path
				.equals("/response/realtyDealTypes/realtyDealType/realtyType/realtyType")) {
			realtyTypes.valueAt(realtyTypes.size() - 1).add(new RealtyType(attributes));
		} else if (path
				.equals("/response/realtyDealTypes/realtyDealType/realtyType/realtyType/priceType")) {

			RealtyTypePrice realtyTypePrice = new RealtyTypePrice(attributes);

			List<RealtyType> realtyTypesList = realtyTypes.valueAt(realtyTypes.size() - 1);
			RealtyType lastRealtyType = realtyTypesList.get(realtyTypesList.size() - 1);
			lastRealtyType.addPriceType(realtyTypePrice);

		}

	}

	@Override
	public void parseEndElement(String uri, String localName,
			String name, String tree, String path) {

		if (path
				.equals("/response/realtyDealTypes/realtyDealType/realtyType/realtyType/priceType")) {

			// Mirrors the start handler: the price just opened is the last one on the last type,
			// and that price formats its own text.
			List<RealtyType> realtyTypesList = realtyTypes
					.valueAt(realtyTypes.size() - 1);
			RealtyType lastRealtyType = realtyTypesList
					.get(realtyTypesList.size() - 1);
			RealtyTypePrice realtyTypePrice = lastRealtyType
					.getPriceTypes().get(
							lastRealtyType.getPriceTypes().size() - 1);

			realtyTypePrice
					.parseEndElement(uri, localName, name, tree, path);

		}

	}

	public static final Parcelable.Creator<RealtyTypes> CREATOR = new Parcelable.Creator<RealtyTypes>() {
		public RealtyTypes createFromParcel(Parcel in) {
			return new RealtyTypes(in);
		}

		public RealtyTypes[] newArray(int size) {
			return new RealtyTypes[size];
		}
	};

}
