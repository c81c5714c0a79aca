/*
 * Backs the status list of ChangeClassifiedStatusDialog. A SparseArray maps status keys to their
 * display strings, and each row is a CheckedTextView whose check mark and colour depend on its
 * key. Each row's key is returned as its item id, and the row whose key equals currentStatus is
 * checked. changeCurrentStatuc moves the check and redraws the list.
 */
package ru.dorvania.irealtor.tablet.map.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import ru.dorvania.irealtor.R;

public class ChangeStatusAdapter extends BaseAdapter {

    private final Context context;

    private final SparseArray<String> data;

    private int currentStatus;

    public ChangeStatusAdapter(Context context, String dealType, int currentStatus) {
        this.context = context;
        this.currentStatus = currentStatus;

        // SparseArray keeps its keys in ascending order, so positions follow 12, 14, then 17 when
        // present. dealType must not be null, since equals is called on it. "rent" gives 2 rows,
        // and any other value gives 3.
        data = new SparseArray<>(3);
        Resources res = context.getResources();
        //заполняем в зависимости от контекста
        data.put(12, res.getString(R.string.classified_status_published));
        data.put(14, res.getString(R.string.classified_status_hidden));
        //продан доступен только для покупки
        if (!dealType.equals("rent"))
            data.put(17, res.getString(R.string.classified_status_saled));
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        // valueAt reads by position in key order; position 0 is always the string stored under key
        // 12.
        return data.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // This returns the status key rather than the position; for example, position 1 gives 14.
        return data.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View content = convertView;
        if (content == null) {
            content = LayoutInflater.from(context).inflate(R.layout.row_region, parent, false);
        }
        // The root of the row_region layout must be a CheckedTextView, or this cast fails.
        CheckedTextView rowText = (CheckedTextView) content;
        rowText.setText(getItem(position));
        //зависимо от статуса, меняем цвет
        int rowStatus = (int) getItemId(position);
        Resources res = context.getResources();
        if (rowStatus == 12) {
            rowText.setCheckMarkDrawable(R.drawable.radio_button_status_published);
            rowText.setTextColor(res.getColorStateList(R.color.status_published_color_selector));
        } else if (rowStatus == 14) {
            rowText.setCheckMarkDrawable(R.drawable.radio_button_status_hided);
            rowText.setTextColor(res.getColorStateList(R.color.status_hidden_color_selector));
        } else if (rowStatus == 17) {
            rowText.setCheckMarkDrawable(R.drawable.radio_button_status_sell);
            rowText.setTextColor(res.getColorStateList(R.color.status_sale_color_selctor));
        }
        // If currentStatus matches none of the keys, no row is checked.
        rowText.setChecked(rowStatus == currentStatus);
        return content;
    }

    public void changeCurrentStatuc(int statusID) {
        this.currentStatus = statusID;
        // notifyDataSetChanged makes the list redraw its rows, so the check moves to the new
        // status.
        this.notifyDataSetChanged();
    }
}
