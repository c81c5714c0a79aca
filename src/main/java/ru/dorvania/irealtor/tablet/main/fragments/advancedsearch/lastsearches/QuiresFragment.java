/*
 * Shows a list of stored search queries, either saved ones or recent ones depending on the type
 * argument, loads them through a loader, and lets the user pick one or delete several in an action
 * mode. onCreate takes the type from saved state or arguments and binds the matching database
 * table. onCreateView builds the adapter and either starts loading or reuses the list restored
 * from state. Outside edit mode a tap records a statistics event, marks the row and hands the
 * query to the listener; a long tap opens edit mode, where taps toggle selection and the menu
 * deletes through the table. The actionMode field being non-null is what every handler checks to
 * know edit mode is on.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.lastsearches;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.favourites.BaseClassifiedDataBase;
import ru.dorvania.irealtor.tablet.favourites.QueryClassfiedTable;
import ru.dorvania.irealtor.tablet.lists.QuiresListView;
import ru.dorvania.irealtor.tablet.loaders.QuiresLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

/**
 * Фрагмент отображения последних запросов/запросов, сохраненных в избранное
 */
public class QuiresFragment extends BaseSearchFragment {
	
	/**
	 * Type codes: 0 for saved queries, 1 for recent ones; startLoading compares the type with the
	 * literal 0, so TYPE_SAVED_QUIRES has to keep the value 0.
	 */
	public static final int TYPE_SAVED_QUIRES = 0;
	public static final int TYLE_LAST_QUIRES = 1;
	
	private static final String ARGS_QUIRE_TYPE = "QUIRE_TYPE";
	
	/**
	 * Key for the loaded list in saved state; onCreate also reads it from the arguments, where
	 * getInstance never puts it, so a fresh fragment gets null and loads from the database.
	 */
	private final String STATE_QUIRES = "STATE_QUIRES";
	
	public static final String TAG = "QUIRES_FRAGMENT";
	
	private int currentType = 0;
	
	/**
	 * Null means nothing is loaded yet, which onCreateView uses to decide whether to start the
	 * loader.
	 */
	private List<OutputXML> quires;
	
	private OnQueryClickListener onQueryListener; 
	
	private ActionMode actionMode;
	
	private QuiresListView quiresList;
	
	private QuiresAdapter adapter;
	
	private QueryClassfiedTable querySQL;
	
