/*
 * Portrait table adapter with one extra column whose content follows the active sort of the
 * table's data source: the price for best, distance, price and newest sorts, the area for area
 * sorts and the publication date for date sorts. Because onConvertViewAfterInflate runs after the
 * base class sets price change visibility, this class overrides it and shows the price change
 * lines only for price-type sorts.
 */
package ru.dorvania.irealtor.tablet.map.tablelist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.ClassfiedSort;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;

public class TableAdapterPortrait extends TableAdapter {

    /**
     * Only one column is added, since its content switches with the sort.
     */
    private static class RowHandlerPortrait extends RowHandler {
        TextView sortColumnData;
    }

    public TableAdapterPortrait(Context context, int tableType) {
        super(context, tableType);
    }

    @Override
    protected RowHandler getRowHandler() {
        return new RowHandlerPortrait();
    }

    @Override
    protected void onConvertViewInflate(RowHandler currentClassified, View convertView) {
        RowHandlerPortrait handler = (RowHandlerPortrait) currentClassified;
        handler.sortColumnData = (TextView) convertView.findViewById(R.id.sortColumnData);
    }

    @Override
    protected void onConvertViewAfterInflate(RowHandler handler, Announcement currentAnnouncement) {
        RowHandlerPortrait currentClassified = (RowHandlerPortrait) handler;
        currentClassified.sortColumnData.setText(getSortData(currentClassified, currentAnnouncement));
    }

    /**
     * The sort comes from the same source that getData uses for this table type. The id name is
     * first compared with exact names and then searched for substrings, with the groups tried in
     * order, so a name matching the price group is shown as a price before the area or date groups
     * are checked. A name matching no group leaves the column empty.
     */
    private String getSortData(RowHandlerPortrait handler, Announcement classified) {
        String sortData = null;
        ClassfiedSort currentSort = null;

        if(tableType == 0){
            currentSort = ClassfiedManager.getFavourites(context).getSort();
        }
        else if(tableType == 1){
            currentSort = mng.getLastClassfiedData().getOutputXML()
                    .getSort();
        }

        else if(tableType == 3)
        {
            currentSort = mng.getLastClassfiedData().getOutputXML()
                    .getSort();

        }

        else if(tableType == 4)
        {
            currentSort = mng.getLastClassfiedData().getOutputXML()
                    .getSort();
        }

        else if (tableType == 2) {
            currentSort = ClassfiedManager.getHistory(context).getSort();
        }

        // Both lines are hidden first. With "sortSquareAsc", for example, they stay hidden even
        // when the announcement has price changes.
        handler.priceChange.setVisibility(View.GONE);
        handler.priceChangeDate.setVisibility(View.GONE);

        if (currentSort.getIdName().equals("sortBest")
                || currentSort.getIdName().equals("sortDistanceAsc")
                || currentSort.getIdName().equals("sortPriceAsc")
                || currentSort.getIdName().equals("sortPriceDesc")
                || currentSort.getIdName().contains("price")
                ||currentSort.getIdName().equals("sortNew") ) {
            // Shown only when there is at least one price change to display.
            if (classified.getPriceChanges() != null && !classified.getPriceChanges().isEmpty()) {
                handler.priceChange.setVisibility(View.VISIBLE);
                handler.priceChangeDate.setVisibility(View.VISIBLE);
            }
            sortData = classified.getPriceAsString(context
                    .getResources());
        } else if (currentSort.getIdName().equals("sortSquareAsc")
                || currentSort.getIdName().equals("sortSquareDesc")
                || currentSort.getIdName().contains("square") ) {
            sortData = classified.getSquares(context);
        } else if (currentSort.getIdName().equals("sortPublishedDateAsc")
                || currentSort.getIdName().equals("sortPublishedDateDesc")
                || currentSort.getIdName().contains("publish_date") ) {
            // The date is always formatted as for a display that is not extra large, unlike the
            // landscape column.
            sortData = classified.getStartDate(context, false);
        }
        return sortData;
    }
}
