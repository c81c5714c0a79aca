/*
 * Single-list variant: maps the first picker's position to an entry of the property's roll values
 * and reports it to the callback on every change. The second picker is never read here.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RollSearchValue;

/**
 * Used for simple classic pickers with list of values (not for pickers with
 * range to/ from any values)
 */
public class RollListener extends BasePickerListener {

    public RollListener(NumberPicker first, NumberPicker second, PickerFragment.PickerValueCallback callback, SearchProperty property){
        super(first, second, callback, property);
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int i, int i2) {
        // Every change is reported. Unlike the range listener, no null is ever substituted.
        RollSearchValue rollResult = getCurrentValue();

        if(callback != null){
            callback.onValueChange(property.getId(), rollResult);
        }
    }

    @Override
    public RollSearchValue getCurrentValue() {
        RollSearchValue rollResult;

        // The position is used directly as the index, so the picker's list must follow the order
        // of getRollValues.
        RollSearchServerValue selectedRollValue = property.getRollValues().get(first.getValue());
        if(property.getUserSearchValue() == null){
            rollResult = new RollSearchValue(selectedRollValue, property);
        }else{
            // An existing user value is reused and updated in place.
            rollResult = (RollSearchValue) property.getUserSearchValue();
            rollResult.setValue(selectedRollValue);
        }

        return rollResult;
    }
}
