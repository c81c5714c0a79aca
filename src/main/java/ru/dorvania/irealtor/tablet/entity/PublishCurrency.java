package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;

/**
 * Entity описывает сущность валюты которая указывается на сайте,
 * используются значения EUR RUB и USD, по сути это интерфейс для работы
 * пользователя.
 * 
 *
 */
public class PublishCurrency implements Parcelable {
	
	public static final String EUR	= "EUR";
	public static final String RUB	= "RUB";
	public static final String USD	= "USD";
	
	private String displayName;
	private String idName;
	
	
	public PublishCurrency() {}
	public PublishCurrency(String displayName, String idName) {
		this.displayName = displayName;
		this.idName = idName;
	}
	/**
	 * The read order (displayName, then idName) must match writeToParcel.
	 */
	protected PublishCurrency(Parcel in) {
		displayName = in.readString();
		idName = in.readString();
	}
	
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getIdName() {
		return idName;
	}
	
	public void setIdName(String idName) {
		this.idName = idName;
	}
	
	/**
	 * Returns the display name, so adapters that call toString show the localised label.
	 */
	@Override
	public String toString() {
		return displayName;
	}
	
	/**
	 * Two currencies are equal when their idName matches, whatever the label. A null idName on
	 * this object throws. hashCode is not overridden here to match.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof PublishCurrency)
			return getIdName().equals(((PublishCurrency)o).getIdName());
		return super.equals(o);
	}

    // Parcelable implementation
	// ----------------------------------------------------------------------------------------------------
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayName);
		dest.writeString(idName);
	}
    public static final Parcelable.Creator<PublishCurrency> CREATOR = new Parcelable.Creator<PublishCurrency>() {

        public PublishCurrency createFromParcel(Parcel in) {
            return new PublishCurrency(in);
        }

        public PublishCurrency[] newArray(int size) {
            return new PublishCurrency[size];
        }
    };
	
	
	// Utils
	// ----------------------------------------------------------------------------------------------------
	
	/**
	 * Возвращает сущность для рублей
	 * @return сущность PublishCurrency
	 */
	public static PublishCurrency getRUB(Context context) {
		String displayName = context.getResources().getString(R.string.rub);
		return new PublishCurrency(displayName, RUB);
	}
	
	/**
	 * Возвращает сущность для евро
	 * @return сущность PublishCurrency
	 */
	public static PublishCurrency getEUR(Context context) {
		String displayName = context.getResources().getString(R.string.eur);
		return new PublishCurrency(displayName, EUR);
	}
	
	/**
	 * Возвращает сущность для $
	 * @return сущность PublishCurrency
	 */
	public static PublishCurrency getUSD(Context context) {
		String displayName = context.getResources().getString(R.string.usd);
		return new PublishCurrency(displayName, USD);
	}
	
	/**
	 * Возвращает список в котором находятся 3 типа валют, а именно в рублях, евро и $.
	 * Данный список можно использовать во многих Adapter. Стоит заметить что тип сущности
	 * который будет возвращаться будет следующим PublishCurrency.
	 */
	public static List<PublishCurrency> getAllCurrency(Context context) {
		// The order is fixed as RUB, EUR, USD, so adapter positions depend on it. Each call builds
		// new objects from the current resources.
		List<PublishCurrency> currencyList = new ArrayList<PublishCurrency>(3);
		currencyList.add(PublishCurrency.getRUB(context));
		currencyList.add(PublishCurrency.getEUR(context));
		currencyList.add(PublishCurrency.getUSD(context));
		return currencyList;
	}

}
