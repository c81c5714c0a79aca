/*
 * Search value holding a single boolean, which can be read and changed through the Checkable
 * interface. The boolean is written to the parcel as an int after the base fields. It is exported
 * to XML only when the value is marked important.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class BooleanValue extends BaseSearchValue implements Checkable {
	
	private boolean value;
	
	public static final Parcelable.Creator<BooleanValue> CREATOR = new Parcelable.Creator<BooleanValue>() {
		
		@Override
		public BooleanValue createFromParcel(final Parcel pc) {
			// Reads the parcel without a class-name prefix, so it pairs with data written using
			// PARCEL_FRAG_DO_NOT_SAVE_CLASS_NAME.
			return new BooleanValue(pc);
		}
		
		@Override
		public BooleanValue[] newArray(final int size) {
			return new BooleanValue[size];
		}
	};
	
	public BooleanValue(final BaseSearchProperty searchProperty, final boolean value) {
		super(searchProperty);
		this.value = value;
	}
	
	public BooleanValue(final int propID, final String propName, final boolean value) {
		super(propID, propName);
		this.value = value;
	}
	
	public BooleanValue(final Parcel pc) {
		super(pc);
		// Any nonzero int read here means true; writeToParcel writes 1 or 0.
		this.value = (pc.readInt() != 0);
	}
	
	@Override
	public String toString() {
		// Returns "true" or "false" and ignores both flags, so the not-important and hidden labels
		// never show for this type.
		return String.valueOf(this.value);
	}
	
	@Override
	public Element toXMLElement(final Document doc) {
		Element fieldValue;
		
		// An important value with id 7 gives <property
		// id="7"><values><value>true</value></values></property>. A not-important value gives only
		// the bare property element.
		if (!this.isNotImportant) {
			fieldValue = super.toXMLElement(doc);
			
			final Element values = doc.createElement("values");
			fieldValue.appendChild(values);

			final Element value = doc.createElement("value");
			value.appendChild(doc.createTextNode(String.valueOf(this.value)));
			values.appendChild(value);
		} else 
			fieldValue = super.toXMLElement(doc);
		
		return fieldValue;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.value ? 1 : 0);
	}
	
	@Override
	public boolean isChecked() {
		return this.value;
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.value = checked;
	}
	
	@Override
	public void toggle() {
		this.value = !this.value;
	}

}
