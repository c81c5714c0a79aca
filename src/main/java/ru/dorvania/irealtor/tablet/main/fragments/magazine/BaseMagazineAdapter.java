/*
 * Binds an EntityList to rows of title, text and an optional date, leaving the layout, the text
 * binding and the item dates to subclasses. getView inflates a row once, keeps its views in a
 * RowHolder stored in the row's tag and reuses them when the row is recycled. getRowHolder,
 * onInflateLayout and onAfterInflateLayout let subclasses widen the holder and bind extra views.
 * The date appears only where an item falls on a different calendar day than the one before it.
 * updateData and selectItem both notify the list so that rows are bound again.
 */
package ru.dorvania.irealtor.tablet.main.fragments.magazine;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseEntity;
import ru.dorvania.irealtor.tablet.entity.EntityList;

/**
 * Base adapter of the magazine-like lists (magazine, advice): title, text and a date shown only on
 * the first row of each day; the opened item is highlighted.
 */
public abstract class BaseMagazineAdapter<T extends EntityList<?>> extends BaseAdapter {

	protected final Context context;
	/**
	 * Null until updateData is called; getCount reports 0 until then.
	 */
	private T data;
	/**
	 * -1 matches no position, so every row stays transparent until selectItem is called.
	 */
	private int selectedItem = -1;

	/**
	 * Views of one row, kept in the row's tag.
	 */
	protected static class RowHolder {
		TextView title;
		TextView text;
		TextView date;
	}

	public BaseMagazineAdapter(Context context) {
		this.context = context;
	}

	public void updateData(T data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void selectItem(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data != null ? data.getItemsCount() : 0;
	}

	@Override
	public BaseEntity getItem(int position) {
		// Callers only pass positions below getCount, so data has already been set here.
		return data.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(getLayoutID(), parent, false);
			// A subclass may return a wider holder here and fill its extra views in
			// onInflateLayout.
			holder = getRowHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			onInflateLayout(convertView, holder);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds the views found when it was inflated.
			holder = (RowHolder) convertView.getTag();
		}
		BaseEntity obj = getItem(position);
		setTextViewData(obj, holder.title, holder.text, position);

		// Дата показывается только у первой записи дня
		long date = getCurrentItemDate(position);
		// For example, two items dated on the same calendar day: the second row hides its date,
		// while the first row always shows one.
		if (isSameDay(date, getPreviousItemDate(position))) {
			holder.date.setVisibility(View.GONE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateFormat.getLongDateFormat(context).format(new Date(date)));
		}

		// Set on every bind, because a recycled row keeps the background of the item it showed
		// before.
		convertView.setBackgroundResource(position == selectedItem ? android.R.color.white : android.R.color.transparent);
		onAfterInflateLayout(obj, convertView, position, holder);
		return convertView;
	}

	/**
	 * The previous date of the first row is 0, which never falls on the same day.
	 */
	private boolean isSameDay(long date, long previousDate) {
		if (previousDate == 0) {
			return false;
		}
		// Both dates are split in the device's default time zone. Year and day of year must both
		// match, so the same day of year in two different years counts as different days.
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(date);
		Calendar previous = Calendar.getInstance();
		previous.setTimeInMillis(previousDate);
		return current.get(Calendar.YEAR) == previous.get(Calendar.YEAR)
				&& current.get(Calendar.DAY_OF_YEAR) == previous.get(Calendar.DAY_OF_YEAR);
	}

	protected RowHolder getRowHolder() {
		return new RowHolder();
	}

	protected void onInflateLayout(View root, RowHolder holder) {
	}

	protected void onAfterInflateLayout(BaseEntity obj, View root, int position, RowHolder holder) {
	}

	protected abstract int getLayoutID();

	protected abstract void setTextViewData(BaseEntity obj, TextView title, TextView text, int position);

	protected abstract long getCurrentItemDate(int position);

	/**
	 * Must return 0 for the first row so that its date is always shown.
	 */
	protected abstract long getPreviousItemDate(int position);
}
