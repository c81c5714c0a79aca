/*
 * Adapts a map of last searches, keyed by Long id, to a list. Each row shows one map value as
 * text, and rows alternate between even and odd backgrounds. A null map counts as empty until
 * setData supplies one and refreshes the list.
 */
package ru.dorvania.irealtor.tablet.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

import ru.dorvania.irealtor.R;

public class MainLastSearchesAdapter extends BaseAdapter {

	private final Context context;
	private Map<Long, String> lastSearches;

	public MainLastSearchesAdapter(Context context) {
		this(context, null);
	}

	public MainLastSearchesAdapter(Context context,
			Map<Long, String> lastSearches) {
		super();
		this.context = context;
		this.lastSearches = lastSearches;
	}

	@Override
	public int getCount() {
		// A null map gives 0 rows, so getItem and getItemId, which do not check for null, are not
		// reached.
		return lastSearches != null ? lastSearches.size() : 0;
	}

	@Override
	public String getItem(int position) {
		// Copies the values to an array on each call. getItemId pairs keys by the same position,
		// which relies on values() and keySet() iterating the map in one order.
		return lastSearches.values().toArray(new String[0])[position];
	}

	@Override
	public long getItemId(int position) {
		return lastSearches.keySet().toArray(new Long[0])[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Resources res = context.getResources();
		if (convertView == null) {
			// Inflated without a parent, so the row's layout params are set explicitly, with
			// height from the dimen resource.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_last_searches, null);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					res.getDimensionPixelSize(R.dimen.main_last_searches_row_height));
			convertView.setLayoutParams(params);
		}
		// Even positions get the even selector, so row 3 gets the odd one. The inflated root must
		// be a TextView for the cast below.
		convertView
				.setBackgroundResource(position % 2 == 0 ? R.drawable.main_last_searches_list_selector_even
						: R.drawable.main_last_searches_list_selector_odd);
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}

	public void setData(Map<Long, String> lastSearches) {
		this.lastSearches = lastSearches;
		notifyDataSetChanged();
	}
}
