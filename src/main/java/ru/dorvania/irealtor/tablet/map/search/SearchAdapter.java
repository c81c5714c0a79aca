/*
 * Lists addresses and, while showing saved results, adds a synthetic first row (a FakeAddress
 * drawn in blue) that moves the real items down by one. getCount and getItem both apply this
 * offset: with 3 stored addresses the count is 4, and position 2 maps to stored item 1. updateData
 * replaces the contents and sets the mode. Only the mode is written to and read from a Bundle.
 */
package ru.dorvania.irealtor.tablet.map.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.FakeAddress;

class SearchAdapter extends ArrayAdapter<Address>
{
    private static final String BUNDLE_IS_SHOW_PREVIOUS = "adapter_is_show_previous";

    /**
     * Starts true, so a new adapter shows the extra first row.
     */
    private boolean showSavedResult = true;

    public SearchAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public Address getItem(int position)
    {
        // A new FakeAddress is built on each call for row 0.
        return showSavedResult
                ? (position == 0 ? new FakeAddress(getContext().getResources()) : super.getItem(position - 1))
                : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // ArrayAdapter's getView takes the row's item from the overridden getItem, so row 0 shows
        // the FakeAddress.
        TextView myPositionText = (TextView) super.getView(position, convertView, parent);
        myPositionText.setTextColor((position == 0 && showSavedResult) ? Color.BLUE : Color.BLACK);
        return myPositionText;
    }

    @Override
    public int getCount()
    {
        return showSavedResult ? super.getCount() + 1 : super.getCount();
    }

    public void updateData(List<Address> addresses, boolean showSavedResilt)
    {
        clear();
        addAll(addresses);
        // The flag is set before the final notify, so observers see the new count including or
        // excluding the extra row.
        showSavedResult = showSavedResilt;
        notifyDataSetChanged();
    }

    public void saveInstance(Bundle out)
    {
        out.putBoolean(BUNDLE_IS_SHOW_PREVIOUS, showSavedResult);
    }

    public void restoreInstance(Bundle in)
    {
        // Defaults to true when the key is missing.
        showSavedResult = in.getBoolean(BUNDLE_IS_SHOW_PREVIOUS, true);
    }

    public boolean isShownSavedResults()
    {
        return showSavedResult;
    }
}
