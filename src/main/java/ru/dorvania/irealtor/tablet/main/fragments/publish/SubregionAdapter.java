/*
 * Adapts a list of Subregion items to CheckedTextView rows with single or multiple selection. Type
 * subwayStations uses checkboxes and toggles ids. Every other type uses radio buttons, keeps one
 * id, and may prepend a no-value row at position 0. Checked ids live in a SparseBooleanArray keyed
 * by subregion id, and the filter result count decides whether an empty list shows a no-result
 * row.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;

public class SubregionAdapter extends ArrayAdapter<Subregion> implements Filter.FilterListener {

	private String subregionType;
	
	private final Typeface robotoNormal, robotoBold;
	
	private final int selectedColor;
	private final int unselectedColor;
	private int checkMarkToUse;
	
	private SparseBooleanArray checkedSubregions;
	private Subregion checkedEditSubregion;
	
	private Subregion noValue;
	
	private boolean showNoValue = true;
	
	/**
	 * Match count from the last onFilterComplete; it starts at 0.
	 */
	private int countByFiltering = 0;
	
	public SubregionAdapter(Context context, String subregionType, List<Subregion> objects, boolean needAdd) {
		super(context, getRowResource(subregionType), objects);
		this.subregionType = subregionType;
		
		this.robotoNormal = IrealtorTextView.getRobotoNormal(context);
		this.robotoBold = IrealtorTextView.getRobotoBold(context);
		
		this.selectedColor = context.getResources().getColor(R.color.fragment_region_text_selected);
		this.unselectedColor = context.getResources().getColor(R.color.fragment_region_text_def);
		
		checkedSubregions = new SparseBooleanArray();
		
		// The no-value row exists only in radio mode and only when requested.
		if (isUsedRadioButton(subregionType) && needAdd) {
			this.noValue = Subregion.getNoValueSubregion(context);
		}
		
		this.checkMarkToUse = isUsedRadioButton(subregionType) ? R.drawable.radio_button_selector : R.drawable.subregions_checkbox_selector;
	}
	
	private static boolean isUsedRadioButton(String subregionType) {
		return !subregionType.equals("subwayStations");
	}
	
	private static int getRowResource(String subregionType) {
		return isUsedRadioButton(subregionType) ? R.layout.row_region : R.layout.row_subregion;
	}
	
	@Override
	public int getCount() {
		// E.g. 5 items with the no-value row shown give 6; with that row hidden and an empty list,
		// the count is 1 for the no-result row.
		int count = super.getCount();
		
		if (showNoValue && noValue != null) {
			count++;
		} else if (!showNoValue && noValue != null && count == 0) {
			count = 1;
		}
		
		return count;
	}
	
	@Override
	public Subregion getItem(int position) {
		// While the no-value row is shown, positions shift by one. Otherwise, while the last
		// filter reported no matches, every position yields a newly built no-result subregion.
		if (showNoValue && noValue != null) {
			return position == 0 ? noValue : super.getItem(position - 1);
		} else if (noValue != null && countByFiltering == 0) {
			return Subregion.getFakeNoResultSubregion(getContext(), R.string.fragment_classfied_publish_subregion_empty_not_autocomplete);			
		} else {
			return super.getItem(position);
		}		
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must be a CheckedTextView for this cast.
		CheckedTextView ctv = (CheckedTextView) super.getView(position, convertView, parent);
		Subregion subregion = getItem(position);
		
		// Rows with id -100500 are drawn unchecked with the check mark hidden;
		// getCheckMarkDrawable needs API 16, so older versions drop the drawable instead.
		if (subregion.getId() == -100500) {
			ctv.setTypeface(robotoNormal);
			ctv.setTextColor(unselectedColor);
			ctv.setChecked(false);

			if (Build.VERSION.SDK_INT >= 16) {
				ctv.getCheckMarkDrawable().setAlpha(0);
			} else {
				ctv.setCheckMarkDrawable(null);
			}
		} else {
			// An item counts as checked when its name matches the pending edit subregion or its id
			// is in the array. A name match is turned into an id entry once, and the pending
			// subregion is cleared.
			if ((checkedEditSubregion != null && checkedEditSubregion.getName().equals(subregion.getName())) || checkedSubregions.get(subregion.getId(), false)) {
				ctv.setTypeface(robotoBold);
				ctv.setTextColor(selectedColor);
				ctv.setChecked(true);
				
				if (checkedEditSubregion != null) {
					checkedSubregions.append(subregion.getId(), true);
					checkedEditSubregion = null;
				}
			} else {
				ctv.setTypeface(robotoNormal);
				ctv.setTextColor(unselectedColor);
				ctv.setChecked(false);
			}
			
			// Restored on every other row because rows are recycled and may still carry a hidden
			// check mark.
			if (Build.VERSION.SDK_INT >= 16) {
				ctv.getCheckMarkDrawable().setAlpha(255);
			} else {
				ctv.setCheckMarkDrawable(getContext().getResources().getDrawable(checkMarkToUse));
			}
		}
		
		return ctv;
	}

	/**
	 * Radio mode replaces the selection with this id, while checkbox mode toggles it. Returns
	 * whether the id is checked afterwards, then redraws the list.
	 */
	public boolean checkSubregion(Subregion subregion) {
		boolean checked = true;
		
		if (!subregionType.equals("subwayStations")) {
			checkedSubregions.clear();
			checkedSubregions.put(subregion.getId(), true);
		} else {				
			if (checkedSubregions.indexOfKey(subregion.getId()) >= 0) {
				checkedSubregions.delete(subregion.getId());
				checked = false;
			} else {
				checkedSubregions.put(subregion.getId(), true);
			}
		}
		
		notifyDataSetInvalidated();
		return checked;
	}
	
	public void checkSubregion(int position) {
		checkSubregion(getItem(position));
	}
	
	public void clearCheckedSubregion() {
		checkedSubregions.clear();
	}
	
	public void setCheckedEditSubregion(Subregion subregion) {
		this.checkedEditSubregion = subregion;
	}
	
	public void setCheckedSubregions(SparseBooleanArray subregions) {
		// The caller's array itself is kept, so later toggles change it too.
		this.checkedSubregions = subregions;
	}
	
	public SparseBooleanArray getCheckedSubregions() {
		return this.checkedSubregions;
	}
	
	public boolean isNoValueAdded() {
		return noValue != null;
	}
	
	public void setShowNoValue(boolean flag) {
		showNoValue = flag;
		notifyDataSetInvalidated();
	}

	@Override
	public void onFilterComplete(int count) {
		// Stored so that getItem can switch to the no-result row when the filter found nothing.
		countByFiltering = count;
		notifyDataSetInvalidated();
	}

}
