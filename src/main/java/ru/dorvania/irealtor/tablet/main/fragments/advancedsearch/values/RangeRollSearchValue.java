/*
 * Search value for a numeric range with optional lower and upper bounds. ANY_VALUE marks a bound
 * as open. The display text is built from resource patterns for "from" and "to". For the property
 * whose id equals PRICE_ID, numbers are shortened by dropping whole thousands or millions. The
 * text resources are null until the Context constructor runs or init is called, so one of them
 * must come before toString or toFullString on a value with a bound set. The XML export adds min
 * and max attributes only for bounds that are not open.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class RangeRollSearchValue extends BaseSearchValue {
	
	/**
	 * A bound equal to this sentinel is left out of both the text and the XML.
	 */
	public static final int ANY_VALUE = Integer.MAX_VALUE;
	
	/**
	 * getValue shortens numbers only when propertyID equals this value.
	 */
	private final int PRICE_ID = 1;
	
	/**
	 * Used as String.format patterns with one string argument.
	 */
	private String fromText;
	private String toText;
	
	private int from = ANY_VALUE;
	private int to = ANY_VALUE;
	
	private String currency = null;
	/**
	 * Picker positions are kept separately from the bounds. isNoValueSetted checks only these
	 * positions.
	 */
	private int firstPickerPosition;
	private int secondPickerPosition;
	
	/**
	 * Unit words that getValue appends to shortened numbers.
	 */
	private String million;
	private String thousand;
	
	public static final Parcelable.Creator<RangeRollSearchValue> CREATOR = new Parcelable.Creator<RangeRollSearchValue>() {

		@Override
		public RangeRollSearchValue createFromParcel(final Parcel pc) {
			return new RangeRollSearchValue(pc);
		}

		@Override
		public RangeRollSearchValue[] newArray(final int size) {
			return new RangeRollSearchValue[size];
		}
	};
	
	/**
	 * Mirrors the write order in writeToParcel field by field; any change must be made on both
	 * sides.
	 */
	public RangeRollSearchValue(final Parcel pc) {
		super(pc);
		
		this.from = pc.readInt();
		this.to = pc.readInt();
		this.currency = pc.readString();
		
		this.million = pc.readString();
		this.thousand = pc.readString();
		this.firstPickerPosition = pc.readInt();
		this.secondPickerPosition = pc.readInt();
		
		this.fromText = pc.readString();
		this.toText = pc.readString();
	}
	
	public RangeRollSearchValue(final BaseSearchProperty searchProperty) {
		// The texts stay null here, so call init before formatting.
		super(searchProperty);
	}
	
	/**
	 * Initialize an instance of {@link RangeRollSearchValue} from search property
	 * @param searchProperty Search property
	 * @param fromValue Custom from value (use {@link RangeRollSearchValue#ANY_VALUE} if no custom from value)
	 * @param toValue Custom to value (use {@link RangeRollSearchValue#ANY_VALUE} if no custom to value)
	 * @param currency Currency (use null if no need to display currency)
	 */
	public RangeRollSearchValue(final BaseSearchProperty searchProperty, final int fromValue, final int toValue, final int firstPickerPosition,
			final int secondPickerPosition, final String currency, final Context context) {
		super(searchProperty);
		
		this.from = fromValue;
		this.to = toValue;
		this.firstPickerPosition = firstPickerPosition;
		this.secondPickerPosition = secondPickerPosition;
		
		this.currency = currency;
		
		this.fromText = context.getResources().getString(R.string.from_with_value);
		this.toText = context.getResources().getString(R.string.to_with_value);
		this.million = context.getResources().getString(R.string.million);
		this.thousand = context.getResources().getString(R.string.thousand);
	}

	public void setFromValue(final int fromValue) {
		this.from = fromValue;
	}
	
	/**
	 * Initialize from value using string representation as the source of initialization
	 * @param fromValue
	 */
	public void setFromValue(final String fromValue) {
		if (!TextUtils.isEmpty(fromValue)) {
			// Null or empty input keeps the current bound. Non-numeric input makes
			// Integer.parseInt throw NumberFormatException.
			this.from = Integer.parseInt(fromValue);
		}
	}

	public int getFromValue() {
		return this.from;
	}

	public void setToValue(final int toValue) {
		this.to = toValue;
	}
	
	/**
	 * Initialize to value using string representation as the source of initialization
	 * @param toValue
	 */
	public void setToValue(final String toValue) {
		if (!TextUtils.isEmpty(toValue)) {
			this.to = Integer.parseInt(toValue);
		}
	}

	public int getToValue() {
		return this.to;
	}

	/**
	 * @return the currency
	 */
	public String getCurrency() {
		return this.currency;
	}

	/**
	 * @param currency the currency to set
	 */
	public void setCurrency(final String currency) {
		this.currency = currency;
	}
	
	public int getFirstPickerPosition() {
		return this.firstPickerPosition;
	}
	
	public void setFirstPickerPosition(final int firstPickerPosition) {
		this.firstPickerPosition = firstPickerPosition;
	}
	
	public int getSecondPickerPosition() {
		return this.secondPickerPosition;
	}
	
	public void setSecondPickerPosition(final int secondPickerPosition) {
		this.secondPickerPosition = secondPickerPosition;
	}
	
	public boolean isNoValueSetted() {
		// Tests only the picker positions; the from and to bounds are not checked.
		return this.firstPickerPosition == 0 && this.secondPickerPosition == 0; 
	}
	
	public boolean init(final Context context) {
		boolean isInitData = false;

		// Loads all four texts only when fromText is null. Returns true when they were already
		// present, for example after a parcel restore or the Context constructor.
		if (this.fromText == null) {
			this.fromText = context.getResources().getString(R.string.from_with_value);
			this.toText = context.getResources().getString(R.string.to_with_value);
			this.million = context.getResources().getString(R.string.million);
			this.thousand = context.getResources().getString(R.string.thousand);
		} else {
			isInitData = true;
		}
		
		return isInitData;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeInt(this.from);
		dest.writeInt(this.to);
		dest.writeString(this.currency);
		
		dest.writeString(this.million);
		dest.writeString(this.thousand);
		dest.writeInt(this.firstPickerPosition);
		dest.writeInt(this.secondPickerPosition);
		
		dest.writeString(this.fromText);
		dest.writeString(this.toText);
	}

	@Override
	public String toString() {
		// Only the not-important flag switches to the base label here; the hidden flag is ignored.
		return this.isNotImportant ? super.toString() : this.getAsText(false);
	}
	
	@Override
	public String toFullString() {
		return this.isNotImportant ? super.toFullString() : this.getAsText(true);
	}
	
	private String getAsText(final boolean appendPropertyName) {
		final StringBuilder sb = new StringBuilder();
		
		if (appendPropertyName) sb.append(this.getPropertyPrefix());
		
		// Both bounds set and different gives "from … to …". Equal bounds give a single number. A
		// single bound uses its own pattern. Neither bound adds no value text.
		if (this.from != ANY_VALUE && this.to != ANY_VALUE) {
			if (this.from != this.to) {
				// For the price id, from 2000000 and to 5000000 format "2" into the from pattern
				// and "5" plus the million word into the to pattern. Only the upper number gets
				// the unit word.
				sb.append(String.format(this.fromText, this.getValue(this.from, false))).append(' ').append(String.format(this.toText, this.getValue(this.to, true)));
			} else {
				sb.append(this.getValue(this.from, true));
			}
		} else {
			if (this.from != ANY_VALUE) {
				sb.append(String.format(this.fromText, this.getValue(this.from, true)));
			} else if (this.to != ANY_VALUE) {
				sb.append(String.format(this.toText, this.getValue(this.to, true)));
			}
		}
		
		// The currency is appended even when both bounds are open, which gives a space followed by
		// the currency.
		if (this.currency != null) sb.append(' ').append(this.currency);
		
		return sb.toString();
	}

	private String getValue(final int value, final boolean abreviated) {
		String ret = null;
		final StringBuilder sb = new StringBuilder();
		
		// Shortening applies only to the price property. Any other property gets the plain decimal
		// string below.
		if (this.propertyID == PRICE_ID) {
			ret = String.valueOf(value);
			final int length = ret.length();
			
			if (length > 9) {
				// values above 999 millions are shown as is
			} else if (length > 6) {
				// This truncates rather than rounds: 2500000 gives "2", and 15999 in the next
				// branch gives "15". Numbers of three digits or fewer stay unchanged.
				sb.append(ret.substring(0, length - 6));
				if (abreviated) sb.append(' ').append(this.million);
				ret = sb.toString();
			} else if (length > 3) { 
				sb.append(ret.substring(0, length - 3));
				if (abreviated) sb.append(' ').append(this.thousand);
				ret = sb.toString();
			}
		}
		
		if (ret == null) {
			ret = String.valueOf(value);
		}
		
		return ret;
	}

	@Override
	public Element toXMLElement(final Document doc) {
		final Element rangeRollValue = super.toXMLElement(doc);
		
		// Both flags are ignored here, so every bound that is not open is exported.
		if (this.from != ANY_VALUE) {
			rangeRollValue.setAttribute("min", String.valueOf(this.from));
		}
		
		if (this.to != ANY_VALUE) {
			rangeRollValue.setAttribute("max", String.valueOf(this.to));
		}
	
		return rangeRollValue;
	}
	
}
