/*
 * Lets the user pick sale or rent on a single two-position picker, shown either inline or as a
 * dialog according to the base class argument. onCreateView takes the current deal type from the
 * callback when one is set, otherwise from setDealType. It positions the picker: id 1 maps to
 * position 0 and id 2 to position 1, while any other id leaves the picker unchanged. Each picker
 * change is mapped back to a RealtyDealType and handed to callback.onDealTypeSelect. For the
 * picker to start from the callback's value, setCallback has to run before the view is created.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;

public class DealTypeFragment extends BaseSearchFragment implements ContentDisabling {

	public static final String TAG = "REALTY_DEAL_TYPE_FRAGMENT";

	private DealTypeCallback callback;

	private RealtyDealType dealType;
	private NumberPicker dealTypePicker;

	public static DealTypeFragment getInstance(boolean asDialog) {
		DealTypeFragment frag = new DealTypeFragment();
		// The dialog flag goes into the arguments, where the base class onCreate reads it.
		setArgs(frag, new Bundle(), asDialog);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View root = inflateLayout(inflater, container, savedInstance, R.layout.fragment_realty_deal_type);

		dealTypePicker = (NumberPicker) root.findViewById(R.id.firstPicker);
		dealTypePicker.setOnValueChangedListener(onDealTypeSelect);
		dealTypePicker.setMinValue(0);
		dealTypePicker.setMaxValue(1);
		// Label index 0 is sale and 1 is rent, matching the 0..1 range and getDealTypeByPosition.
		dealTypePicker.setDisplayedValues(new String[] { getResources().getString(R.string.main_saleType), getResources().getString(R.string.main_rentType) });

		if (callback != null) {
			// A value from the callback overrides one given through setDealType.
			dealType = callback.getCurrentDealType();
		}

		// Пытаемся установить значения, исходя из текущих настроечек
		if (dealType != null) {
			if (dealType.getId() == 1) { // точно продажа
				dealTypePicker.setValue(0);
			} else if (dealType.getId() == 2) { // точно аренда
				dealTypePicker.setValue(1);
			}
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The window is sized only in dialog mode, once the dialog exists at onStart.
		if (getShowsDialog()) {
			int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_single_picker_dialog_height);

			getDialog().getWindow().setLayout(width, height);
		}
	}

	public void setDealType(RealtyDealType dealType) {
		this.dealType = dealType;
	}

	public void setCallback(DealTypeCallback callback) {
		this.callback = callback;
	}

	private NumberPicker.OnValueChangeListener onDealTypeSelect = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (callback != null) {
				// A null type would reach the callback only for positions outside 0..1, which this
				// picker's range does not produce.
				callback.onDealTypeSelect(getDealTypeByPosition(newVal));
			}
		}
	};

	/**
	 * Возвращает объект типа сделки, соответствующий положению барабана
	 * 
	 * @param position
	 *            Положение барабана
	 * @return RealtyDealType соответствующий RealtyDealType или null, если к данной сделке нет отношения
	 */
	private RealtyDealType getDealTypeByPosition(int position) {
		// Stays null for any position other than 0 or 1.
		RealtyDealType selectedDealType = null;

		if (position == 0) {
			selectedDealType = RealtyDealType.getSaleDealType(getActivity().getApplicationContext());
		} else if (position == 1) {
			selectedDealType = RealtyDealType.getRentDealType(getActivity().getApplicationContext());
		}

		return selectedDealType;
	}

	/**
	 * Коллбек, которому будет транслироваться результат
	 */
	public interface DealTypeCallback {

		/**
		 * Вызывается при изменении типа сделки.
		 */
		void onDealTypeSelect(RealtyDealType newType);

		/**
		 * Вернуть текущий тип сделки.
		 */
		RealtyDealType getCurrentDealType();

	}

	@Override
	public void setContentEnabled(boolean isEnabled) {
		// Acts on the picker created in onCreateView.
		dealTypePicker.setEnabled(isEnabled);
	}

}
