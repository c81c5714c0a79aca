/*
 * Feeds search parameters to a list, one row per parameter, showing its display name and the
 * user's chosen value as text. Rows are inflated once and then reused through a RowHolder kept in
 * the view tag. The adapter keeps a single selected row index. The constructor restores it from a
 * Bundle, and saveState writes it back under the same key. In landscape the selected row gets a
 * checked background and a visible marker, and the row right below it loses its value background.
 * In portrait only the value colour shows whether a value is set.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;

public class AdvancedSearchAdapter extends BaseAdapter {

	/**
	 * Key that both the constructor and saveState use for selectedRow.
	 */
	private final String BUNDLE_SELECTED_ROW = "SELECTED_ROW";

	/**
	 * Negative sentinel, so it never equals a real position, and selectedRow + 1 (-99) matches no
	 * row either.
	 */
	public final static int NOTHING_CHECKED = -100;

	protected final Context context;

	private SearchProperties params;

	/**
	 * Index of the highlighted row, compared with each position while rows are drawn.
	 */
	private int selectedRow = NOTHING_CHECKED;

	public AdvancedSearchAdapter(Context context, Bundle inState) {
		this.context = context;

		if (inState != null) {
			// A bundle without the key also yields NOTHING_CHECKED.
			selectedRow = inState.getInt(BUNDLE_SELECTED_ROW, NOTHING_CHECKED);
		}
	}

	@Override
	public int getCount() {
		// Until setData supplies properties, the list reports zero rows.
		return params != null ? params.getCount() : 0;
	}

	@Override
	public BaseSearchProperty getItem(int position) {
		return params.getParamAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setData swaps the properties.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RowHolder holder;

		// No recycled view, so inflate one and cache its child lookups; recycled views reuse the
		// cached holder.
		if (view == null) {
			holder = new RowHolder();
			view = LayoutInflater.from(context).inflate(R.layout.row_advanced_search_params, parent, false);

			holder.paramName = (TextView) view.findViewById(R.id.paramName);
			holder.paramValue = (TextView) view.findViewById(R.id.paramValue);
			// The marker image may be absent from the layout, so setRowData checks it for null
			// before use.
			holder.row = (ImageView) view.findViewById(R.id.row);

			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}

		BaseSearchProperty currentParam = getItem(position);
		setRowData(view, holder, currentParam, position);
		return view;
	}

	/**
	 * Задает данные одной строчки в списке
	 * 
	 * @param view
	 *            View строчки
	 * @param holder
	 *            ViewHolder с данными
	 * @param currentParam
	 *            Объект параметра с данными
	 * @param position
	 *            Номер позиции
	 */
	protected void setRowData(View view, RowHolder holder, BaseSearchProperty currentParam, int position) {
		holder.paramName.setText(currentParam.getDisplayName());
		holder.paramValue.setText(currentParam.getUserSearchValueAsString(context));

		// Landscape draws the selection styling; portrait only recolours the value.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (position == selectedRow) {
				// isSelected means the parameter has a value, and isChecked means this is the
				// selected row.
				setRowState(view, holder.paramName, holder.paramValue, position, currentParam.getUserSearchValue() != null, true);
				if (holder.row != null) {
					holder.row.setVisibility(View.VISIBLE);
				}
			} else {
				setRowState(view, holder.paramName, holder.paramValue, position, currentParam.getUserSearchValue() != null, false);
				if (holder.row != null) {
					holder.row.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Portrait leaves backgrounds and padding untouched and colours the value by whether
			// one is set.
			holder.paramValue.setTextColor(context.getResources().getColor(
					currentParam.getUserSearchValue() != null ? R.color.fragment_advanced_search_tab_selected_color
							: R.color.fragment_advanced_search_row_def_text_color));
		}
	}

	/**
	 * Устанавливает состояние строки
	 * 
	 * @param view
	 *            Строка
	 * @param paramName
	 *            TextView для названия
	 * @param paramValue
	 *            TextView для значения
	 * @param position
	 *            Номер позиции
	 * @param isChecked
	 *            Выделена ли строка
	 */
	private void setRowState(View view, TextView paramName, TextView paramValue, int position, boolean isSelected, boolean isChecked) {
		// The colour variables first hold resource ids and are replaced by resolved colours
		// further down.
		int typeFontColor, valueFontColor, valueBackground, rowBackground;
		// Padding is read before the backgrounds change, because setting a drawable background can
		// replace the view's padding. It is restored at the end, with top and bottom forced to
		// zero.
		int paramNamePaddingLeft = paramName.getPaddingLeft();
		int paramValuePaddingRight = paramValue.getPaddingRight();

		if (isChecked) {
			typeFontColor = R.color.fragment_advanced_search_row_selected_text_color;
			valueFontColor = R.color.fragment_advanced_search_row_selected_text_color;
			// A resource id of 0 clears the background.
			valueBackground = 0;
			rowBackground = R.drawable.params_row_checked;
		} else {
			typeFontColor = R.color.fragment_advanced_search_row_def_text_color;
			valueFontColor = isSelected ? R.color.fragment_advanced_search_tab_selected_color
					: R.color.fragment_advanced_search_row_def_text_color;

			// The row just below the selected one drops its value background; for example, with
			// selectedRow 3, row 4 gets none.
			if (position == selectedRow + 1) {
				valueBackground = 0;
			} else {
				valueBackground = R.drawable.params_row_notchecked;
			}

			rowBackground = 0;
		}

		typeFontColor = context.getResources().getColor(typeFontColor);
		valueFontColor = context.getResources().getColor(valueFontColor);

		view.setBackgroundResource(rowBackground);
		paramName.setBackgroundResource(valueBackground);
		paramValue.setBackgroundResource(valueBackground);
		paramName.setTextColor(typeFontColor);
		paramValue.setTextColor(valueFontColor);
		paramName.setPadding(paramNamePaddingLeft, 0, 0, 0);
		paramValue.setPadding(0, 0, paramValuePaddingRight, 0);
	}

	public void setData(SearchProperties params) {
		this.params = params;
		// Redraws the list so the new rows and count are shown.
		notifyDataSetChanged();
	}

	public int getSelectedRow() {
		return selectedRow;
	}

	/**
	 * Пометить строку как выделенную
	 * 
	 * @param position
	 *            номер строки
	 */
	public void selectRow(int position) {
		selectedRow = position;
		// Redraws every row, since a selection change restyles the old and new selected rows and
		// the row below each.
		notifyDataSetInvalidated();
	}

	/**
	 * Сохранить состояние адаптера
	 * 
	 * @param outState
	 *            Bundle, куда сохранить параметры
	 */
	public void saveState(Bundle outState) {
		// Stores the selection so a new adapter built with this bundle restores it.
		outState.putInt(BUNDLE_SELECTED_ROW, selectedRow);
	}

	/**
	 * Обертка для View объектов строки
	 */
	public static class RowHolder {
		public TextView paramName;
		public TextView paramValue;
		public ImageView row;

		/**
		 * Only this class, subclasses and the package can create holders; getView is where rows
		 * get them.
		 */
		protected RowHolder() {
		}
	}

}
