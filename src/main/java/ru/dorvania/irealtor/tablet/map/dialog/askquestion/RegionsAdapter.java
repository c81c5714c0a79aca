/*
 * Binds a list of Region items to CheckedTextView rows built from the row_region layout, checking
 * at most one region by ID and showing it, plus a fixed set of region IDs, in bold Roboto. Two
 * pieces of shared state drive every row: the checked region ID and a single enabled flag.
 * check(...) and setAllRowsEnabled(...) change that state and invalidate the data set so getView
 * re-applies check mark, typeface and enabled state to every visible row.
 */
package ru.dorvania.irealtor.tablet.map.dialog.askquestion;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Region;

public class RegionsAdapter extends ArrayAdapter<Region>{

    /**
     * Starts at -1, so no row is checked until check(...) is called, unless some region has that
     * ID.
     */
    private int checkedRegionID = -1;
    
    /**
     * One flag for the whole list: rows are enabled or disabled together, never per position.
     */
    private boolean isAllRowsEnabled = true;
    
    private final Typeface robotoNormal;
    private final Typeface robotoBold;
    
    public RegionsAdapter(Context context, List<Region> objects) {
        super(context, R.layout.row_region, objects);
        robotoNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates row_region and sets the text from the Region's toString(); the
        // cast requires that layout's root to be a CheckedTextView.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        Region currentRegion = getItem(position);
        setRow(row, currentRegion);
        // Must be set on every bind because recycled rows keep the state they last had.
        row.setEnabled(isAllRowsEnabled);
        return row;
    }
    
    private void setRow(CheckedTextView row, Region currentRegion) {
        Typeface type;
        boolean isChecked;
        // A checked region is always bold; an unchecked one is bold only if its ID is in
        // isMainRegion, otherwise normal.
        if(currentRegion.getId() == checkedRegionID) {
            type = robotoBold;
            isChecked = true;
        } else {
            isChecked = false;
            if(isMainRegion(currentRegion.getId())) {
                type = robotoBold;
            } else {
                type = robotoNormal;
            }
        }
        row.setChecked(isChecked);
        row.setTypeface(type);
    }
    
    /**
     * True only for the four IDs listed, e.g. 4588 gives bold and 4589 gives normal.
     */
    private boolean isMainRegion(int regionID) {
        boolean isMain;
        switch (regionID) {
            case 1:
            case 2:
            case 4588:
            case 4593:
                isMain = true;
                break;
            default:
                isMain = false;
                break;
        }
        return isMain;
    }
    
    public void check(Region regionToCheck) {
        // A null region is ignored and the previous check is kept.
        if(regionToCheck != null) {
            checkedRegionID = regionToCheck.getId();
            notifyDataSetInvalidated();
        }
    }
    
    public void check(int regionPosition) {
        // The position must be within the list, since getItem reads the backing list at that
        // index.
        check(getItem(regionPosition));
    }
    
    public int getCheckedRegionID(){
    	return checkedRegionID;
    }
    
    public void setAllRowsEnabled(boolean isAllRowsEnabled) {
        this.isAllRowsEnabled = isAllRowsEnabled;
        notifyDataSetInvalidated();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Ignores the position, so disabling blocks clicks on every row at once.
        return isAllRowsEnabled;
    }
}
