/*
 * Landscape table adapter that adds area, price and start date columns to each row; the three text
 * views are found once when a row is inflated and refilled on every bind.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;

public class TableAdapterLandscape extends TableAdapter {

    /**
     * Adds the three landscape-only columns to the shared row views.
     */
    private static class RowHandlerLandscape extends RowHandler {
        TextView square;
        TextView price;
        TextView date;
    }

    public TableAdapterLandscape(Context context, int tableType) {
        super(context, tableType);
    }

    @Override
    protected RowHandler getRowHandler() {
        return new RowHandlerLandscape();
    }

    @Override
    protected void onConvertViewInflate(RowHandler currentClassified, View convertView) {
        RowHandlerLandscape handler = (RowHandlerLandscape) currentClassified;
        handler.square = (TextView) convertView.findViewById(R.id.square);
        handler.price = (TextView) convertView.findViewById(R.id.price);
        handler.date = (TextView) convertView.findViewById(R.id.date);
    }

    /**
     * The date is formatted according to whether the display counts as extra large, as decided by
     * isXlargeDispay.
     */
    @Override
    protected void onConvertViewAfterInflate(RowHandler handler, Announcement currentAnnouncement) {
        RowHandlerLandscape currentClassified = (RowHandlerLandscape) handler;
        currentClassified.square.setText(currentAnnouncement.getSquares(context));
        currentClassified.price.setText(currentAnnouncement.getPriceAsString(context.getResources()));
        currentClassified.date.setText(currentAnnouncement.getStartDate(context, isXlargeDispay()));
    }
}
