/*
 * Feeds a ListView with saved search queries, one row per OutputXML. Each row shows the deal type
 * and region, the realty type and sort, the search parameters and the price. Rows are tracked by
 * list position in two ways: a single highlighted query set by checkQuery, and, in edit mode, a
 * set of positions ticked for deletion that selectRow toggles. saveState writes the ticked
 * positions and the edit mode to a Bundle, and the two-argument constructor reads them back. Rows
 * stay empty until setData supplies the list.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.lastsearches;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;

public class QuiresAdapter extends BaseAdapter{

    private final Context context;
    /**
     * Null until setData is called; getCount returns 0 in the meantime.
     */
    private List<OutputXML> quires;
    /**
     * The keys are the positions of ticked rows. Only the keys matter, since every stored value is
     * true.
     */
    private SparseBooleanArray selectedQueries;
    private View.OnClickListener onCheckBoxClickListener;
    private final String STATE_CHECKED_TO_DELETE = "CHECKED_TO_DELETE";
    private final String STATE_IS_EDIT_MODE = "IS_EDIT_MODE";
    private boolean isInEditMode = false;
    /**
     * Position of the highlighted row. The value -100 matches no position, so nothing is
     * highlighted until checkQuery is called.
     */
    private int checkedQuery = -100;

    public QuiresAdapter(Context context) {
        this(context, null);
    }

    public QuiresAdapter(Context context, Bundle in) {
        this.context = context;
        this.selectedQueries = new SparseBooleanArray();
        // Restores what saveState wrote: the edit mode flag and the ticked positions.
        if (in != null) {
            isInEditMode = in.getBoolean(STATE_IS_EDIT_MODE);
            int[] oldSelection = in.getIntArray(STATE_CHECKED_TO_DELETE);
            for (int value: oldSelection) {
                selectedQueries.put(value, true);
            }
        }
    }

    @Override
    public int getCount() {
        return quires != null ? quires.size() : 0;
    }

    @Override
    public OutputXML getItem(int position) {
        return quires.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the query's own ID, not its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // A holder is created once per inflated row and kept in the view's tag, so recycled rows
        // reuse their looked-up child views.
        if (convertView == null) {
            holder = new RowHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_quires, parent, false);
            holder.row = (ImageView) convertView.findViewById(R.id.row);
            holder.first = (TextView) convertView.findViewById(R.id.firstRow);
            holder.second = (TextView) convertView.findViewById(R.id.secondRow);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.deleteBox = (CheckBox) convertView.findViewById(R.id.deleteBox);

            convertView.setTag(holder);
            convertView.setBackgroundResource(R.drawable.query_bcg_selector);
        } else {
            holder = (RowHolder) convertView.getTag();
        }

        OutputXML currentXML = getItem(position);
        setFirstRow(holder, currentXML);
        setSecondRow(holder, currentXML);
        setDescription(holder, currentXML);
        setPrice(holder, currentXML);
        // The listener and the position tag are set on every bind because a recycled checkbox may
        // have belonged to another row. The tag lets the shared listener find which position was
        // clicked.
        holder.deleteBox.setOnClickListener(onCheckBoxClickListener);
        holder.deleteBox.setVisibility(isInEditMode ? View.VISIBLE : View.GONE);
        // The checked state is refreshed only in edit mode, since the box is hidden otherwise.
        if (isInEditMode) {
            holder.deleteBox.setChecked(selectedQueries.get(position, false));
        }
        holder.deleteBox.setTag(position);

        setRow(convertView, holder, position);

        return convertView;
    }

    private static class RowHolder {
        ImageView row;
        TextView first;
        TextView second;
        TextView description;
        TextView price;
        CheckBox deleteBox;
    }

    private void setRow(View row, RowHolder holder, int position) {
        int res;
        int resData;
        // The highlighted row gets the checked background and white text, and its row image is
        // shown.
        if (position == checkedQuery) {
            res = R.drawable.params_row_checked;
            resData = 0;

            int color = context.getResources().getColor(android.R.color.white);
            holder.first.setTextColor(color);
            holder.second.setTextColor(color);
            holder.description.setTextColor(color);
            holder.price.setTextColor(color);

            if (holder.row != null)
                holder.row.setVisibility(View.VISIBLE);
        } else {
            res = 0;
            // The row directly below the highlighted one gets no background on its data layout,
            // while every other row gets the not-checked drawable. For example, with checkedQuery
            // at 2, row 3 has none and rows 0, 1 and 4 have it.
            resData = position == checkedQuery + 1 ? 0 : R.drawable.query_row_not_checked;

            Resources res1 = context.getResources();
            holder.first.setTextColor(res1.getColor(R.color.fragment_advan_search_query_title_selector));
            holder.second.setTextColor(res1.getColor(R.color.fragment_advan_search_query_secondtext));
            holder.description.setTextColor(res1.getColor(R.color.fragment_advan_search_query_secondtext));
            holder.price.setTextColor(res1.getColor(R.color.fragment_advan_search_query_price));

            if (holder.row != null)
                holder.row.setVisibility(View.INVISIBLE);
        }

        row.setBackgroundResource(res);
        View dataLauout = row.findViewById(R.id.dataLayout);
        // Setting a background drawable can replace a view's padding with the drawable's own, so
        // the padding is read first and set back afterwards.
        int top = dataLauout.getPaddingTop();
        int bottom = dataLauout.getPaddingBottom();
        int left = dataLauout.getPaddingLeft();
        int right = dataLauout.getPaddingRight();

        dataLauout.setBackgroundResource(resData);
        dataLauout.setPadding(left, top, right, bottom);
    }

    private void setFirstRow(RowHolder holder, OutputXML xml) {
        StringBuilder builder = new StringBuilder();
        builder.append(xml.getRealtyDealType().getName())
                .append(" - ")
                .append(xml.getRegion().getName());

        holder.first.setText(builder.toString());
    }

    private void setSecondRow(RowHolder holder, OutputXML xml) {
        StringBuilder builder = new StringBuilder();
        // Removes the word "недвижимость" from the plural type name before appending the sort
        // name.
        builder.append(xml.getRealtyType().getNameMany().replace("недвижимость", ""))
                .append(", ")
                .append(xml.getSort().getName());

        holder.second.setText(builder.toString());
    }

    private void setDescription(RowHolder holder, OutputXML xml) {
        String description = xml.getSearchParametersAsString(1);
        if (description != null && description.length() > 0) {
            // The first two characters of the parameter string are cut off before it is shown.
            holder.description.setText(description != null ? description.substring(2) : " ");
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.INVISIBLE);
        }
    }

    private void setPrice(RowHolder holder, OutputXML xml) {
        holder.price.setText(xml.getPriceAsString(context));
    }

    public void setOnCheckBoxClickListener(View.OnClickListener onCheckBoxClickListener) {
        this.onCheckBoxClickListener = onCheckBoxClickListener;
    }

    public void setData(List<OutputXML> data) {
        this.quires = data;
        notifyDataSetChanged();
    }

    public void setInEditMode(boolean isInEditMode) {
        this.isInEditMode = isInEditMode;
        notifyDataSetInvalidated();
    }

    public boolean isInEditMode() {
        return isInEditMode;
    }

    /**
     * Toggles the position in or out of the deletion set, then invalidates so the checkboxes
     * redraw.
     */
    public void selectRow(int position) {
        if (selectedQueries.indexOfKey(position) < 0)
            selectedQueries.put(position, true);
        else
            selectedQueries.delete(position);
        notifyDataSetInvalidated();
    }

    public int getSelectedRowCount() {
        return selectedQueries.size();
    }

    public List<OutputXML> getSelectedXML() {
        // Items come out in ascending position order, because SparseBooleanArray keeps its keys
        // sorted. The positions refer to the list currently set by setData.
        List<OutputXML> selectedQueries = new ArrayList<OutputXML>(this.selectedQueries.size());
        for (int i = 0; i < this.selectedQueries.size(); i++) {
            selectedQueries.add(getItem(this.selectedQueries.keyAt(i)));
        }

        return selectedQueries;
    }
    
    public void clearSelectedRows() {
        selectedQueries.clear();
        notifyDataSetInvalidated();
    }

    public void saveState(Bundle out) {
        // Only the keys are saved; the constructor restores each of them as true.
        int[] selection = new int[selectedQueries.size()];
        for (int i = 0; i < selectedQueries.size(); i++) {
            selection[i] = selectedQueries.keyAt(i);
        }
        out.putIntArray(STATE_CHECKED_TO_DELETE, selection);
        out.putBoolean(STATE_IS_EDIT_MODE, isInEditMode);
    }

    /**
     * Passing any value that is not a row position clears the highlight.
     */
    public void checkQuery(int position) {
        this.checkedQuery = position;
        notifyDataSetInvalidated();
    }

    public int getCheckedQuery() {
        return checkedQuery;
    }
}
