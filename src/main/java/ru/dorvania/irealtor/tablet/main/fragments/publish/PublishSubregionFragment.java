/*
 * Lets the user pick subregions of one type for a listing, either from a fixed list filtered
 * locally as the user types, or from server autocomplete results loaded through
 * AutoCompleteLoader. All data comes through a SubregionListener: the group and its subregions,
 * which items are already checked, the parent region for autocomplete queries, and whether the
 * field is hidden. Clicks go to SubregionAdapter to toggle checks and are reported back through
 * onSubregionCheck. The type and edit-mode flag survive recreation through instance state, as do
 * non-empty autocomplete results, but the callback must be set again before the view is built.
 */
package ru.dorvania.irealtor.tablet.main.fragments.publish;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.lists.SubregionsListView;
import ru.dorvania.irealtor.tablet.loaders.AutoCompleteLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions.SearchView;

public class PublishSubregionFragment extends BaseSearchFragment implements Hidenable {

   public static final String TAG = "PUBLISH_SUBREGION_FRAGMENT";
   private static final String ARGS_SUBREGION_TYPE = "SUBREGION_TYPE";
   private static final String ARGS_IS_IN_EDIT_MODE = "IS_IN_EDIT_MODE";
   /**
    * Key for the last autocomplete results in saved state; it is written only when the group uses
    * autocomplete and the list is non-empty.
    */
   private final String STATE_SUBREGIONS = "STATE_ADAPTER_SUBREGIONS";

   /**
    * Taken from the callback in onCreateView. onViewCreated, onViewStateRestored and
    * onSaveInstanceState read its group, so the callback must be set before the view is built.
    */
   private Subregions.SubregionData subregionData;
   private SubregionAdapter adapter;
   private SubregionsListView listView;
   private SearchView search;
   private SubregionListener callback;
   private String currentSubregionType;
   private boolean isEditMode = false;
   private List<Subregion> lastAutoCompleteSubregions; // for subregions setting in autocomplete mode

