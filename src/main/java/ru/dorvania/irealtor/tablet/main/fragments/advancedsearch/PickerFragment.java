/*
 * Shows a "from" and a "to" number picker plus a not-important toggle for one SearchProperty, and
 * reports each change to a PickerValueCallback. onCreate takes the property from saved state or
 * from the arguments. onCreateView binds the views and, when a property is present, puts back any
 * saved user value and calls openParam. openParam fills the pickers and installs a
 * RangeRollListener for range-roll properties. That listener is what the toggle and
 * onSaveInstanceState ask for the current value. setCallback has to come before the view is built,
 * because setPickers reads the mode from the callback without a null check.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.text.NumberFormat;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RangeRollSearchValue;

/**
 * Fragments with number picker (from, to, withoutAny). Used when params has rangeRoll type
 */
public class PickerFragment extends BaseSearchFragment {

    public static final String TAG = "PICKER_FRAGMENT";
    /**
     * Saved separately from the property, so onCreateView can lay the last picker value back onto
     * the property after it is restored.
     */
    private final String STATE_PROPERTY_VALUE = "PROPERTY_VALUE";

    /**
     * The same key is used in the arguments and in saved state, so onCreate reads the property the
     * same way from either bundle.
     */
    private static final String ARGS_PROPERTY = "PROPERTY";

    /**
     * Labelled "from" in onCreateView. RangeRollListener treats its position 0 as no lower bound.
     */
    private PickerLayout firstPicker;
    /**
     * Labelled "to". Its position 0 means no upper bound.
     */
    private PickerLayout secondPicker;

    private CheckedTextView notNecessaryView;

    /**
     * Set in setPickers. It turns picker positions into a search value and is also queried by the
     * toggle and by onSaveInstanceState.
     */
    private BasePickerListener pickerListener;

    private SearchProperty openedParam;

    /**
     * Gives the search mode and receives value changes. Several paths check it for null, but
     * setPickers does not.
     */
    private PickerValueCallback callback;

    /**
     * Stores the property in the arguments and hands showAsDialog to setArgs together with them.
     */
    public static final PickerFragment getInstance(SearchProperty propertyToOpen, boolean showAsDialog){
        PickerFragment fragment = new PickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_PROPERTY, propertyToOpen);

