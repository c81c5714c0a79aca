/*
 * Holds one chosen RollSearchServerValue for a search property and renders it as text or XML.
 * While the inherited isNotImportant flag is false, toString gives the bare value and toFullString
 * puts the property prefix in front of it. When the flag is true, both defer to the base class.
 * toXMLElement extends the base element with a one-entry values list, and parcelling appends the
 * value after the base state.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;

public class RollSearchValue extends BaseSearchValue {

	private RollSearchServerValue value;

	public RollSearchValue(RollSearchServerValue value, BaseSearchProperty property) {
		super(property);
		this.value = value;
	}

	/**
	 * Leaves value null, so setValue must supply one before the text or XML methods read it.
	 */
	public RollSearchValue(BaseSearchProperty property) {
		super(property);
	}
	
	// ################# Parcelable methods ########################
	
	public RollSearchValue(Parcel in) {
		super(in);
		// The read order must mirror writeToParcel: base fields first, then the value.
		value = in.readParcelable(RollSearchServerValue.class.getClassLoader());
	}
	
	public static final Parcelable.Creator<RollSearchValue> CREATOR = new Parcelable.Creator<RollSearchValue>() {
        public RollSearchValue createFromParcel(Parcel in) {
            return new RollSearchValue(in);
        }

        public RollSearchValue[] newArray(int size) {
            return new RollSearchValue[size];
        }
    };
    
    public RollSearchServerValue getValue() {
		return value;
	}
	public void setValue(RollSearchServerValue value) {
		this.value = value;
	}

	@Override
    public String toString() {
		return !isNotImportant ? getAsText(false) : super.toString();
    }

    @Override
    public String toFullString() {
		return !isNotImportant ? getAsText(true) : super.toFullString();
    }

    /**
     * With appendPropertyName true, the result is the property prefix followed directly by the
     * value text; no separator is added here.
     */
    private String getAsText(boolean appendPropertyName) {
		final StringBuilder builder = new StringBuilder();
		if (appendPropertyName) {
			builder.append(getPropertyPrefix());
		}
		builder.append(value.getValue());
        return builder.toString();
	}
    
    /* Single value xml format:
		<values>
			<value id="valueID">Single value</value>
		</values>
		id - id of the selected value
	 */
    @Override
	public Element toXMLElement(Document doc) {
        Element rollValue = super.toXMLElement(doc);

        // Create <values> elements container and add as child node to <property>
        final Element valuesElement = doc.createElement("values");
        rollValue.appendChild(valuesElement);
        
        // Create <value> element
        final Element valueElement = doc.createElement("value");
        valuesElement.appendChild(valueElement);
        // The id attribute carries the server id and the text node carries the display value. A
        // value with id 7 and text X yields a value element with id 7 containing X.
        valueElement.setAttribute("id", String.valueOf(value.getId()));
        valueElement.appendChild(doc.createTextNode(value.getValue()));
		return rollValue;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(value, flags);
	}
}