   public static PublishSubregionFragment getInstance(String subregionType, boolean isEditMode, boolean showAsDialog) {
      PublishSubregionFragment fragment = new PublishSubregionFragment();
      Bundle args = new Bundle();
      args.putString(ARGS_SUBREGION_TYPE, subregionType);
      args.putBoolean(ARGS_IS_IN_EDIT_MODE, isEditMode);
      setArgs(fragment, args, showAsDialog);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args;
      // Saved state is preferred because onSaveInstanceState writes the same two keys that
      // getInstance puts in the arguments, so either bundle yields type and edit mode.
      if (savedInstanceState != null)
         args = savedInstanceState;
      else
         args = getArguments();
      currentSubregionType = args.getString(ARGS_SUBREGION_TYPE);
      isEditMode = args.getBoolean(ARGS_IS_IN_EDIT_MODE);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_publish_search);
      search = (SearchView) root.findViewById(R.id.search);
      listView = (SubregionsListView) root.findViewById(R.id.listView);
      listView.getListView().setOnItemClickListener(onSubregionClickListener);
      // Without a callback no data is loaded and the list and search stay as inflated.
      if (callback != null) {
         subregionData = callback.getSubregion(currentSubregionType);
         search.getSearchController().setHint(this.subregionData.getGroup().getName());
         // Fixed-list mode: the adapter holds the callback's subregions and the search text
         // filters them locally. The fourth adapter argument is the negation of the group's
         // isPropertyMainInAdd flag.
         if (!this.subregionData.getGroup().isUseAutocomplete()) {
            search.getSearchController().setQueryListener(searchListener);
            adapter = new SubregionAdapter(getActivity().getApplicationContext(), currentSubregionType, subregionData.getSubregions(), !this.subregionData.getGroup().isPropertyMainInAdd());

            // In edit mode the listing's own subregion is checked when the callback has one;
            // otherwise the usual checked set is applied.
            if (isEditMode) {
               setCheckedSubregionInEditMode(adapter);
            } else {
               setCheckedSubregions(adapter);
            }
            listView.getListView().setAdapter(adapter);
            listView.setData(subregionData.getSubregions());
         } else{
            // Autocomplete mode starts with an empty list in loaded state. After recreation, any
            // saved results are rebuilt into an adapter under the same checked-state rules; if
            // state was saved without results, the list is left as inflated.
            if(savedInstanceState==null){
               listView.setLoadedState();
            } else if(savedInstanceState.containsKey(STATE_SUBREGIONS)) {
               lastAutoCompleteSubregions = savedInstanceState.getParcelableArrayList(STATE_SUBREGIONS);
               adapter = new SubregionAdapter(getActivity().getApplicationContext(), currentSubregionType, lastAutoCompleteSubregions, false);
               if (isEditMode) {
                  setCheckedSubregionInEditMode(adapter);
               } else {
                  setCheckedSubregions(adapter);
               }
               listView.getListView().setAdapter(adapter);
               listView.setLoadedState();
            }
         }
         // Hidden fields stay visible but take no input.
         setEnabled(!callback.isValueHidden(currentSubregionType));
      }
      return root;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (this.subregionData.getGroup().isUseAutocomplete()) {
         final EditText searchEditText = search.getSearchController().getSearchText();
         // Focus is requested in a posted runnable so it runs after the view is attached; the
         // keyboard is shown only if focus was granted.
         searchEditText.post(new Runnable() {
            @Override
            public void run() {
               if (searchEditText.requestFocus()) {
                  showKeyboard(searchEditText);
               }
            }
         });
      }
   }

   @Override
   public void onViewStateRestored(Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      if (this.subregionData.getGroup().isUseAutocomplete()) {
         // In autocomplete mode the query listener is attached here, after super has restored view
         // state, rather than in onCreateView.
         search.getSearchController().setQueryListener(searchListener);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      if (getShowsDialog()) {
         int dialogWidth = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
         int dialogHeight = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_region_dialog_height);
         getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString(ARGS_SUBREGION_TYPE, currentSubregionType);
      outState.putBoolean(ARGS_IS_IN_EDIT_MODE, isEditMode);
      // Results are kept only when non-empty; on restore, a missing key leaves the autocomplete
      // list empty.
      if(this.subregionData.getGroup().isUseAutocomplete() && lastAutoCompleteSubregions!=null && lastAutoCompleteSubregions.size()>0){
         outState.putParcelableArrayList(STATE_SUBREGIONS, (ArrayList)lastAutoCompleteSubregions);
      }
   }

   public void setCallback(SubregionListener callback) {
      this.callback = callback;
   }

   public String getCurrentSubregionType() {
      return currentSubregionType;
   }

   private AdapterView.OnItemClickListener onSubregionClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Clicks do nothing without a callback, since nothing could receive the change.
         if (callback != null) {
            Subregion checkedSubregion = adapter.getItem(position);
            boolean isWasAdded;
            // An item with id -100500 acts only in autocomplete mode: its name is replaced by the
            // typed text, the search and results are cleared, a dialog is closed, and it is always
            // reported as added. In the fixed list it is ignored.
            if (checkedSubregion.getId() == -100500) {
               if(PublishSubregionFragment.this.subregionData.getGroup().isUseAutocomplete()) {
                  isWasAdded = true;
                  // the typed search text becomes the name of the selected subregion
                  checkedSubregion.setName(search.getSearchController().getSearchText().getText().toString());
                  search.getSearchController().getSearchText().setText(null);
                  adapter.clear();
                  adapter.clearCheckedSubregion();
                  lastAutoCompleteSubregions = null;
                  if(getShowsDialog()) {
                     PublishSubregionFragment.this.dismiss();
                  }
               } else {
                  return;
               }
            } else if (checkedSubregion.getId() == -100501) {
               isWasAdded = adapter.checkSubregion(checkedSubregion);
            } else {
               isWasAdded = adapter.checkSubregion(checkedSubregion);
            }
            // The result of adapter.checkSubregion, or true for the -100500 item, is passed on as
            // isChecked.
            callback.onSubregionCheck(checkedSubregion, PublishSubregionFragment.this.subregionData.getGroup(), currentSubregionType, isWasAdded);
         }
      }
   };

   private SearchView.SearchController.QueryListener searchListener = new SearchView.SearchController.QueryListener() {
      @Override
      public void searchQuery(CharSequence query) {
         if(PublishSubregionFragment.this.subregionData.getGroup().isUseAutocomplete()) {
            // In autocomplete mode a non-empty query restarts the loader. Clearing the text
            // cancels any pending load and empties the list without touching
            // lastAutoCompleteSubregions.
            if(query!=null && query.length()>0) {
               startAutoComplete(query.toString());
            } else {
               getLoaderManager().destroyLoader(AutoCompleteLoader.ID);
               listView.setLoadedState();
               if(adapter!=null) {
                  adapter.clear();
                  adapter.notifyDataSetChanged();
               }
            }
         } else {
            // In fixed-list mode setShowNoValue is true only for an empty query; the adapter then
            // filters itself and receives the filter result as listener.
            adapter.setShowNoValue(query == null || query.length() == 0);
            adapter.getFilter().filter(query, adapter);
         }
      }
   };

   private void startAutoComplete(final String query){
      listView.setLoadingState();
      // The query is sent with the parent region id from the callback and the subregion type.
      // restartLoader drops any earlier load under AutoCompleteLoader.ID, so only the latest
      // query's result reaches onLoadFinished.
      Bundle args = AutoCompleteLoader.getArgs(callback.getParentRegionID(subregionData.getGroup()),currentSubregionType, query);
      getLoaderManager().restartLoader(AutoCompleteLoader.ID, args, autoCompleteCallback);
   }

   private LoaderManager.LoaderCallbacks<BaseResponse<Subregions>> autoCompleteCallback = new LoaderManager.LoaderCallbacks<BaseResponse<Subregions>>(){

      @Override
      public Loader<BaseResponse<Subregions>> onCreateLoader(int id, Bundle args) {
         return new AutoCompleteLoader(getActivity().getApplicationContext(), args);
      }

      @Override
      public void onLoadFinished(Loader<BaseResponse<Subregions>> loader,
                                 BaseResponse<Subregions> result) {
         // The adapter is cleared before any result is added, so results never pile up across
         // queries. On error the list stays empty and lastAutoCompleteSubregions keeps its
         // previous value.
         listView.setLoadedState();
         List<Subregion> autoCompleteSubregions;
         if(adapter != null) {
            adapter.clear();
         }
         if(result.getException()==null) {
            // Results are read from the AUTOCOMPLETE group. When none come back, a single
            // placeholder item with the empty-result text is shown instead, and that one-item list
            // is also what gets saved.
            autoCompleteSubregions = result.getData().getSubregionsForGroup("AUTOCOMPLETE");
            if (autoCompleteSubregions == null || autoCompleteSubregions.isEmpty()) {
               autoCompleteSubregions = new ArrayList<Subregion>(1);
               autoCompleteSubregions.add(Subregion.getFakeNoResultSubregion(getActivity().getApplicationContext(),
                     R.string.fragment_classfied_publish_subregion_empty));
               setSubregions(autoCompleteSubregions);
            } else {
               setSubregions(autoCompleteSubregions);
            }
            lastAutoCompleteSubregions = autoCompleteSubregions;
         }
         // The loader is destroyed once its result is delivered, so the same result is not
         // delivered again when the view is rebuilt.
         getLoaderManager().destroyLoader(loader.getId());
      }

      @Override
      public void onLoaderReset(Loader<BaseResponse<Subregions>> loader) {

      }

      private void setSubregions(List<Subregion> result) {
         // The first result creates the adapter and applies checked state once; later results are
         // added to the existing adapter.
         if (adapter == null) {
            adapter = new SubregionAdapter(getActivity().getApplicationContext(), currentSubregionType, result, false);
            if (isEditMode) {
               setCheckedSubregionInEditMode(adapter);
            } else {
               setCheckedSubregions(adapter);
            }
            listView.getListView().setAdapter(adapter);
         } else {
            adapter.addAll(result);
         }
         listView.setData(result);
      }
   };


   private void setCheckedSubregions(SubregionAdapter adapter) {
      // The callback's checked map wins. Only when it is null and the adapter reports a no-value
      // item added is id -100501 marked checked, so a list with that item and no prior selection
      // opens with it selected.
      SparseBooleanArray checkedSubregions = callback.getCheckedSubregions(subregionData.getGroup());
      if (checkedSubregions != null) {
         adapter.setCheckedSubregions(checkedSubregions);
      }
      else if(adapter.isNoValueAdded()){
         adapter.getCheckedSubregions().put(-100501, true);
      }
   }

   private void setCheckedSubregionInEditMode(SubregionAdapter adapter) {
      Subregion classifiedSubregion = callback.getCheckedSubregionInEditMode(subregionData.getGroup());
      if (classifiedSubregion != null) {
         adapter.setCheckedEditSubregion(classifiedSubregion);
      } else {
         setCheckedSubregions(adapter);
      }
   }

   /**
    * Implemented by the host, which supplies the data and receives each selection change.
    */
   public interface SubregionListener {
      void onSubregionCheck(Subregion subregion, Subregions.SubregionGroup subregionGroup, String subregionType, boolean isChecked);
      int getParentRegionID(Subregions.SubregionGroup subregionGroup);
      Subregions.SubregionData getSubregion(String subregionType);
      Subregion getCheckedSubregionInEditMode(Subregions.SubregionGroup group);
      SparseBooleanArray getCheckedSubregions(Subregions.SubregionGroup group);
      boolean isValueHidden(String fieldName);
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Search view, its text, its clear button and the list are switched together, so a disabled
      // field accepts no input from any of them.
      search.setEnabled(enabled);
      search.getSearchController().getSearchText().setEnabled(enabled);
      search.getSearchController().getClearSearchButton().setEnabled(enabled);
      listView.getListView().setEnabled(enabled);
   }

}
