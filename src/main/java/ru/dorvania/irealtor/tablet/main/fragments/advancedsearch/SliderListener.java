/*
 * Keeps a pair of number pickers ordered as a range, so the first never shows more than the
 * second. After every change it hands the property ID and the result of getCurrentValue to the
 * picker callback.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;

public class SliderListener extends BasePickerListener {
    
    private final Context context;

    public SliderListener(NumberPicker first, NumberPicker second,
                          PickerFragment.PickerValueCallback callback, SearchProperty property, Context context) {
        super(first, second, callback, property);

        this.context = context;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Moving the first picker above the second drags the second up. For example, setting the
        // first to 7 while the second shows 5 leaves both at 7. The second picker pulls the first
        // down in the same way.
        if (first.equals(picker)) {
            if (newVal > second.getValue())
                second.setValue(newVal);
        } else if (second.equals(picker)) {
            if (newVal < first.getValue())
                first.setValue(newVal);
        }

        SliderSearchValue result = getCurrentValue();
        if (callback != null) {
            callback.onValueChange(property.getId(), result);
        }
    }

    @Override
    public SliderSearchValue getCurrentValue() {
        return null;
    }
}
