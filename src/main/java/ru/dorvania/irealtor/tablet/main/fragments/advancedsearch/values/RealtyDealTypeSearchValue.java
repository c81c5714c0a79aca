/*
 * Search value that holds a realty deal type. It uses a fixed property id, and its display name
 * comes from a resource. As text it shows the deal type's own name. It travels through the parcel
 * as a nested Parcelable and inherits the base XML element.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;

/**
 * This class represent realty deal type search value
 *
 */
public class RealtyDealTypeSearchValue extends BaseSearchValue {
	
	private RealtyDealType dealType;
	
	public static final Parcelable.Creator<RealtyDealTypeSearchValue> CREATOR = new Parcelable.Creator<RealtyDealTypeSearchValue>() {
		
		@Override
		public RealtyDealTypeSearchValue createFromParcel(final Parcel pc) {
			return new RealtyDealTypeSearchValue(pc);
		}
		
		@Override
		public RealtyDealTypeSearchValue[] newArray(final int size) {
			return new RealtyDealTypeSearchValue[size];
		}
	};

	public RealtyDealTypeSearchValue(final RealtyDealType dealType, final Resources resources) {
		// Uses the fixed property id -3.
		super(-3, resources.getString(R.string.fragment_advanced_search_dealtype));
		
		this.dealType = dealType;
	}
	
	protected RealtyDealTypeSearchValue(final Parcel pc) {
		super(pc);
		
		// Reads the nested object after the base fields, matching writeToParcel.
		this.dealType = pc.readParcelable(RealtyDealType.class.getClassLoader());
	}

	public RealtyDealType getDealType() {
		return this.dealType;
	}

	public void setDealType(final RealtyDealType dealType) {
		this.dealType = dealType;
	}
	
	@Override
	public String toString() {
		// Ignores both flags and requires a non-null deal type.
		return this.dealType.getName();
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.dealType, flags);
	}

}
