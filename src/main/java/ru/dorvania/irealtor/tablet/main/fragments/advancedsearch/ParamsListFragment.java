package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.lists.AdvancedSearchList;

/**
 * Shows the list of search parameters; data comes from the callback, which must be set before
 * onCreateView for data to load.
 */
public class ParamsListFragment extends Fragment {

	private final String STATE_IS_NOT_CLICKABLE = "STATE_IS_NOT_CLICKABLE";

	public static final String TAG = "ADVANCED_SEARCH_PARAMS_LIST";

	/**
	 * Коллбек
	 */
	protected ParamsListCallback callback;

	/**
	 * Список параметров
	 */
	protected AdvancedSearchList paramsList;

	/**
	 * Нужно ли открывать параметр
	 */
	protected boolean needOpenProperty = false;

	/**
	 * Запрещено ли кликать на строки списка
	 */
	protected boolean isNotClickable = false;

	/**
	 * Индекс удаляемого значения
	 */
	protected int propertyToDeleteValue = Integer.MIN_VALUE;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		if (state != null) {
			isNotClickable = state.getBoolean(STATE_IS_NOT_CLICKABLE, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View root = inflater.inflate(R.layout.fragment_advanced_search_params_list, container, false);

		// В портретной ориентации правый отступ делаем равным левому
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			root.setPadding(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingLeft(), root.getPaddingBottom());
		}

		paramsList = (AdvancedSearchList) root.findViewById(R.id.paramsList);
		paramsList.getListView().setOnItemClickListener(onParamClick);
		registerForContextMenu(paramsList.getListView());
		// The saved state is passed to the adapter so the selected row survives recreation.
		paramsList.setAdapter(new AdvancedSearchAdapter(getActivity().getApplicationContext(), state));

		// Выставляем параметры или запускаем их загрузку
		dataCheck();

		return root;
	}

	private AdapterView.OnItemClickListener onParamClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Открываем параметр для редактирования
			if (!isNotClickable) {
				// Открываем параметр, если он ещё не отображается
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
						|| paramsList.getAdapter().getSelectedRow() != position) {
					paramsList.getAdapter().selectRow(position);

					if (callback != null) {
						callback.openParam(position);
					}
				}
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// callback is used without a null check here, unlike the other uses.
		BaseSearchProperty prop = callback.getParams_2().getParamAt(contextMenuInfo.position);

		// Только для параметров и только для тех, чьи значения не скрыты
		if (prop.isMain() || prop.getType().equals("bool") || prop.getUserSearchValue() == null
				|| prop.getUserSearchValue().isHidden()) {
			return;
		}

		getActivity().getMenuInflater().inflate(R.menu.advanced_search_params_menu, menu);

		menu.setHeaderTitle(prop.getDisplayName());

		// Запоминаем позицию удаляемого значения
		propertyToDeleteValue = contextMenuInfo.position;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.clearValue: {
			if (callback != null) {
				BaseSearchProperty prop = callback.getParams_2().getParamAt(propertyToDeleteValue);

				if (prop != null) {
					// Удаляем значение и уведомляем об удалении
					prop.setUserSearchValue(null);
					// The list is refreshed before notifying the callback, so the row shows the
					// cleared value first.
					invalidateParamsList();
					callback.onValueRemove(prop);

					// Если нужно, открываем данный пункт
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
							&& paramsList.getAdapter().getSelectedRow() == propertyToDeleteValue) {
						callback.openParam(propertyToDeleteValue);
					}
				}
			}

