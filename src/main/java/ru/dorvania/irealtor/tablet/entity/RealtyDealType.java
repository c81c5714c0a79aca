package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiConstants;

/**
 * Deal type: sale (id 1) or rent (id 2), with its display name.
 */
public class RealtyDealType implements Parcelable {

	private int id;
	private String name;

	private RealtyDealType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	protected RealtyDealType(Parcel in) {
		id = in.readInt();
		name = in.readString();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Deal types are equal by id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof RealtyDealType ? id == ((RealtyDealType) o).getId() : super.equals(o);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<RealtyDealType> CREATOR = new Parcelable.Creator<RealtyDealType>() {

		@Override
		public RealtyDealType createFromParcel(Parcel in) {
			return new RealtyDealType(in);
		}

		@Override
		public RealtyDealType[] newArray(int size) {
			return new RealtyDealType[size];
		}
	};

	public static RealtyDealType getSaleDealType(Context context) {
		return new RealtyDealType(ApiConstants.REALTY_SEARCH_TYPE_SALE, context.getResources().getString(R.string.main_saleType));
	}

	public static RealtyDealType getRentDealType(Context context) {
		return new RealtyDealType(ApiConstants.REALTY_SEARCH_TYPE_RENT, context.getResources().getString(R.string.main_rentType));
	}

	/**
	 * Id 2 gives rent; any other id gives sale.
	 */
	public static RealtyDealType getRealtyTypeByID(int id, Context context) {
		return id == ApiConstants.REALTY_SEARCH_TYPE_RENT ? getRentDealType(context) : getSaleDealType(context);
	}
}
