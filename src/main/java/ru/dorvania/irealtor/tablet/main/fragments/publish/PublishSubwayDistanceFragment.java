/*
 * Edits a subway distance with two pickers, one for a time in minutes and one for a distance type,
 * and reports every picker change to a SubwayDistanceListener. The host owns the value. It is read
 * from getCurrentDistance to position the pickers when the view is built and read again on each
 * change. It is then updated, or created if absent, and passed back through
 * onSubwatDistanceChange. The window is resized in onStart when shown as a dialog.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.PickerLayout;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubwayDistanceValue;

public class PublishSubwayDistanceFragment extends BaseSearchFragment {
	public static final String TAG = "PUBLISH_SUBWAY_DISTANCE_FRAGMENT";
	private PickerLayout distanceTime;
	private PickerLayout distanceType;
    private SubwayDistanceListener callback;

	public static PublishSubwayDistanceFragment getInstance(boolean showAsDialog){
		PublishSubwayDistanceFragment f = new PublishSubwayDistanceFragment();
		Bundle args = new Bundle();
		setArgs(f, args, showAsDialog);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_subway_distance);
		distanceTime = (PickerLayout) root.findViewById(R.id.timeDistance);
		distanceType = (PickerLayout) root.findViewById(R.id.typeDistance);
		distanceTime.setState(3);
		distanceTime.setUnitText(R.string.minutes_as_unit);
		distanceTime.getPicker().setOnValueChangedListener(onPickerChange);
		distanceType.setState(0);
		distanceType.getPicker().setOnValueChangedListener(onPickerChange);
		distanceType.setUnitText(R.string.minutes_as_unit);
		// Displayed values must be in place before restoreValues runs, because positions are found
		// by matching displayed strings.
		distanceTime.setValues(SubwayDistanceValue.getDistanceTimeValues());
		distanceType.setValues(SubwayDistanceValue.getDistanceTypeValues(getActivity().getApplicationContext()));
		if(callback!=null){
			restoreValues();
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(getShowsDialog()){
			int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
			getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
		}
	}

    private void restoreValues() {
        SubwayDistanceValue subwayDistanceValue = callback.getCurrentDistance();
        // A null current value leaves both pickers at their initial positions.
        if(subwayDistanceValue!=null) {
			String timeValue = String.valueOf(subwayDistanceValue.getDistanceTime());
			int timePosition = getValueIndex(timeValue, distanceTime.getPicker());
			distanceTime.getPicker().setValue(timePosition);

			String typeValue = subwayDistanceValue.getDistanceType();
			int typePosition = getValueIndex(typeValue, distanceType.getPicker());
			distanceType.getPicker().setValue(typePosition);
         }
    }

    /**
     * Returns the position of the first displayed string equal to value, or 0 when none matches.
     * For example, a value of 15 with displayed values 5, 10, 15 gives 2. value must be non-null.
     */
    private int getValueIndex(String value, NumberPicker picker) {
		for(int i=0; i<picker.getDisplayedValues().length; i++){
			if(value.equals(picker.getDisplayedValues()[i]))
				return i;
		}
		return 0;
	}

	private NumberPicker.OnValueChangeListener onPickerChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if(callback!=null) {
				sendResultData(picker);
			}
		}
	};

	public void setCallback(SubwayDistanceListener callback) {
		this.callback = callback;
	}

	private void sendResultData(NumberPicker picker) {
		// With no current value, a new one is built from both pickers. Otherwise only the field of
		// the picker that changed is updated, or both fields when picker is null. Time strings are
		// parsed with Integer.valueOf, so the time picker's displayed values must be integer text.
		SubwayDistanceValue subwayDistanceValue = callback.getCurrentDistance();
		int timePosition = distanceTime.getPicker().getValue();
		int typePosition = distanceType.getPicker().getValue();
		String[] timeValues = distanceTime.getPicker().getDisplayedValues();
		String[] typeValues = distanceType.getPicker().getDisplayedValues();
		if(subwayDistanceValue==null){
			subwayDistanceValue = new SubwayDistanceValue(Integer.valueOf(timeValues[timePosition]), typeValues[typePosition], getResources());
		} else if(picker!=null){
			if(picker.equals(distanceTime.getPicker())){
				subwayDistanceValue.setDistanceTime(Integer.valueOf(timeValues[timePosition]));
			} else if(picker.equals(distanceType.getPicker())){
				subwayDistanceValue.setDistanceType(typeValues[typePosition]);
			}
		} else {
			subwayDistanceValue.setDistanceTime(Integer.valueOf(timeValues[timePosition]));
			subwayDistanceValue.setDistanceType(typeValues[typePosition]);
		}
		// The value is always sent back, whether it is new or the host's existing object changed
		// in place.
		callback.onSubwatDistanceChange(subwayDistanceValue);
	}

    /**
     * Implemented by the host, which holds the current distance between calls.
     */
    public interface SubwayDistanceListener{
        public void onSubwatDistanceChange(SubwayDistanceValue subwayDistanceValue);
        public SubwayDistanceValue getCurrentDistance();
    }

}
