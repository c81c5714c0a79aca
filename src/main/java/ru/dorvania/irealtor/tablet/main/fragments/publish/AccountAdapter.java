/*
 * Shows a list of name/value pairs as two-text rows in a list view, reusing recycled rows through
 * a holder kept in each row's tag. The list passed to the constructor is the adapter's data
 * itself: clear and addAll change it in place, so callers must call notifyDataSetChanged
 * afterwards for the list view to redraw.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.apache.http.NameValuePair;

import ru.dorvania.irealtor.R;

public class AccountAdapter extends BaseAdapter {
	private final List<NameValuePair> accountInfo; 
	private final Context context;
	
	public AccountAdapter(Context context, List<NameValuePair> accountInfo) {
		this.context = context;
		this.accountInfo = accountInfo;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return accountInfo == null ? 0 : accountInfo.size();
	}

	@Override
	public NameValuePair getItem(int position) {
		return accountInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever clear or addAll reorder the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		
		// With no recycled row, inflate one and look up its two text views once; recycled rows
		// take them from the tag.
		if (convertView == null) {
			holder = new RowHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.row_account_details, parent, false);
			holder.detailName = (TextView)convertView.findViewById(R.id.name);
			holder.detailValue = (TextView)convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder)convertView.getTag();
		}
		
		NameValuePair data = getItem(position);
		holder.detailName.setText(data.getName());
		holder.detailValue.setText(data.getValue());
		
		return convertView;
	}
	
	/**
	 * Empties the list given to the constructor, not a copy.
	 */
	public void clear() {
		accountInfo.clear();
	}
	
	public void addAll(List<NameValuePair> accountInfo) {
		this.accountInfo.addAll(accountInfo);
	}
	/**
	 * Caches the two text views so scrolling avoids repeated findViewById calls.
	 */
	private static class RowHolder {
		TextView detailName;
		TextView detailValue;
	}
}
