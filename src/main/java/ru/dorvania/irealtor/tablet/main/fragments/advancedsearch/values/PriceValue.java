/*
 * Search value for a price made of three parts: the digits as a string, a currency and a price
 * type. toString groups the digits by thousands and joins them with the currency and type names.
 * toXMLElement emits a separate price element. All three parts travel through the parcel after the
 * base fields.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.PublishCurrency;
import ru.dorvania.irealtor.tablet.entity.RealtyTypePrice;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;

public class PriceValue extends BaseSearchValue {
	
	private String priceString;
	private PublishCurrency priceCurrency;
	private RealtyTypePrice priceType;
	
	public static final Parcelable.Creator<PriceValue> CREATOR = new Parcelable.Creator<PriceValue>() {
		
		@Override
		public PriceValue createFromParcel(final Parcel pc) {
			return new PriceValue(pc);
		}
		
		@Override
		public PriceValue[] newArray(final int size) {
			return new PriceValue[size];
		}
	};
	
	public PriceValue(final BaseSearchProperty searchProperty) {
		super(searchProperty);
	}
	
	public PriceValue(final int propID, final String propName) {
		super(propID, propName);
	}
	
	public PriceValue(final Resources res) {
		// Uses the fixed property id -6, with the display name taken from a string resource.
		super(-6, res.getString(R.string.fragment_advanced_search_price));
	}
	
	protected PriceValue(final Parcel pc) {
		super(pc);
		
		this.priceString = pc.readString();
		// The two nested objects are read with their own class loaders. The order must match
		// writeToParcel.
		this.priceCurrency = pc.readParcelable(PublishCurrency.class.getClassLoader());
		this.priceType = pc.readParcelable(RealtyTypePrice.class.getClassLoader());
	}
	
	public String getPriceString() {
		return this.priceString;
	}

	public void setPriceString(final String priceString) {
		this.priceString = priceString;
	}

	public PublishCurrency getPriceCurrency() {
		return this.priceCurrency;
	}

	public void setPriceCurrency(final PublishCurrency priceCurrency) {
		this.priceCurrency = priceCurrency;
	}

	public RealtyTypePrice getPriceType() {
		return this.priceType;
	}

	public void setPriceType(final RealtyTypePrice priceType) {
		this.priceType = priceType;
	}
	
	public boolean isAllDataSet() {
		// Stricter than toString: an empty price string fails here, but toString only checks for
		// null.
		return this.priceString != null && this.priceString.length() > 0 &&
				this.priceCurrency != null && this.priceType != null; 
	}
	
	@Override
	public String toString() {
		String ret;
		
		// If any of the three parts is missing, the result falls back to the base text: a flag
		// label or Object's default string.
		if (this.priceString == null || this.priceCurrency == null || this.priceType == null)
			ret = super.toString();
		else {
			final StringBuilder sb = new StringBuilder();
			sb.append(this.getBeautifulPrice()).append(' ').append(this.priceCurrency.toString()).append(' ').append(this.priceType.toString());
			// The whole joined text is lowercased, including the currency and type names.
			ret = sb.toString().toLowerCase();
		}
		
		return ret;
	}
	
	private String getBeautifulPrice() {
		// Walks the digits from the right and inserts a space before every fourth character. For
		// example, "1234567" is built reversed as "765 432 1" and reversed back to "1 234 567".
		// "123" gets no space.
		final int priceLenght = this.priceString.length();
		
		final StringBuilder builder = new StringBuilder();
		
		int digCounter = 0;
		
		for (int i = priceLenght - 1; i >= 0; i--) {
			if (digCounter > 0 && digCounter % 3 == 0) {
				builder.append(' ');
				digCounter = 0;
			}
			
			builder.append(this.priceString.charAt(i));
			digCounter++;
		}
		
		builder.reverse();
		
		return builder.toString();
	}

	@Override
	public Element toXMLElement(final Document doc) {
		// Emits a price element rather than a property element. It dereferences the currency and
		// the type, so both must be set first; isAllDataSet checks this.
		final Element element = doc.createElement("price");
		element.setAttribute("value", this.priceString);
		element.setAttribute("currency", this.priceCurrency.getIdName());
		element.setAttribute("priceTypeID", String.valueOf(this.priceType.getId()));
		return element;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.priceString);
		dest.writeParcelable(this.priceCurrency, flags);
		dest.writeParcelable(this.priceType, flags);
	}
}
