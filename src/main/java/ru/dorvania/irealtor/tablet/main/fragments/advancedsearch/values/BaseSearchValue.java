/*
 * Holds one property's value in an advanced search, plus two display flags: not important and
 * hidden. Each flag has a localized label, and toString shows that label in place of the value.
 * Subclasses add their own value fields and override toString, toFullString, toXMLElement and
 * writeToParcel. writeToParcel normally writes the runtime class name first, so the shared CREATOR
 * can read that name and pick the matching subclass constructor. Each constructor then reads the
 * base fields followed by its own fields, in the same order they were written.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class BaseSearchValue implements Parcelable {
	
	/**
	 * Localized labels that toString returns in place of the value. Each is set only together with
	 * its flag by setAsNotImportant or setAsHidden, and is reset to null by setAsImportant or
	 * setAsVisible.
	 */
	private String notImportantText;
	private String hiddenText;
	
	protected final int propertyID;
	protected final String propertyName;
	protected boolean isNotImportant = false;
	protected boolean isHidden = false;
	
	/**
	 * When writeToParcel receives this exact value as flags, it skips the class-name prefix, so
	 * the data starts directly with the property id.
	 */
	public static final int PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME = 123;
	
	public BaseSearchValue(final int propID, final String propName) {
		this.propertyID = propID;
		this.propertyName = propName;
	}
	
	/**
	 * The class name, if present, has already been consumed by CREATOR. This reads the remaining
	 * base fields in exactly the order writeToParcel writes them.
	 */
	protected BaseSearchValue(final Parcel pc) {
		this.propertyID = pc.readInt();
		this.propertyName = pc.readString();
		
		// Index 0 is the not-important flag and index 1 is the hidden flag, the same layout
		// writeToParcel builds.
		final boolean[] boolArray = pc.createBooleanArray();
		this.isNotImportant = boolArray[0];
		this.isHidden = boolArray[1];
		
		this.notImportantText = pc.readString();
		this.hiddenText = pc.readString();
	}

	/**
	 * Initializes an instance of BaseSearchValue class
	 * using data from specified {@link BaseSearchProperty} entity
	 * @param searchProperty search property
	 */
	public BaseSearchValue(final BaseSearchProperty searchProperty) {
		// Both flags start false and both labels null, so toString falls through to the value
		// until a setter is called.
		this.propertyID = searchProperty.getId();
		this.propertyName = searchProperty.getDisplayName();
	}
	
	public BaseSearchValue(final BaseSearchProperty searchProperty, final boolean isImportant, final Context context) {
		this(searchProperty);
		
		// The Context is only used to load the not-important label. The important branch never
		// touches it.
		if (isImportant)
			setAsImportant();
		else
			setAsNotImportant(context);
	}
	
	/**
	 * Returns property id
	 * @return property id
	 */
	public int getPropertyID() {
		return this.propertyID;
	}
	
	/**
	 * Returns property name
	 * @return property name
	 */
	public String getPropertyName() {
		return this.propertyName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Sets value as not important
	 * @param context application context
	 */
	public void setAsNotImportant(final Context context) {
		this.isNotImportant = true;
		// The flag and its label are set together, so toString never sees the flag without a text.
		this.notImportantText = context.getResources().getString(R.string.fragment_advanced_search_value_not_important);
	}
	
	/**
	 * Sets value as important
	 */
	public void setAsImportant() {
		this.isNotImportant = false;
		this.notImportantText = null;
	}
	
	public void setAsHidden(final Context context) {
		this.isHidden = true;
		this.hiddenText = context.getResources().getString(R.string.fragment_advanced_search_value_hidden);
	}
	
	public void setAsVisible() {
		this.isHidden = false;
		this.hiddenText = null;
	}
	
	/**
	 * @return
	 * 		XML Element with common information about property,
	 * 		for example: <property id="123"/>
	 */
	public Element toXMLElement(final Document doc) {
		final Element element = doc.createElement("property");
		// Writes the id as a plain decimal string, for example 42 becomes id="42".
		element.setAttribute("id", new Integer(this.propertyID).toString());
		return element; 
	}
	
	/**
	 * XML fields with property values
	 */
	public Element[] toXMLElements(final Document doc) {
		return null;
	}
	
	/**
	 * @return
	 * 		true, if property value is not important
	 */
	public boolean isNotImportant() {
		return this.isNotImportant;
	}
	
	public boolean isHidden() {
		return this.isHidden;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Without the class name, only a reader that starts at the property id can read this
		// parcel, such as a subclass CREATOR. The shared CREATOR always reads a string first.
		if (flags != BaseSearchValue.PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME)
			dest.writeString(this.getClass().getName());
		
		// Subclasses call this first and then append their own fields, so the base fields always
		// come first in the parcel.
		dest.writeInt(this.propertyID);
		dest.writeString(this.propertyName);
		
		final boolean[] boolArray = new boolean[] {this.isNotImportant, this.isHidden};
		dest.writeBooleanArray(boolArray);
		
		dest.writeString(this.notImportantText);
		dest.writeString(this.hiddenText);
	}
	
	@Override
	public String toString() {
		String ret;
		
		// If both flags are set, the not-important label wins. With neither flag set, the result
		// is Object's default "ClassName@hash" string.
		if (this.isNotImportant)
			ret = this.notImportantText;
		else if (this.isHidden)
			ret = this.hiddenText;
		else
			ret = super.toString();
		
		return ret;
	}
	
	protected boolean useParentToString() {
		// Returns true exactly when toString above would return a label instead of falling
		// through.
		return this.isNotImportant || this.isHidden;
	}
	
	public String toFullString() {
		// RangeRollSearchValue overrides this to put the property name in front of the value text.
		return this.toString();
	}

	protected String getPropertyPrefix() {
		// For example, a property named "Floor" gives "Floor: ".
		return this.propertyName + ": ";
	}
	
	public static final Parcelable.Creator<BaseSearchValue> CREATOR = new Parcelable.Creator<BaseSearchValue>() {
		
		@Override
		public BaseSearchValue createFromParcel(final Parcel pc) {
			BaseSearchValue ret = null;
			
			// Dispatch needs the class name that writeToParcel writes whenever flags differ from
			// PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME.
			final String classFullName = pc.readString();
			
			// Matching uses the exact class name. A null or unlisted name builds a plain
			// BaseSearchValue, which reads only the base fields and leaves any subclass fields
			// unread.
			if (classFullName != null) {
				if (classFullName.equals(BooleanValue.class.getName()))
					ret = new BooleanValue(pc);
				else if (classFullName.equals(PriceValue.class.getName()))
					ret = new PriceValue(pc);
				else if (classFullName.equals(PublishTextBoxValue.class.getName()))
					ret = new PublishTextBoxValue(pc);
				else if (classFullName.equals(RangeRollSearchValue.class.getName()))
					ret = new RangeRollSearchValue(pc);
				else if (classFullName.equals(RealtyDealTypeSearchValue.class.getName()))
					ret = new RealtyDealTypeSearchValue(pc);
				else if (classFullName.equals(RealtyTypeSearchValue.class.getName()))
					ret = new RealtyTypeSearchValue(pc);
				else if (classFullName.equals(RegionSearchValue.class.getName()))
					ret = new RegionSearchValue(pc);
				else if (classFullName.equals(RollSearchValue.class.getName()))
					ret = new RollSearchValue(pc);
				else if (classFullName.equals(SliderSearchValue.class.getName()))
					ret = new SliderSearchValue(pc);
				else if (classFullName.equals(SubregionSearchValue.class.getName()))
					ret = new SubregionSearchValue(pc);
				else if (classFullName.equals(SubwayDistanceValue.class.getName()))
					ret = new SubwayDistanceValue(pc);
				else
					ret = new BaseSearchValue(pc);
			} else
				ret = new BaseSearchValue(pc);
			
			return ret;
		}
		
		@Override
		public BaseSearchValue[] newArray(final int size) {
			return new BaseSearchValue[size];
		}
	};
	
}
