/*
 * List adapter that renders each Subregion as a checkable row, checked and in bold when its id is
 * set in a SparseBooleanArray. The array is keyed by subregion id, not by list position. check and
 * unCheck change the array and invalidate the list so that rows are redrawn from it.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Subregion;

public class SubregionAdapter extends ArrayAdapter<Subregion> {

    private final Typeface robotoNormal, robotoBold;
    private SparseBooleanArray checkedPositions;

    public SubregionAdapter(Context context, List<Subregion> objects, SparseBooleanArray checkedPositions) {
        super(context, R.layout.row_subregion, objects);
        setCheckedPositions(checkedPositions);
        robotoNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
    }

    public SubregionAdapter(Context context, List<Subregion> objects) {
        this(context, objects, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView rowView;
        rowView = (CheckedTextView) super.getView(position, convertView, parent);
        // Looks up the item's id, and an id missing from the array counts as unchecked. The cast
        // requires the row layout's root to be a CheckedTextView.
        rowView.setChecked(checkedPositions.get(getItem(position).getId(), false));
        rowView.setTypeface(rowView.isChecked() ? robotoBold : robotoNormal);
        return rowView;
    }

    public void check(Subregion subregion) {
        checkedPositions.put(subregion.getId(), true);
        notifyDataSetInvalidated();
    }

    public void unCheck(Subregion subregion) {
        // Removes the key rather than storing false, so the array only holds selected ids.
        checkedPositions.delete(subregion.getId());
        notifyDataSetInvalidated();
    }

    public boolean isContains(Subregion subregion) {
        return checkedPositions.get(subregion.getId(), false);
    }

    public SparseBooleanArray getCheckedArray() {
        return checkedPositions;
    }

    public void setCheckedPositions(SparseBooleanArray checkecPositions) {
        // A null array is replaced with an empty one so lookups never hit null. A non-null one is
        // kept as given, so check and unCheck write into the caller's object.
        if (checkecPositions == null) {
            this.checkedPositions = new SparseBooleanArray();
        } else {
            this.checkedPositions = checkecPositions;
        }
    }
}