        setArgs(fragment, args, showAsDialog);
        return fragment;
    }

    public static final PickerFragment getInstance(SearchProperty propertyToOpen){
        return getInstance(propertyToOpen, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle stateToRestore;
        // Saved state wins because onSaveInstanceState writes the property under the same key, so
        // a recreated fragment gets the property as it was last saved.
        if(savedInstanceState != null){
            stateToRestore = savedInstanceState;
        }else{
            stateToRestore = getArguments();
        }
        openedParam = stateToRestore.getParcelable(ARGS_PROPERTY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflating main layout
        View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_advanced_search_main);

        firstPicker = (PickerLayout) root.findViewById(R.id.firstPicker);
        firstPicker.setPrefix(R.string.from);
        secondPicker = (PickerLayout) root.findViewById(R.id.secondPicker);
        secondPicker.setPrefix(R.string.to);

        notNecessaryView = (CheckedTextView) root.findViewById(R.id.notImportantCheckBox);
        notNecessaryView.setOnClickListener(onNotNecessaryClickListener);
        // Computed again in openParam once the property and its value have been applied.
        notNecessaryView.setVisibility(isNotNecessaryButtonVisible());

        if(openedParam != null){
            // The saved value is put back before openParam, so the pickers return to the user's
            // last positions and not to those of the unparceled property.
            if(savedInstanceState != null && savedInstanceState.containsKey(STATE_PROPERTY_VALUE)){
                openedParam.setUserSearchValue((BaseSearchValue)savedInstanceState.getParcelable(STATE_PROPERTY_VALUE));
            }

            openParam(openedParam);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        //resizing dialog according its content
        if(getShowsDialog()){
            // The width is fixed. The height uses the two-picker dimension only while the second
            // picker is visible, and otherwise the single-picker one.
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(secondPicker.getVisibility() == View.VISIBLE ?
                                                R.dimen.fragment_advanced_search_two_picker_dialog_height :
                                                R.dimen.fragment_advanced_search_single_picker_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_PROPERTY, openedParam);
        // The value is saved as its own entry so it can be laid over the restored property.
        outState.putParcelable(STATE_PROPERTY_VALUE, pickerListener.getCurrentValue());
    }

    /**
     * Can be called again to switch properties. The pickers are filled first, then the toggle and
     * the enabled state follow the value's not-important flag. A null value means important, with
     * the pickers enabled.
     */
    public void openParam(SearchProperty param){
        openedParam = param;
        setPickers();

        //changing enable of pickerlayouts
        if(param.getUserSearchValue() != null){
            notNecessaryView.setChecked(param.getUserSearchValue().isNotImportant());
            changeImportance(!param.getUserSearchValue().isNotImportant());
        }else{
            notNecessaryView.setChecked(false);
            changeImportance(true);
        }

        notNecessaryView.setVisibility(isNotNecessaryButtonVisible());
    }

    //check, does param needs not necessary mode
    private int isNotNecessaryButtonVisible(){
        // GONE only when the property is main, a callback is set and the mode is 2. In every other
        // case the toggle is VISIBLE.
        return openedParam.isMain() && callback != null && callback.getCurrentMode() == 2 ? View.GONE:View.VISIBLE;
    }

    public void setCallback(PickerValueCallback callback){
        this.callback = callback;
    }

    private void setPickers(){
        if(openedParam != null){
            int currentMode = callback.getCurrentMode();

            // Only range-roll properties get their lists, positions and a new listener here. The
            // lists are filled before the positions because a position indexes the displayed
            // values.
            if( openedParam.isRangeRollType(currentMode)){
                setRangeRollValues(openedParam.getRangeRollValues());
                setRangeRollUserValues();

                pickerListener = new RangeRollListener(firstPicker.getPicker(), secondPicker.getPicker(), callback, openedParam, getActivity().getApplicationContext());
            }

            // Both pickers share one listener so it can keep "from" no higher than "to".
            firstPicker.getPicker().setOnValueChangedListener(pickerListener);
            secondPicker.getPicker().setOnValueChangedListener(pickerListener);
        }
    }

    //set range roll values from user
    private void setRangeRollUserValues(){
        // The user value is cast to RangeRollSearchValue, so it must be of that type.
        RangeRollSearchValue userEnteredValues = (RangeRollSearchValue)openedParam.getUserSearchValue();
        if(userEnteredValues != null){
            // Positions are worked out from the stored numbers only if at least one bound is not
            // MAX_VALUE and isNoValueSetted is true. Otherwise the stored positions are used as
            // they are. For example, from=1500 and to=MAX_VALUE gives the index of "1,500" for the
            // first picker and 0 for the second.
            if((userEnteredValues.getFromValue() != Integer.MAX_VALUE || userEnteredValues.getToValue() != Integer.MAX_VALUE) && userEnteredValues.isNoValueSetted()){
                userEnteredValues.setFirstPickerPosition(getValuePosition(firstPicker.getPicker(), userEnteredValues.getFromValue()));
                userEnteredValues.setSecondPickerPosition(getValuePosition(secondPicker.getPicker(), userEnteredValues.getToValue()));
            }

            firstPicker.getPicker().setValue(userEnteredValues.getFirstPickerPosition());
            secondPicker.getPicker().setValue(userEnteredValues.getSecondPickerPosition());
        }else{
            // With no user value, both pickers go to position 0, which the listener reads as no
            // bound.
            firstPicker.getPicker().setValue(0);
            secondPicker.getPicker().setValue(0);
        }
    }

    //get user selected value position
    private int getValuePosition(NumberPicker picker, int value){
        int returnPosition = 0;

        if(value != Integer.MAX_VALUE){
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);

            String[] values = picker.getDisplayedValues();
            for(int i = 0; i < values.length; i++){
                String currentValue = values[i];
                if(currentValue.equals(format.format(value))){
                    returnPosition = i;
                    break;
                }
            }
        }

        return returnPosition;
    }

    //set range roll values
    private void setRangeRollValues(SearchProperty.RangeRollSearchServerValues rangeRollValues){
        // Both pickers get the list from getValuesWithAny. With a unit name each picker shows
        // prefix, picker and unit; without one it shows prefix and picker.
        String[] values = rangeRollValues.getValuesWithAny(getActivity().getApplicationContext());
        firstPicker.setValues(values);

        //param's prefix and unit
        PickerLayout[] allPickers = {firstPicker, secondPicker};
        for(PickerLayout currentPicker:allPickers){

            if(openedParam.getUnitName() != null){
                currentPicker.setState(PickerLayout.FULL_STATE);
                currentPicker.setUnitText(openedParam.getUnitName());
            }else{
                currentPicker.setState(PickerLayout.PICKER_AND_PREFIX_STATE);
            }

            //finally show picker
            currentPicker.setVisibility(View.VISIBLE);
        }

        //second picker
        values = rangeRollValues.getValuesWithAny(getActivity().getApplicationContext());
        secondPicker.setValues(values);
    }

    //change enabling of pickers layouts depending on importance
    private void changeImportance(boolean enabled){
        firstPicker.setEnabled(enabled);
        secondPicker.setEnabled(enabled);
    }

    /**
     * Checking the toggle disables the pickers and marks the value not important. If no value
     * exists yet, one is made from the listener first so there is an object to flag. On uncheck, a
     * value with no range is set to null rather than kept. The callback then receives the result,
     * which can be null.
     */
    private View.OnClickListener onNotNecessaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notNecessaryView.toggle();

            boolean enabled = !notNecessaryView.isChecked();
            changeImportance(enabled);

            if(openedParam.getUserSearchValue() == null){
                openedParam.setUserSearchValue(pickerListener.getCurrentValue());
            }

            if(!enabled)
                openedParam.getUserSearchValue().setAsNotImportant(getActivity().getApplicationContext());
            else
            {
                RangeRollSearchValue rollValue = (RangeRollSearchValue)openedParam.getUserSearchValue();
                if(rollValue.isNoValueSetted()){
                    openedParam.setUserSearchValue(null);
                }else{
                    openedParam.getUserSearchValue().setAsImportant();
                }
            }

            if(callback != null){
                callback.onValueChange(openedParam.getId(), openedParam.getUserSearchValue());
            }
        }
    };

    /**
     * Interface, for receiving when value was changed
     */
    public interface PickerValueCallback{
        /**
         * paramId is the property id. model is the new value, or null when the search on that
         * property was cleared.
         */
        public void onValueChange(int paramId, BaseSearchValue model);
        /**
         * The mode chooses which picker type applies to the property and whether the toggle is
         * hidden.
         */
        public int getCurrentMode();
    }

}
