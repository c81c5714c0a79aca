/*
 * Search value that holds a realty type. It takes the property id and the display-name resource
 * from the caller. As text it shows the type's singular or plural name, picked by showNameMany,
 * with one fixed word removed. Both the type and the flag are written to the parcel after the base
 * fields. XML export is inherited unchanged from the base class.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.tablet.entity.RealtyType;

/**
 * This class represent realty type search value
 *
 */
public class RealtyTypeSearchValue extends BaseSearchValue {

	/**
	 * Realty type
	 */
	private RealtyType realtyType;
	
	/**
	 * Flag, which signalizes that "RealtyType.getNameMany" method
	 * should be used to get realty type name.
	 */
	private boolean showNameMany;
	
	public static final Parcelable.Creator<RealtyTypeSearchValue> CREATOR = new Parcelable.Creator<RealtyTypeSearchValue>() {
		
		@Override
		public RealtyTypeSearchValue createFromParcel(final Parcel pc) {
			return new RealtyTypeSearchValue(pc);
		}
		
		@Override
		public RealtyTypeSearchValue[] newArray(final int size) {
			return new RealtyTypeSearchValue[size];
		}
	};

	public RealtyTypeSearchValue(final int realtyTypePropID, final int realtyTypeRes, final RealtyType realtyType,
			final Resources resources, final boolean showNameMany) {
		// The display name is loaded from the resource id the caller passes in.
		super(realtyTypePropID, resources.getString(realtyTypeRes));
		
		this.realtyType = realtyType;
		this.showNameMany = showNameMany;
	}
	
	public RealtyTypeSearchValue(final Parcel pc) {
		super(pc);
		
		this.realtyType = pc.readParcelable(RealtyType.class.getClassLoader());
		// Only 1 maps to true; writeToParcel writes 1 or 0.
		this.showNameMany = (pc.readInt() == 1);
	}
	
	/**
	 * Returns realty type info
	 * @return realty type info
	 */
	public RealtyType getRealtyType() {
		return this.realtyType;
	}
	
	public void setRealtyType(final RealtyType realtyType) {
		this.realtyType = realtyType;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.realtyType, flags);
		dest.writeInt(this.showNameMany ? 1 : 0);
	}
	
	@Override
	public String toString() {
		String ret = null;
		
		if (this.showNameMany) {
			// Removes every occurrence of that fixed word from the chosen name. Surrounding spaces
			// are left as they are, and both flags are ignored.
			ret = this.realtyType.getNameMany().replace("недвижимость", "");
		} else {
			ret = this.realtyType.getName().replace("недвижимость", "");
		}
		
		return ret;
	}

}
