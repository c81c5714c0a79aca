/*
 * Adapter for a list of realty types where title rows are drawn bold on a coloured background and
 * other rows in normal type on a transparent one. Checked rows are kept by position in a
 * SparseBooleanArray: checking a title selects it with every row up to the next title, while
 * checking an ordinary row leaves it as the only one checked. A single enabled flag switches every
 * row on or off at once.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class RealtyTypeAdapter extends ArrayAdapter<RealtyType> {
	
	/**
	 * Maps row positions to checked; only true values are ever stored, so its size is the number
	 * of checked rows.
	 */
	private final SparseBooleanArray checkedItems;
	private boolean isAllRowEnabled = true;
	private final Typeface robotoNormal;
	private final Typeface robotoBold;
	

	public RealtyTypeAdapter(Context context, List<RealtyType> realtyTypes) {
		super(context, R.layout.row_realty_type, realtyTypes);
		
		checkedItems = new SparseBooleanArray(realtyTypes.size());
		robotoNormal = IrealtorTextView.getRobotoNormal(context);
		robotoBold = IrealtorTextView.getRobotoBold(context);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CheckedTextView realtyTypeRow 
			= (CheckedTextView) super.getView(position, convertView, parent);
		
		RealtyType currentType = getItem(position);

		int backgroud;
		Typeface typeFace;
		if (currentType.isTitle()) {
			backgroud = R.color.fragment_realty_type_title_row_bcg;
			typeFace = robotoBold;
		}
		else {
			backgroud = android.R.color.transparent;
			typeFace = robotoNormal;
		}
		setRow(realtyTypeRow, backgroud, position, typeFace);
		
		realtyTypeRow.setEnabled(isAllRowEnabled);
		
		return realtyTypeRow;
	}
	
	private void setRow(CheckedTextView row, int background, int position, Typeface typeFace) { 
		
		row.setBackgroundResource(background);
		
		// Both states are set explicitly because super.getView may hand back a recycled row still
		// showing another row's check.
		if (checkedItems.get(position, false)) row.setChecked(true);
		else row.setChecked(false);
		
		row.setTypeface(typeFace);
	}
	
	public void check(int rowPosition) {
		
		RealtyType checkedRealtyType = getItem(rowPosition);
		
		if (checkedRealtyType.isTitle()) {
			
			// Tapping a title that is already checked changes nothing. Example: title at 0, items
			// at 1 and 2, title at 3; checking 0 sets 0, 1 and 2.
			if (!checkedItems.get(rowPosition)) {
				
				checkedItems.clear();
				checkedItems.put(rowPosition, true);
				for (int i = rowPosition + 1; i < getCount(); i++) {
					if (getItem(i).isTitle()) break;
					checkedItems.put(i, true);
				}
				
			}
			
		} else {
			
			// The selection is cleared when a group is checked or this row is not yet checked.
			// Example: with {0,1,2} checked, tapping 2 gives {2}; tapping the sole checked row
			// keeps it.
			if (checkedItems.size() > 1 || !checkedItems.get(rowPosition)) checkedItems.clear();
			checkedItems.put(rowPosition, true);
			
		}
		
		notifyDataSetInvalidated();
	}
	
	/**
	 * Matches with equals and checks only the first match; no match leaves the selection as it is.
	 */
	public void check(RealtyType realtyType) {
		
		for (int i = 0; i < getCount(); i++) {
			if (realtyType.equals(getItem(i))) {
				check(i);
				break;
			}
		}
		
	}
	
	public RealtyType getFirstChecked() {
		
		// keyAt(0) is the lowest checked position because the array keeps keys sorted, so for a
		// group this returns its title row.
		return checkedItems.size() > 0 ? getItem(checkedItems.keyAt(0)) : null;
		
	}
	
	public void setAllRowEnabled(boolean isEnabled) {
		
		isAllRowEnabled = isEnabled;
		notifyDataSetInvalidated();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The same flag applies to every position, so all taps are ignored while content is
		// disabled.
		return isAllRowEnabled;
	}
}
