/*
 * Pairs a display name with a numeric status code used for filtering, and passes between Android
 * components as a Parcelable. The static factories look the name up in the app's string resources,
 * so each needs a Resources. getStatusFilterByCode maps a code back to the matching factory.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class FilterByStatus implements Parcelable {

	private final String name;
	private final int code;

	public FilterByStatus(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * Reads the name first and the code second, the same order writeToParcel writes them; changing
	 * one side alone would mix up the fields.
	 */
	public FilterByStatus(Parcel in) {
		name = in.readString();
		code = in.readInt();
	}

	public String getName() {
		return name;
	}

	public int getCode() {
		return code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(code);
	}
	public static final Parcelable.Creator<FilterByStatus> CREATOR = new Parcelable.Creator<FilterByStatus>() {
		@Override
		public FilterByStatus createFromParcel(Parcel in) {
			return new FilterByStatus(in);
		}

		@Override
		public FilterByStatus[] newArray(int size) {
			return new FilterByStatus[size];
		}
	};

	/**
	 * Any code without its own case, including the any-status constant, yields the all-statuses
	 * filter, so an unknown code never fails; for example, code 14 returns the hidden-status
	 * filter.
	 */
	public static FilterByStatus getStatusFilterByCode(Resources res, int code) {
		switch (code) {
		case 12:
			return getStatusPublishedFilter(res);
		case 14:
			return getStatusHiddenFilter(res);
		case 15:
			return getStatusRejectedFilter(res);
		case 17:
			return getStatusSoldFilter(res);
		case OutputXML.ANY_STATUS:
		default:
			return getStatusAllFilter(res);
		}
	}

	public static FilterByStatus getStatusAllFilter(Resources res) {
		return getStatusFilter(res,
				R.string.dialog_filter_by_class_status_all,
				OutputXML.ANY_STATUS);
	}

	public static FilterByStatus getStatusPublishedFilter(Resources res) {
		return getStatusFilter(res, R.string.classified_status_published,
				12);
	}

	public static FilterByStatus getStatusHiddenFilter(Resources res) {
		return getStatusFilter(res, R.string.classified_status_hidden,
				14);
	}

	public static FilterByStatus getStatusRejectedFilter(Resources res) {
		return getStatusFilter(res, R.string.classified_status_rejected,
				15);
	}

	public static FilterByStatus getStatusSoldFilter(Resources res) {
		return getStatusFilter(res, R.string.classified_status_saled,
				17);
	}

	/**
	 * Resolves the label from res at call time, so the stored name stays fixed afterwards even if
	 * the resources' configuration changes.
	 */
	private static FilterByStatus getStatusFilter(Resources res, int nameResID,
			int code) {
		String name = res.getString(nameResID);
		return new FilterByStatus(name, code);
	}
}
