/*
 * Describes a property price as a raw value string, a currency label, a currency id, an optional
 * prefix and a numeric price type, built by SAX callbacks or restored from a Parcel. The parser
 * assembles the currency label from text pieces across "sup" and "currency" elements. When
 * "currency" closes, it rewrites the square-metre unit into its superscript form. The getters then
 * offer the value as is, cut at the first dot, or grouped with the prefix and currency for
 * display.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * Представляет информация о стоимости недвижимости.
 *
 */
public class Price extends BaseEntity {

	public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {

		public Price createFromParcel(Parcel in) {
			return new Price(in);
		}

		public Price[] newArray(int size) {
			return new Price[size];
		}
	};

	public static final String CURRENCY_DEFAULT = "руб.";

	private String currencyID;
	private String value;
	private String currency;
	private String prefix;
	private int priceType;


	public Price() {
	}

	protected Price(Parcel in) {
		super(in);
		prefix = in.readString();
		currencyID = in.readString();
		value = in.readString();
		currency = in.readString();
		priceType = in.readInt();
	}


	public String getCurrencyID() {
		return currencyID;
	}

	public void setCurrencyID(String id) {
		currencyID = id;
	}

	public void setValue(String price) {
		this.value = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Keeps the part before the first dot, so "1500.50" gives "1500". A value with no dot, or with
	 * only one token, is returned unchanged, and null stays null.
	 */
	public String getValueWithoutPint() {
		String result = null;
		if (value != null) {
			StringTokenizer tokenizer = new StringTokenizer(value, ".");
			if (tokenizer.countTokens() >= 2) {
				result = tokenizer.nextToken(); // возвращаем первую часть цены
			} else
				result = value;
		}
		return result;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCurrency(String defaultValue) {
		return currency != null ? currency : defaultValue;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getPriceType() {
		return priceType;
	}

	/**
	 * A null string leaves the type unchanged; non-numeric text makes Integer.parseInt throw.
	 */
	protected void setPriceType(String priceTypeStr) {
		if (priceTypeStr != null)
			priceType = Integer.parseInt(priceTypeStr);
	}

	public void setPriceType(int type) {
		priceType = type;
	}

	@Override
	public String toString() {
		return getFullPrice();
	}


	/**
	 * Plain concatenation, so any unset field shows as "null".
	 */
	public String getFullPrice() {
		return value + " " + currency;
	}


	/**
	 * value must parse as a double. DecimalFormat with no fraction digits rounds half-even and
	 * groups by thousands with the default locale's separator, so "1500000.5" becomes 1,500,000 in
	 * a comma locale, and the currency follows after a space.
	 */
	public String getBeautifulFullPrice() {
		StringBuilder builder = new StringBuilder();
		if (prefix != null)
			builder.append(prefix).append(' ');
		DecimalFormat f = new DecimalFormat("#,###,###,###");
		builder.append(f.format(Double.parseDouble(value))).append(' ').append(currency);
		return builder.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order prefix, currencyID, value, currency, priceType must match the Parcel
		// constructor.
		dest.writeString(prefix);
		dest.writeString(currencyID);
		dest.writeString(value);
		dest.writeString(currency);
		dest.writeInt(priceType);
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName,
			String qName, Attributes attributes, String buffer, String fullPath) {
		if (qName.equalsIgnoreCase("currency")) {
			currencyID = attributes.getValue("id");
			setPriceType(attributes.getValue("priceType"));
		} else if (qName.equalsIgnoreCase("sup")) {
            // Appends the buffer to any currency text already collected, so pieces from several
            // elements join into one label.
            if (currency == null)
                currency = buffer.trim();
            else
                currency += buffer.trim();
		}
	}

	@Override
	public void parseEndElement(String namespace, String localName,
			String qName, String buffer, String fullPath) {

		if (qName.equalsIgnoreCase("value"))
			value = buffer;
		else if (qName.equalsIgnoreCase("currency")) {
            // A null buffer keeps the label built so far; the formatting below then expects
            // currency to be non-null.
            if (buffer != null) {
                if (currency == null)
                    currency = buffer.trim();
                else
                    currency += buffer.trim();
            }

			// форматируем валюту
			final char SQUARE_CHAR = '\u00B2';
			String[] items = currency.split("/");

            if (items != null && items.length > 0) {
                StringBuilder sb = new StringBuilder(currency.length());
                for(String item : items) {
                    // Исправление отображения m2 на квадратный метр
                    if (item.equals("\u043c2"))
                        item = '\u043c' + String.valueOf(SQUARE_CHAR);

                    if (sb.length() > 0)
                        sb.append('/');
                    sb.append(item);
                }
                currency = sb.toString();
            }
        }
		else if (qName.equalsIgnoreCase("prefix"))
			prefix = buffer;
	}
}
