/*
 * ArrayAdapter of realty types built on row_region. It shows the type whose id matches
 * checkedRealtyType as checked and bold and the rest as normal. One flag enables or disables every
 * row, both in how it looks and in whether it can be clicked. Both setters rebuild the visible
 * rows.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class PublishRealtyTypeAdapter extends ArrayAdapter<RealtyType> {

	private final Typeface robotoNormal;
	private final Typeface robotoBold;

	/**
	 * Compared with item ids in getView; until it is set, only an id equal to Integer.MIN_VALUE
	 * would show as checked.
	 */
	private int checkedRealtyType = Integer.MIN_VALUE;
	private boolean isAllFieldsEnabled = true;

	public PublishRealtyTypeAdapter(Context context,
			List<RealtyType> realtyTypes) {
		super(context, R.layout.row_region, realtyTypes);

		robotoNormal = IrealtorTextView.getRobotoNormal(context);
		robotoBold = IrealtorTextView.getRobotoBold(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast works because the rows come from row_region, whose root is used as the text
		// view.
		CheckedTextView realtyType = (CheckedTextView) super.getView(position,
				convertView, parent);

		if (getItem(position).getId() == checkedRealtyType) {
			realtyType.setChecked(true);
			realtyType.setTypeface(robotoBold);
		} else {
			realtyType.setChecked(false);
			realtyType.setTypeface(robotoNormal);
		}
		realtyType.setEnabled(isAllFieldsEnabled);

		return realtyType;
	}

	@Override
	public RealtyType getItem(int position) {
		RealtyType currentRealtyType = super.getItem(position);
		// Every lookup, including the one super.getView makes to fill the row text, clears the
		// plural-name flag on the shared RealtyType itself.
		currentRealtyType.setShowNameMany(false);

		return currentRealtyType;
	}

	public void setCheckedRealtyType(int realtyTypeID) {
		checkedRealtyType = realtyTypeID;
		notifyDataSetInvalidated();
	}

	public void setCheckedRealtyTypeAtPosition(int realtyTypePosition) {
		setCheckedRealtyType(getItem(realtyTypePosition).getId());
	}

	public void setAllFieldsEnabled(boolean isAllFieldsEnabled) {
		this.isAllFieldsEnabled = isAllFieldsEnabled;
		notifyDataSetInvalidated();
	}

	/**
	 * Returning false for every row makes the whole list unclickable while fields are disabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return isAllFieldsEnabled;
	}

}
