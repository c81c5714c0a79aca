/*
 * Search value for free text typed into a box, optionally followed by a unit name. As text it
 * shows "value unit", or the base label when a flag is set. In XML the text is nested under
 * values/value only when the value is important. Two instances are equal when their texts are
 * equal.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class PublishTextBoxValue extends BaseSearchValue {
	
	private String textBoxValue;
	private String unitName;
	
	public static final Parcelable.Creator<PublishTextBoxValue> CREATOR = new Parcelable.Creator<PublishTextBoxValue>() {
		
		@Override
		public PublishTextBoxValue createFromParcel(final Parcel pc) {
			return new PublishTextBoxValue(pc);
		}
		
		@Override
		public PublishTextBoxValue[] newArray(final int size) {
			return new PublishTextBoxValue[size];
		}
	};
	
	public PublishTextBoxValue(final BaseSearchProperty searchProperty, final String textBoxValue) {
		// Leaves the unit null, so toString shows the bare text.
		this(searchProperty, textBoxValue, null);
	}

	public PublishTextBoxValue(final BaseSearchProperty searchProperty, final String textBoxValue, final String unitName) {
		super(searchProperty);
		this.textBoxValue = textBoxValue;
		this.unitName = unitName;
	}
	
	public PublishTextBoxValue(final int propertyID, final String propertyName, final String value) {
		super(propertyID, propertyName);
		
		// The unit stays null with this constructor.
		this.textBoxValue = value;
	}
	
	public PublishTextBoxValue(final Parcel pc) {
		super(pc);
		
		this.textBoxValue = pc.readString();
		this.unitName = pc.readString();
	}

	public String getTextBoxValue() {
		return this.textBoxValue;
	}

	public void setTextBoxValue(final String textBoxValue) {
		this.textBoxValue = textBoxValue;
	}
	
	public boolean isEmpty() {
		// Returns true for both null and "".
		return this.textBoxValue == null || this.textBoxValue.length() == 0;
	}
	
	@Override
	public Element toXMLElement(final Document doc) {
		Element fieldValue;
		
		// For example, text "45" with id 3 gives <property
		// id="3"><values><value>45</value></values></property>. When not important, only the bare
		// element is emitted.
		if (!this.isNotImportant) {
			fieldValue = super.toXMLElement(doc);
			
			final Element values = doc.createElement("values");
			fieldValue.appendChild(values);
			
			final Element value = doc.createElement("value");
			values.appendChild(value);
			
			value.appendChild(doc.createTextNode(this.textBoxValue));
		} else
			fieldValue = super.toXMLElement(doc);
		
		return fieldValue;
	}
	
	@Override
	public String toString() {
		String ret;
		
		// Either flag shows the base label. Otherwise, text "45" with unit "m" gives "45 m".
		// String.valueOf turns a null text into "null" whenever a unit is present.
		if (this.useParentToString())
			ret = super.toString();
		else if (this.unitName == null)
			ret = this.textBoxValue;
		else ret = new StringBuilder(String.valueOf(this.textBoxValue)).append(' ').append(this.unitName).toString();
		
		return ret;
	}
	
	@Override
	public boolean equals(final Object object) {
		boolean ret;
		
		// Compares only the text, using the null-safe TextUtils.equals, so two null texts are
		// equal. The property id and the unit are ignored. Any other type falls back to Object
		// identity.
		if (object instanceof PublishTextBoxValue)
			ret = TextUtils.equals(this.textBoxValue, ((PublishTextBoxValue) object).textBoxValue);
		else
			ret = super.equals(object);
		
		return ret;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Appended after the base fields, in the order the Parcel constructor reads them.
		super.writeToParcel(dest, flags);
		dest.writeString(this.textBoxValue);
		dest.writeString(this.unitName);
	}

}
