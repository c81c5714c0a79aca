/*
 * A LinearLayout that inflates a prefix label, a NumberPicker and a unit label into itself and
 * gives access to each of them. setState picks which labels are visible, and setEnabled passes the
 * enabled state down to all three children. setValues turns a string array into picker positions 0
 * to length-1.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.R;

/**
 * Picker with separator or unit text. Prefix text is placed to the left of the picker, separator or unit text - right
 */
public class PickerLayout extends LinearLayout {

    /**
     * State codes read by setState. Their numbers do not follow how many parts are shown.
     */
    public static final int ONLY_PICKER_STATE = 0;
    public static final int PICKER_AND_PREFIX_STATE = 1;
    public static final int FULL_STATE = 2;
    public static final int PICKER_AND_UNIT_STATE = 3;

    private TextView prefix;
    private TextView unit;
    private NumberPicker picker;


    /**
     * Every constructor calls init, so the three child views are bound however the layout is
     * created.
     */
    public PickerLayout(Context context, AttributeSet attr, int defStyle){
        super(context, attr, defStyle);

        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout makes the inflated views its children, which is what lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.search_picker, this, true);

        prefix = (TextView) findViewById(R.id.prefix);
        picker = (NumberPicker) findViewById(R.id.picker);
        unit = (TextView) findViewById(R.id.unit);
    }

    public PickerLayout(Context context, AttributeSet attr){
        super(context, attr);

        init(context);
    }

    public PickerLayout(Context context){
        super(context);

        init(context);
    }

    public TextView getPrefix(){
        return prefix;
    }

    public NumberPicker getPicker(){
        return picker;
    }

    public TextView getUnit(){
        return unit;
    }

    public void setValues(String[] values){
        // Displayed values are cleared before the range changes so the old array is never read
        // with the new range, for example when growing from 5 to 10 entries. Setting min to 0
        // makes each position index the array directly.
        picker.setDisplayedValues(null);
        picker.setMaxValue(values.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(values);
    }

    public void setUnitText(CharSequence text){
        unit.setText(text);
    }

    public void setUnitText(int textId){
        setUnitText(getResources().getString(textId));
    }

    public void setPrefix(int textId){
        setPrefix(getResources().getString(textId));
    }

    public void setPrefix(CharSequence text){
        prefix.setText(text);
    }

    //shows or hides prefix and unit depending on state
    public void setState(int state){
        switch (state){
            case ONLY_PICKER_STATE:
                setPartsVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case PICKER_AND_PREFIX_STATE:
                setPartsVisibility(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case PICKER_AND_UNIT_STATE:
                setPartsVisibility(View.INVISIBLE, View.VISIBLE, View.VISIBLE);
                break;
            case FULL_STATE:
                setPartsVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                break;
        }
    }

    /**
     * View.setEnabled does not reach a view's children, so each part is set by hand.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        prefix.setEnabled(enabled);
        picker.setEnabled(enabled);
        unit.setEnabled(enabled);
    }

    private void setPartsVisibility(int prefixVisibility, int pickerVisibility, int unitVisibility){
        prefix.setVisibility(prefixVisibility);
        picker.setVisibility(pickerVisibility);
        unit.setVisibility(unitVisibility);
    }

}