	/**
	 * Нажатие на строку запроса
	 */
	private AdapterView.OnItemClickListener onQueryClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// In edit mode a tap only toggles the row's selection, and invalidate re-runs
			// onPrepareActionMode so the subtitle shows the new selected count.
			if (actionMode != null) {
				
				adapter.selectRow(position);
				actionMode.invalidate();
				
			} else {
				// если в режиме редактирования, производим обновление напрямую, 
				// иначе по колбеку
				if (position != adapter.getCheckedQuery()) {
					
					// Tapping the row that is already checked does nothing, so the statistics
					// event and the listener fire only when the chosen query changes.
					MobileAppTracker mat = StatisticMethods.getMobileAppTracker(getActivity().getApplicationContext());
					
					OutputXML checkedXML = adapter.getItem(position);
					
					if (currentType == TYLE_LAST_QUIRES) {
					
						StatisticMethods.trackUseSearchHistory(getActivity().getApplicationContext(), mat, checkedXML);
						
					} else if (currentType == TYPE_SAVED_QUIRES) {
						
						StatisticMethods.trackUseSavedSearch(getActivity().getApplicationContext(), mat, checkedXML);
						
					}
					
					adapter.checkQuery(position);
					if (onQueryListener != null) onQueryListener.onQueryClick(checkedXML);
					
				}
				
			}
			
		}
		
	};
	
	/**
	 * нажатие на чекбокс строки
	 */
	private View.OnClickListener onDeleteBoxListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The checkbox carries its row position as an Integer tag, which is the key for
			// toggling selection.
			int rowPosition = (Integer) v.getTag();
			adapter.selectRow(rowPosition);
			if (actionMode != null) actionMode.invalidate();
			
		}
	};
	
	/**
	 * Долгое нажатие на вью активирует актиондмод для быстрого удаления строк.
	 */
	private AdapterView.OnItemLongClickListener onQueryLongClickListener 
		= new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Returning true consumes the long press that opened edit mode; once edit mode is
			// open, false leaves the long press unconsumed.
			if (actionMode == null) {
				
				openEditMode();
				return true;
				
			}
			
			return false;
		}
	};
	
	private LoaderManager.LoaderCallbacks<List<OutputXML>> quiresCallback 
		= new LoaderManager.LoaderCallbacks<List<OutputXML>>() {

		@Override
		public void onLoaderReset(Loader<List<OutputXML>> loader) {

			
		}

		@Override
		public void onLoadFinished(Loader<List<OutputXML>> loader,
				List<OutputXML> data) {
			// Загрузка завершена, проверяем, есть ли запросы
			if (data == null || data.isEmpty()) {
				
				// With no queries, the list shows its empty state, the adapter is cleared and any
				// open edit mode ends because nothing is left to select.
				quiresList.setEmptyState();
				adapter.setData(null);
				
				if (actionMode != null) actionMode.finish();
				
			} else {
				
				// Kept so onSaveInstanceState can store the list; in the empty case quires stays
				// null from startLoading, so a recreated fragment loads again.
				quires = data;
				quiresList.setData(quires);
				
			}
			// The loader is destroyed after each result so it cannot deliver again; the next load
			// comes only through restartLoader in startLoading.
			getLoaderManager().destroyLoader(loader.getId());
			
		}

		@Override
		public Loader<List<OutputXML>> onCreateLoader(int id, Bundle args) {

			// The loader id passed here decides whether saved or recent queries are read.
			return new QuiresLoader(id, getActivity()
					.getApplicationContext());
		}
		
	};
	
	/**
	 * Колбек режима редактирования (удаления) запросов
	 */
	private ActionMode.Callback queryEditCallback = new ActionMode.Callback() {
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			
			// The string resource takes the number of selected rows as its format argument.
			mode.setSubtitle(getResources().getString(
					R.string.fragment_advanced_search_query_edit_selected, adapter.getSelectedRowCount()));
			
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
			// Also runs after finish(), so the adapter leaves edit mode, drops its selection and
			// handlers return to normal tap behaviour.
			adapter.setInEditMode(false);
			adapter.clearSelectedRows();
			actionMode = null;
			
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			
			mode.setTitle(currentType == TYPE_SAVED_QUIRES ? 
					R.string.fragment_advanced_search_query_saved_edit
						: R.string.fragment_advanced_search_query_last_edit);
			
			getActivity().getMenuInflater().inflate(
					R.menu.fragment_advan_search_query_edit, menu);
			
			// The adapter's edit flag is saved by adapter.saveState, which is how onCreateView can
			// reopen edit mode after recreation.
			adapter.setInEditMode(true);
			
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			
			boolean result = true;
			
			switch (item.getItemId()) {
			
				case R.id.deleteSelected: {
					
					List<OutputXML> xmlToDelete = adapter.getSelectedXML();
					
					// An empty selection deletes nothing and does not notify the listener.
					if (xmlToDelete != null && !xmlToDelete.isEmpty()) 
						deleteQueries(xmlToDelete);	
					
					break;
				}
				
				case R.id.deleteAll: {
					
					// Null tells deleteQueries to clear the whole table.
					deleteQueries(null);
					break;
					
				}
				
				default: result = false;
			
			}
			
			return result;
		}
		
	};
	
	public QuiresFragment () {}
	
	public static QuiresFragment getInstance(boolean isDialog, int type) {
		
		QuiresFragment fragment = new QuiresFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_QUIRE_TYPE, type);
		setArgs(fragment, args, isDialog);
		return fragment;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over the arguments; both carry the type because onSaveInstanceState
		// writes it under the same key.
		Bundle restoreFrom = savedInstanceState != null ? savedInstanceState : getArguments();
		currentType = restoreFrom.getInt(ARGS_QUIRE_TYPE, TYPE_SAVED_QUIRES);
		
		quires = restoreFrom.getParcelableArrayList(STATE_QUIRES);
		
		BaseClassifiedDataBase dbHelper 
			= BaseClassifiedDataBase.getInstance(
					getActivity().getApplicationContext());
		
		// Any type other than TYPE_SAVED_QUIRES uses the recent searches table.
		if (currentType == TYPE_SAVED_QUIRES) {
			
			querySQL = dbHelper.getQueryFavouriteTable();
			
		} else {
			
			querySQL = dbHelper.getQueryLastSearchesTable();
			
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = inflateLayout(inflater, container, savedInstanceState, 
				R.layout.fragment_advan_search_quires);
		
		quiresList = (QuiresListView) root.findViewById(R.id.quiresList);
		
		// The saved state lets the adapter restore the selection and edit flag it wrote in
		// saveState.
		adapter = new QuiresAdapter(getActivity().getApplicationContext(), savedInstanceState); 
		
		quiresList.setAdapter(adapter);
		adapter.setOnCheckBoxClickListener(onDeleteBoxListener);
		quiresList.getListView().setOnItemClickListener(onQueryClick);
		quiresList.getListView().setOnItemLongClickListener(onQueryLongClickListener);
		
		quiresList.getEmptyTextView().setText(currentType == TYPE_SAVED_QUIRES ? 
				R.string.fragment_advanced_search_query_empty_saved : R.string.fragment_advanced_search_query_empty_last);
			
		// загрузка при первом старте фрагмента, иначе показываем сохраненные запросы
		if (quires == null) {
			
			
			startLoading();
	
		} else {
			
			quiresList.setData(quires);
			// Reopening the action mode after recreation brings back the title, menu and selected
			// count.
			if (adapter.isInEditMode()) openEditMode();
			
		}
		
		return root;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(ARGS_QUIRE_TYPE, currentType);
		
		// Stores the loaded list so a recreated fragment skips reloading; null is stored while
		// nothing has loaded.
		outState.putParcelableArrayList(STATE_QUIRES, (ArrayList) quires);
		
		adapter.saveState(outState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// уничтожаем актиондмод при уничтожении фрагмента
		if (actionMode != null) actionMode.finish();
		
	}
	
	public void setOnQueryClickListener(OnQueryClickListener onQueryClick) {
		
		onQueryListener = onQueryClick;
		
	}
	
	public void setLoadingState() {
	
		quiresList.setLoadingState();
		
	}
	
	public void startLoading() {
		
		// Clearing first means state saved while loading holds no stale list; restartLoader drops
		// any running load with the same id.
		quires = null;
		getLoaderManager().restartLoader(
				currentType == 0 ? QuiresLoader.SAVED_LOADER : QuiresLoader.LAST_LOADER, 
					null, quiresCallback);
		
	}
	
	public int getType() {
		
		return currentType;
		
	}
	
	/**
	 * Вызывает актион моде для удаления запросов
	 */
	private void openEditMode() {
		
		// The host activity must be an ActionBarActivity; starting the mode calls
		// onCreateActionMode, which switches the adapter into edit mode.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		actionMode = activity.startSupportActionMode(queryEditCallback);
		
	}
	
	/**
	 * Удаляет выбраные запросы из списков. 
	 * Если xml == null, удаляет все
	 * 
	 * @param xml лист запросов
	 */
	private void deleteQueries(List<OutputXML> xml) {
	
		if (xml != null) {
			// Выбрали хотя бы 1 запрос для удаления
			long rowIDs[] = new long[xml.size()];
			
			// Collects the database ids of the selected queries, e.g. three selected rows give a
			// three-element id array for one delete call.
			for (int rowIndex = 0; rowIndex < xml.size(); rowIndex++) 
				rowIDs[rowIndex] = xml.get(rowIndex).getId();
			
			querySQL.deleteXML(rowIDs);
			adapter.clearSelectedRows();
			// After a partial delete, edit mode stays open with an empty selection; the fragment
			// itself does not reload the list here.
			if (actionMode != null) actionMode.invalidate();
			
		} else {
			
			// Удаляем сразу все
			querySQL.deleteAll();
			// Deleting everything ends edit mode.
			if (actionMode != null) actionMode.finish();
			
		}
		// Reports which type of list changed, for both partial and full deletes.
		if (onQueryListener != null) onQueryListener.onQueryDelete(currentType);
		
	}

	
	public interface OnQueryClickListener {
		
		public void onQueryClick(OutputXML outputXML);
		
		public void onQueryDelete(int type);
	}

}
