/*
 * Wraps one selected Region as an advanced-search value, labelled with a localized string and
 * passed to the base class with id -1. Parcelling writes the base state first and then the region.
 * The parcel constructor reads them back in that same order. The text form is just the region's
 * name.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Region;

public class RegionSearchValue extends BaseSearchValue {

	private Region region;
	
	public RegionSearchValue(Region region, Resources res) {
		super(-1, res.getString(R.string.fragment_advanced_search_region));
		this.region = region;
	}
	
	public Region getRegion() {
		return region;
	}
	public void setRegion(Region region) {
		this.region = region;
	}
	
	// ################# Parcelable methods ########################
	
	public RegionSearchValue(Parcel in) {
		super(in);
		region = in.readParcelable(Region.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<RegionSearchValue> CREATOR = new Parcelable.Creator<RegionSearchValue>() {
        public RegionSearchValue createFromParcel(Parcel in) {
            return new RegionSearchValue(in);
        }

        public RegionSearchValue[] newArray(int size) {
            return new RegionSearchValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
    	super.writeToParcel(out, flags);
    	out.writeParcelable(region, flags);
    }
	
    @Override
    public String toString() {
    	// region must be set before this is called, because its name is read with no null check.
    	return region.getName();
    }

}
