package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.utils.Utils;

/**
 * One price change of a listing: its date, a signed change value and the price after the change.
 */
public class PriceChange extends BaseEntity {
		
	public static final Parcelable.Creator<PriceChange> CREATOR= new Parcelable.Creator<PriceChange>() {
		
		public PriceChange createFromParcel(Parcel in) {
			return new PriceChange(in);
		}
		
		public PriceChange[] newArray(int size) {
			return new PriceChange[size];
		}
	};	

	private String date;
	private String value;
	private String resultPrice;
	
	public PriceChange() {
	}
	
	public PriceChange(Parcel in) {
		super(in);
		date = in.readString();
		value = in.readString();
		resultPrice = in.readString();
	}
	
	
	public String getDate() {
		return date;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Вовзращает значение стоимости изменения. Знак минус вырезается, т.к. если
	 * идет понижение цены, то будет отображен красный треугольник со
	 * счетчиком, поэтому мы вырезаем знак минус из значения.
	 */
	public String getValueWithoutSymbol() {
		// Drops the leading "-" of a decrease, for example "-50000" becomes "50000". The arrow and
		// the colour show the direction instead.
		return (isPriceGoingDown() ? value.substring(1) : value);
	}

	public String getResultPrice() {
		return resultPrice;
	}
	
	/**
	 * Возвращает значение true, если идет понижение цены, в противоположном случае - false.
	 * @return true - цена идет вниз, false - цена идет вверх
	 */
	public boolean isPriceGoingDown() {
		// Any value without a leading "-" counts as an increase. A null value throws
		// NullPointerException, and an empty value throws StringIndexOutOfBoundsException.
		return value.charAt(0) == '-';
	}
	
	public int getValueColor() {
		return (isPriceGoingDown() ? R.color.classified_price_down_red : R.color.classified_price_up_green);
	}
	
	public int getRowIndicator() {
		return (isPriceGoingDown() ? R.drawable.activity_announcement_price_down : R.drawable.activity_announcement_price_up);
	}
	
	public String getBeautifulValue(CharSequence currency) {
		StringBuilder priceChangeValueBuilder = new StringBuilder(Utils.serverCurrency2BeautifulCurrency(getValueWithoutSymbol()));
		priceChangeValueBuilder.append(' ').append(currency);
		return priceChangeValueBuilder.toString();
	}


    /**
     * Данный метод позволяет назначить данные в соответствующие поля, а именно:
     *  - стоимость изменения
     *  - дату изменения
     *  - индикатор повышения или понижения цены (Зеленый треугольник или красный)
     *
     *  При понижении цены заливка становится красной, при повышении - зеленой.
     *  Индикатор представляет из себя цветную стрелку, как на бирже.
     *
     *
     * @param priceChangeView TextView куда назначается стоимость изменений и цветной индикатор
     * @param dateView TextView куда назначается дата
     * @param context Context
     * @param currency констатната со значением валюты
     */
	public void setDataToTextViews(TextView priceChangeView, TextView dateView, Context context, CharSequence currency) {
		// Sets the colour, the arrow drawable on the left side and the text from the same
		// isPriceGoingDown result, so all three agree.
		String beautifulValue = getBeautifulValue(currency);
		int indiatorDrawable = getRowIndicator();
		priceChangeView.setTextColor(context.getResources().getColor(getValueColor()));
		priceChangeView.setCompoundDrawablesWithIntrinsicBounds(indiatorDrawable, 0, 0, 0);// добавляем стрелку повышения или понижения
		priceChangeView.setText(beautifulValue);
		// The date goes through Utils.serverDate2StringDate and is then inserted into the
		// classified_price_change_from string.
		dateView.setText(context.getResources().getString(R.string.classified_price_change_from, Utils.serverDate2StringDate(date, context,
				false)));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	
		dest.writeString(date);
		dest.writeString(value);
		dest.writeString(resultPrice);
	}

	@Override
	public void parseStartElement(String namespaceURI, String localName, String qName,
			Attributes attributes, String buffer, String fullPath) {
		
	}

	@Override
	public void parseEndElement(String namespace, String localName, String qName,
			String buffer, String fullPath) {
		
		// Tags are matched without regard to case. Each later match overwrites the earlier value.
		if (qName.equalsIgnoreCase("date"))
			date = buffer;		
		else if (qName.equalsIgnoreCase("value"))
			value = buffer;		
		else if (qName.equalsIgnoreCase("resultPrice"))
			resultPrice = buffer;
	}

}