			propertyToDeleteValue = Integer.MIN_VALUE;
			break;
		}
		default:
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Проверяет наличие параметров: выставляет их или запускает загрузку.
	 */
	protected void dataCheck() {
		if (callback != null) {
			if (callback.getParams_2() == null) {
				// When there are no parameters yet, loading is started; the parameters are applied
				// later through setParams.
				callback.startLoadingParams(false);
			} else {
				setParams(callback.getParams_2());

				// Если нужно, открываем параметр
				if (needOpenProperty) {
					// Reopens the previously selected row, or the first row when nothing is
					// selected.
					callback.openParam(isAnyRowSelected() ? getCurrentRow() : 0);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outInstance) {
		super.onSaveInstanceState(outInstance);

		if (paramsList.getAdapter() != null) {
			paramsList.getAdapter().saveState(outInstance);
		}

		outInstance.putBoolean(STATE_IS_NOT_CLICKABLE, isNotClickable);
	}

	public void setParams(SearchProperties params) {
		paramsList.setData(params);
	}

	public void setCallback(ParamsListCallback callback) {
		// A null argument is ignored, so the callback cannot be cleared through this method.
		if (callback != null) {
			this.callback = callback;
		}
	}

	/**
	 * Проверяет, выбрана ли на данный момент строка в списке
	 * 
	 * @return true - выбрана строка, false - ни одной строки не выбрано
	 */
	public boolean isAnyRowSelected() {
		return paramsList.getAdapter().getSelectedRow() != AdvancedSearchAdapter.NOTHING_CHECKED;
	}

	/**
	 * Устанавливает текущую строку
	 * 
	 * @param newPos
	 *            номер строки
	 */
	public void setCurrentRow(int newPos) {
		// Selecting the same row again is skipped, avoiding a needless full invalidation.
		if (paramsList.getAdapter().getSelectedRow() != newPos) {
			paramsList.getAdapter().selectRow(newPos);
		}
	}

	/**
	 * Получает текущую строку
	 * 
	 * @return номер строки или AdvancedSearchAdapter.NOTHING_CHECKED
	 */
	public int getCurrentRow() {
		// Returns NOTHING_CHECKED when there is no adapter yet, while isAnyRowSelected assumes one
		// exists.
		return paramsList.getAdapter() != null ? paramsList.getAdapter().getSelectedRow() : AdvancedSearchAdapter.NOTHING_CHECKED;
	}

	/**
	 * Обновить список параметров без перезапроса на сервер
	 */
	public void invalidateParamsList() {
		paramsList.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Устанавливает состояние загрузки
	 */
	public void setLoadingState() {
		paramsList.setLoadingState();
	}

	/**
	 * Устанавливает состояние - загрузка завершена
	 */
	public void setLoadedStat() {
		paramsList.setLoadedState();
	}

	/**
	 * Устанавливает состояние - список пуст
	 */
	public void setEmptyState() {
		paramsList.setEmptyState();
	}

	public void setNeedOpenProperty(boolean need) {
		needOpenProperty = need;
	}

	/**
	 * Снять пометку с текущей выделенной строки
	 */
	public void clearRowSelection() {
		paramsList.getAdapter().selectRow(AdvancedSearchAdapter.NOTHING_CHECKED);
	}

	public boolean isNotClickable() {
		return isNotClickable;
	}

	/**
	 * Задает возможность нажимать на строчки списка
	 * 
	 * @param isNotClickable
	 *            true - нельзя нажимать на строчки, иначе false
	 */
	public void setNotClickable(boolean isNotClickable) {
		this.isNotClickable = isNotClickable;
	}

	/**
	 * Коллбек фрагмента
	 */
	public interface ParamsListCallback {

		/**
		 * Загрузить список параметров.
		 */
		void startLoadingParams(boolean isForMap);

		/**
		 * Получить параметры раздела
		 */
		SearchProperties getParams_2();

		/**
		 * Открыть параметр для редактирования
		 * 
		 * @param position
		 *            порядковый номер выбранного параметра
		 */
		void openParam(int position);

		/**
		 * Уведомляет о том, что было удалено значение у параметра
		 * 
		 * @param prop
		 *            BaseSearchProperty, у которого удалили значение
		 */
		void onValueRemove(BaseSearchProperty prop);

	}

}
