/*
 * Lists five fixed status filters for a single-choice list and tracks which status code is
 * checked. checkStatus changes the choice and redraws the rows, and getView checks the row whose
 * code matches. saveState and the Bundle constructor carry the choice across recreation.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.FilterByStatus;

/**
 * Status filters of my classifieds (all, published, hidden, rejected, sold) with one checked; the
 * item id is the status code.
 */
public class FilterByStatusAdapter extends BaseAdapter {

    private static final String STATE_CHECKED_STATUS = "FILTER_BY_STATUS_CHECKED_STATUS";

    private final Context context;

    private final List<FilterByStatus> data;

    private int checkedStatus;

    public FilterByStatusAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // The order of these adds is the order of the rows.
        data = new ArrayList<FilterByStatus>(5);
        data.add(FilterByStatus.getStatusAllFilter(res));
        data.add(FilterByStatus.getStatusPublishedFilter(res));
        data.add(FilterByStatus.getStatusHiddenFilter(res));
        data.add(FilterByStatus.getStatusRejectedFilter(res));
        data.add(FilterByStatus.getStatusSoldFilter(res));
        // A filter is built only to read its code, so the default choice is the all filter.
        checkedStatus = FilterByStatus.getStatusAllFilter(res).getCode();
    }

    /**
     * Restores the checked status written by saveState.
     */
    public FilterByStatusAdapter(Context context, Bundle savedState) {
        this(context);
        // Falls back to the all-filter code when the bundle has no saved value.
        checkedStatus = savedState.getInt(STATE_CHECKED_STATUS, checkedStatus);
    }

    public void saveState(Bundle outState) {
        outState.putInt(STATE_CHECKED_STATUS, checkedStatus);
    }

    public void checkStatus(int statusId) {
        // Any int is accepted; a code that matches no filter leaves every row unchecked.
        checkedStatus = statusId;
        notifyDataSetChanged();
    }

    public int getCheckedStatus() {
        return checkedStatus;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FilterByStatus getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The status code, which the dialog reads back as the checked status.
        return data.get(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View content = convertView;
        if (content == null) {
            // The root of row_region must be a CheckedTextView for the cast below.
            content = LayoutInflater.from(context).inflate(R.layout.row_region, parent, false);
        }
        CheckedTextView rowText = (CheckedTextView) content;
        rowText.setText(getItem(position).getName());
        // Example: after checkStatus with the published filter's code, only that row is checked on
        // the next redraw.
        rowText.setChecked(getItem(position).getCode() == checkedStatus);
        return content;
    }
}
