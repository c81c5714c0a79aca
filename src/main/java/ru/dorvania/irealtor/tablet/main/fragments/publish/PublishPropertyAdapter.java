/*
 * Adapter for publishing parameters that adds a second row kind to the advanced search list.
 * Properties whose edit control type is "checkbox" get a CheckedTextView row that shows the name
 * and the BooleanValue state. All other properties use the parent's row, plus a main-property
 * icon, and the description row is left blank.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.AdvancedSearchAdapter;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BooleanValue;

public class PublishPropertyAdapter extends AdvancedSearchAdapter {

	private final int VALUE_TYPE = 0;
	private final int CHECKBOX_TYPE = 1;

	public PublishPropertyAdapter(Context context, Bundle savedInstanceState) {
		super(context, savedInstanceState);
	}

	/**
	 * Two view types make ListView recycle convertViews only within the same kind, which the cast
	 * of the row tag to CheckBoxRowHolder relies on.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		BaseSearchProperty property = getItem(position);
		// Only the exact string "checkbox" selects the checkbox row; any other control type uses
		// the value row.
		return property.getEditControlType().equals("checkbox") ? CHECKBOX_TYPE
				: VALUE_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (getItemViewType(position) == CHECKBOX_TYPE) {
			CheckBoxRowHolder holder = null;

			if (row == null) {
				holder = new CheckBoxRowHolder();

				row = LayoutInflater.from(context).inflate(
						R.layout.row_publish_param_checkbox, parent, false);

				holder.value = (CheckedTextView) row
						.findViewById(R.id.paramName);

				row.setTag(holder);
			} else {
				holder = (CheckBoxRowHolder) row.getTag();
			}

			BaseSearchProperty currentBooleanProperty = getItem(position);
			// Checkbox properties are cast to BooleanValue; when no value is set, the row shows
			// unchecked.
			BooleanValue booleanValue = (BooleanValue) currentBooleanProperty
					.getUserSearchValue();

			holder.value.setText(currentBooleanProperty.getDisplayName());
			holder.value.setChecked(booleanValue == null ? false : booleanValue
					.isChecked());
		} else {
			row = super.getView(position, convertView, parent);
		}

		return row;
	}

	@Override
	protected void setRowData(View row, AdvancedSearchAdapter.RowHolder holder,
			BaseSearchProperty currentParam, int position) {
		super.setRowData(row, holder, currentParam, position);

		// Passing 0 for non-main parameters clears an icon that a recycled row may still carry.
		holder.paramName.setCompoundDrawablesWithIntrinsicBounds(0, 0, currentParam.isMain() ? R.drawable.property_main_icon : 0, 0);
		// the description parameter shows no value in its row
		if (currentParam.getId() == -17) {
			holder.paramValue.setText("");
		}
	}

	private static class CheckBoxRowHolder {
		CheckedTextView value;
	}

}
