/*
 * Base for listeners that follow value changes on two NumberPickers for one search property and
 * report through a PickerFragment.PickerValueCallback. Subclasses handle each change and build the
 * chosen value in getCurrentValue, returning null when the input is invalid.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import net.simonvt.numberpicker.NumberPicker;

import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;

public abstract class BasePickerListener implements NumberPicker.OnValueChangeListener {

	protected final NumberPicker first, second;

	protected final PickerFragment.PickerValueCallback callback;

	protected final SearchProperty property;

	public BasePickerListener(NumberPicker first, NumberPicker second, PickerFragment.PickerValueCallback callback, SearchProperty property) {
		this.first = first;
		this.second = second;
		this.callback = callback;
		this.property = property;
	}

	/**
	 * Получить объект с выбранным значением
	 * 
	 * @return BaseSearchValue или null, если значения введены неправильно
	 */
	public abstract BaseSearchValue getCurrentValue();

}
