package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.IrealtorTextView;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;

/**
 * Adapter, for displaying {@link CheckedTextView} list checked states
 */
public class RollValuesAdapter extends ArrayAdapter<RollSearchServerValue> {

    /**
     * In an adapter for a non-main property, this value is shown as row 0 and every other row
     * shifts down by one.
     */
    private RollSearchServerValue noValue; //value, for display "not necessary"
    private boolean addNoValue = false;

    private final boolean isSingleMode;
    private final SparseBooleanArray checkedValues;

    private final Typeface robotoNormal, robotoBold;

    private RollValuesAdapter(Context context, int rowRes, boolean isSingleMode, SearchProperty param){
        super(context, rowRes, param.getRollValues());
        this.addNoValue = !param.isMain();
        this.isSingleMode = isSingleMode;

        if(this.addNoValue)
            noValue = RollSearchServerValue.getNoValue(context);

        checkedValues = new SparseBooleanArray();

        //loading typefaces
        robotoNormal = IrealtorTextView.getRobotoNormal(context);
        robotoBold = IrealtorTextView.getRobotoBold(context);

        //Set checked values
        if(param.getUserSearchValue() != null){
            if(isSingleMode){
                RollSearchValue userValue = (RollSearchValue)param.getUserSearchValue();
                if(userValue.getValue() != null){
                    int id = userValue.getValue().getId();
                    checkedValues.put(id, true);
                }
            }else{
                // In multi mode the user value is assumed to be a SliderSearchValue; in single
                // mode it is assumed to be a RollSearchValue.
                SliderSearchValue sliderValue = (SliderSearchValue)param.getUserSearchValue();
                for(int i = 0; i < sliderValue.getValues().size(); i++){
                    int id = sliderValue.getValues().valueAt(i).getId();
                    checkedValues.put(id, true);
                }
            }
        }else if(addNoValue && isSingleMode){
            //set no value as checked value, if nothing else was checked
            //for single choice mode
            checkedValues.put(-2, true);
        }
    }

    public static RollValuesAdapter getInstance(Context context, SearchProperty param, int mode){
        int rowRes;
        boolean isSingle;
        // Roll type properties use single choice with region rows; all others use multi choice
        // with subregion rows.
        if(param.isRollType(mode)){
            rowRes = R.layout.row_region;
            isSingle = true;
        }else{
            rowRes = R.layout.row_subregion;
            isSingle = false;
        }

        return new RollValuesAdapter(context, rowRes, isSingle, param);
    }

    @Override
    public int getCount() {
        return addNoValue ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public RollSearchServerValue getItem(int position) {
        // Position 0 is the no value row, so list positions are one ahead of the underlying list.
        if(addNoValue)
            return  position == 0 ? noValue : super.getItem(position - 1);
        else
            return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView tv = (CheckedTextView) super.getView(position, convertView, parent);
        RollSearchServerValue value = getItem(position);

        // Checked state is looked up by value id, not position, so it stays correct with the
        // shifted rows.
        if(checkedValues.get(value.getId(), false)){
            tv.setChecked(true);
            tv.setTypeface(robotoBold);
        }else{
            tv.setChecked(false);
            tv.setTypeface(robotoNormal);
        }

        return tv;
    }

    public boolean isSingleMode(){
        return isSingleMode;
    }

    public boolean isChecked(RollSearchServerValue val){
        return checkedValues.get(val.getId(), false);
    }

    /**
     * If current adapter has single mode, clear all existent value and check new one, return true
     * if current value was added
     *
     * If current adapter has multi mode, check of value if it wasn't checked or remove, if value
     * was checked. Returns true, if value was added. Returns false, if value was removed
     *
     * @param valuePosition is position of {@link ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue}
     *                      object, need to add of value, depending on mode
     *
     * @return true, if value was added, or not or false, if it has already checked and will be removed
     */
    public boolean check(int valuePosition){
        RollSearchServerValue value = getItem(valuePosition);
        return check(value);
    }

    public boolean check(RollSearchServerValue value){
        boolean isWasAdded = false;

        if(isSingleMode){
            // Single mode keeps at most one checked id and always reports it as added. Multi mode
            // toggles the id on and off.
            checkedValues.clear();
            checkedValues.put(value.getId(), true);
            isWasAdded = true;
        }else{
            if(checkedValues.indexOfKey(value.getId()) < 0){
                checkedValues.put(value.getId(), true);
                isWasAdded = true;
            }else{
                checkedValues.delete(value.getId());
            }
        }

        // The list is fully invalidated so every visible row redraws its checked state and
        // typeface.
        notifyDataSetInvalidated();
        return isWasAdded;
    }

}
