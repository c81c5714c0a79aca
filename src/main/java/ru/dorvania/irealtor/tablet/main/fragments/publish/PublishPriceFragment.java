/*
 * Lets the user type a price and pick its currency and price type on two NumberPickers, and sends
 * every change to an OnPriceValueChangeListener that holds the shared PriceValue. The listener
 * also supplies the price types and the starting values, so setCallback has to run before onCreate
 * and onCreateView. Currencies are loaded from PublishCurrency once, in onCreate. The text watcher
 * and picker listeners are attached in onViewStateRestored, after restoreValues has filled the
 * views, so filling them does not report a change.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.PublishCurrency;
import ru.dorvania.irealtor.tablet.entity.RealtyTypePrice;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PriceValue;

public class PublishPriceFragment extends BaseSearchFragment {

	public final static String TAG = "PRICE_FRAGMENT";

	private EditText priceEditText;
	private NumberPicker priceCurrencyPicker;
	private NumberPicker priceTypePicker;

	private List<PublishCurrency> currencies;
	private List<RealtyTypePrice> priceTypes;

	/**
	 * Host side of the fragment: it supplies the current PriceValue and the list of price types,
	 * and receives each edited value.
	 */
	public static interface OnPriceValueChangeListener {
		public PriceValue getPriceValue();

		public List<RealtyTypePrice> getPriceTypes();

		public void onPriceValuChange(PriceValue priceValue);
	}

	private OnPriceValueChangeListener callback;

	/**
	 * On each keystroke it takes the listener's current PriceValue, or a new one if there is none,
	 * and writes the text together with both picker selections. A freshly created value is
	 * therefore complete on its first report.
	 */
	private TextWatcher priceWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (callback != null) {
				PriceValue priceValue = callback.getPriceValue();
				if (priceValue == null) {
					priceValue = new PriceValue(getResources());
				}

				priceValue.setPriceString(s.toString());
				priceValue.setPriceCurrency(getCurrentCurrency());
				priceValue.setPriceType(getCurrentCurrencyType());

				callback.onPriceValuChange(priceValue);
			}
		}
	};

	/**
	 * The Bundle holds only what setArgs adds, so all price data comes from the callback.
	 */
	public static PublishPriceFragment getInstance(boolean showAsDialog) {
		PublishPriceFragment fragment = new PublishPriceFragment();
		Bundle args = new Bundle();
		setArgs(fragment, args, showAsDialog);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no callback is set yet, priceTypes stays null here, and restoreValues loads it later.
		if (callback != null) {
			priceTypes = callback.getPriceTypes();
		}
		currencies = PublishCurrency.getAllCurrency(getActivity()
				.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflateLayout(inflater, container, savedInstanceState,
				R.layout.fragment_publish_price);

		priceEditText = (EditText) root.findViewById(R.id.price);
		priceCurrencyPicker = (NumberPicker) root
				.findViewById(R.id.priceCurrency);
		priceTypePicker = (NumberPicker) root.findViewById(R.id.priceType);

		// restoreValues fills nothing while no callback is set, so setCallback should run before
		// the view is created.
		restoreValues();

		return root;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Attached only after the system has restored the view state, so the restored text and the
		// text appended by restoreValues do not fire onPriceValuChange.
		priceEditText.addTextChangedListener(priceWatcher);

		priceCurrencyPicker.setOnValueChangedListener(onPricePickerChange);
		priceTypePicker.setOnValueChangedListener(onPricePickerChange);
	}

	/**
	 * Writes only the field that belongs to the picker that moved and leaves the price text as it
	 * is in the held value.
	 */
	private NumberPicker.OnValueChangeListener onPricePickerChange = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			if (callback != null) {
				PriceValue priceValue = callback.getPriceValue();
				if (priceValue == null) {
					priceValue = new PriceValue(getResources());
				}

				if (picker.equals(priceCurrencyPicker)) {
					priceValue.setPriceCurrency(getCurrentCurrency());
				} else if (picker.equals(priceTypePicker)) {
					priceValue.setPriceType(getCurrentCurrencyType());
				}

				callback.onPriceValuChange(priceValue);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// In dialog mode the window size is taken from dimension resources on every start.
		if (getShowsDialog()) {
			int width = getResources()
					.getDimensionPixelSize(
							R.dimen.fragment_advanced_search_two_picker_dialog_width);
			int height = getResources()
					.getDimensionPixelSize(
							R.dimen.fragment_advanced_search_region_dialog_height);
			getDialog().getWindow().setLayout(width, height);
		}
	}

	private void restoreValues() {
		if (callback == null) {
			return;
		}
		// Second chance to load the types when the callback arrived after onCreate.
		if (priceTypes == null) {
			priceTypes = callback.getPriceTypes();
		}
		PriceValue priceValue = callback.getPriceValue();

		setCurrencyValues(priceValue);
		setCurrencyTypeValues(priceValue);

		if (priceValue != null && priceValue.getPriceString() != null) {
			// append adds to the freshly inflated, empty field, so the caret ends up after the
			// restored price.
			priceEditText.append(priceValue.getPriceString());
		}
	}

	/**
	 * Shows every price type by its toString and selects the one equal to the stored type,
	 * otherwise index 0. Example: a stored type equal to the third entry gives picker value 2.
	 */
	private void setCurrencyTypeValues(PriceValue priceValue) {
		String[] displayedValues = new String[priceTypes.size()];
		int currentValue = 0;

		for (int index = 0; index < priceTypes.size(); index++) {
			RealtyTypePrice currentPriceType = priceTypes.get(index);
			if (priceValue != null && priceValue.getPriceType() != null
					&& priceValue.getPriceType().equals(currentPriceType)) {
				currentValue = index;
			}
			displayedValues[index] = currentPriceType.toString();
		}

		priceTypePicker.setMinValue(0);
		priceTypePicker.setMaxValue(priceTypes.size() - 1);
		priceTypePicker.setDisplayedValues(displayedValues);
		priceTypePicker.setValue(currentValue);
	}

	/**
	 * Same as setCurrencyTypeValues but for currencies; the range 0..size-1 makes each picker
	 * value a direct index into currencies.
	 */
	private void setCurrencyValues(PriceValue priceValue) {
		String[] displayedValues = new String[currencies.size()];
		int currentValue = 0;

		for (int index = 0; index < currencies.size(); index++) {
			PublishCurrency currentCurrency = currencies.get(index);
			if (priceValue != null && priceValue.getPriceCurrency() != null
					&& priceValue.getPriceCurrency().equals(currentCurrency)) {
				currentValue = index;
			}
			displayedValues[index] = currentCurrency.toString();
		}

		priceCurrencyPicker.setMinValue(0);
		priceCurrencyPicker.setMaxValue(displayedValues.length - 1);
		priceCurrencyPicker.setDisplayedValues(displayedValues);
		priceCurrencyPicker.setValue(currentValue);
	}

	/**
	 * Valid because setCurrencyValues limited the picker to indexes of currencies.
	 */
	private PublishCurrency getCurrentCurrency() {
		return currencies.get(priceCurrencyPicker.getValue());
	}

	/**
	 * Throws if priceTypes is null, which happens when the callback was unset during onCreate and
	 * view creation.
	 */
	private RealtyTypePrice getCurrentCurrencyType() {
		return priceTypes.get(priceTypePicker.getValue());
	}

	/**
	 * Only stores the reference; views that already exist are not filled again.
	 */
	public void setCallback(OnPriceValueChangeListener callback) {
		this.callback = callback;
	}

}
