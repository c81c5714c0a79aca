/*
 * Keeps the "from" and "to" pickers in order and turns their positions into a
 * RangeRollSearchValue. Position 0 on either picker means no bound and is stored as
 * Integer.MAX_VALUE. After each change the listener moves the other picker if needed, builds the
 * value and reports it. A value with no range set is reported as null.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;

import java.text.NumberFormat;
import java.text.ParseException;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;

/**
 * Listener listens changes in {@link net.simonvt.numberpicker.NumberPicker} pickers, works only with pickers
 * with range values
 */
public class RangeRollListener extends BasePickerListener {

    /**
     * Passed to the RangeRollSearchValue constructor.
     */
    private Context context;

    public RangeRollListener(NumberPicker first, NumberPicker second, PickerFragment.PickerValueCallback callback, SearchProperty property, Context context){
        super(first, second, callback, property);

        this.context = context;
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int newDragValue) {
        boolean currentPickerIsFirst = numberPicker.equals(first);

        if(currentPickerIsFirst){
            // Only applies when "to" has a bound (position above 0). Example: "to" at 3 and "from"
            // dragged to 5 moves "to" to 5. When "to" is at 0, nothing moves.
            if(second.getValue() > 0 && newDragValue > second.getValue()){
                //set to value -> it cannot be lower then from
                //avoiding listeners recursion
                second.setOnValueChangedListener(null);
                second.setValue(newDragValue);
                second.setOnValueChangedListener(this);
            }
        }else if(numberPicker.equals(second)){
            // Example: "from" at 4 and "to" dragged to 2 moves "from" to 2. Dragging "to" to 0
            // leaves "from" where it is.
            if(newDragValue > 0 && newDragValue < first.getValue()){
                //set from value -> it cannot be higher then to
                //avoiding listeners recursion
                first.setOnValueChangedListener(null);
                first.setValue(newDragValue);
                first.setOnValueChangedListener(this);
            }
        }

        //calling callback
        RangeRollSearchValue resultValue = getCurrentValue();
        if(callback != null)
            callback.onValueChange(property.getId(), resultValue.isNoValueSetted() ? null : resultValue);
    }

    @Override
    public RangeRollSearchValue getCurrentValue() {
        RangeRollSearchValue resultValue;

        //case with (from - any, to - any)
        if(first.getValue() == 0 && second.getValue() == 0){
            resultValue = new RangeRollSearchValue(property, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0, property.getUnitName(), context);
        }else{
            int fromValue = Integer.MAX_VALUE;
            int toValue = Integer.MAX_VALUE;

            try {
                if (first.getValue() > 0){
                   fromValue = NumberFormat.getInstance().parse(first.getDisplayedValues()[first.getValue()]).intValue();
                }

                if (second.getValue() > 0){
                    toValue = NumberFormat.getInstance().parse(second.getDisplayedValues()[second.getValue()]).intValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(property.getUserSearchValue() == null){
                resultValue =  new RangeRollSearchValue(property, fromValue, toValue, first.getValue(), second.getValue(), property.getUnitName(), context);
            }else{
                resultValue = (RangeRollSearchValue) property.getUserSearchValue();
                resultValue.setFromValue(fromValue);
                resultValue.setToValue(toValue);

                resultValue.setFirstPickerPosition(first.getValue());
                resultValue.setSecondPickerPosition(second.getValue());
            }
        }

        return resultValue;
    }

}
