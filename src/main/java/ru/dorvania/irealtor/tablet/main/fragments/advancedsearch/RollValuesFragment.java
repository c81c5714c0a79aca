/*
 * Shows the values of one list-type search property in a ListView, either embedded or as a dialog,
 * and reports each pick to a RollValueCallback. The property is looked up by ID through the
 * callback in onCreate, and the adapter is built in onCreateView, so setCallback has to be called
 * before the fragment is created. A click goes from onRollValueClick to the adapter's check and
 * then to onValueChange. BaseRollListener implements that callback: it writes the pick into the
 * property's user value and into the request XML, then passes the change on to another
 * RollValueChangeCallback.
 */
package ru.dorvania.irealtor.tablet.main.fragments.advancedsearch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SliderSearchValue;
import ru.dorvania.irealtor.tablet.map.xmloutput.BaseOutputXML;

public class RollValuesFragment extends BaseSearchFragment {
    public static final String TAG = "ROLL_VALUES_FRAGMENT";

    /**
     * Bundle key that holds the property ID, both in the fragment arguments and in the saved
     * instance state.
     */
    public static final String ARGS_PROPERTY_ID = "ARGS_PROPERTY_ID";

    private RollValuesAdapter adapter;
    private SearchProperty property;
    private ListView listView;
    /**
     * Supplies the property and the mode, and receives value changes. While it is null, no
     * property is loaded, no adapter is set and clicks are not reported.
     */
    private RollValueCallback callback;

    /**
     * Показать фрагмент значений списка
     * @param propertyID — параметр поиска
     */
    public static final RollValuesFragment getInstance(int propertyID, boolean showAsDialog) {
        RollValuesFragment fragment = new RollValuesFragment();
        Bundle args = new Bundle();
        // The ID stored here is read back in onCreate when there is no saved state.
        args.putInt(ARGS_PROPERTY_ID, propertyID);
        setArgs(fragment, args, showAsDialog);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle restoreFrom;
        // After recreation, the ID written in onSaveInstanceState takes priority over the original
        // arguments, which no longer match once changeProperty has switched the property.
        if (savedInstanceState != null) {
            restoreFrom = savedInstanceState;
        } else {
            restoreFrom = getArguments();
        }
        
        if (callback != null) {
            property = callback.getProperty(restoreFrom.getInt(ARGS_PROPERTY_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_roll_values);

        listView = (ListView) root.findViewById(R.id.listView);
        listView.setOnItemClickListener(onRollValueClick);

        if (callback != null) {
            // The adapter is built from the property loaded in onCreate and from the callback's
            // mode.
            adapter = RollValuesAdapter.getInstance(getActivity().getApplicationContext(), property, callback.getMode());
            listView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getShowsDialog()) {
            // In dialog mode, the dialog window is resized to fixed dimensions taken from
            // resources.
            int width = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_two_picker_dialog_width);
            int height = getResources().getDimensionPixelSize(R.dimen.fragment_advanced_search_single_picker_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }
    
    /**
     * Switches the fragment to another property by building a new adapter for it. This needs
     * onCreateView to have run so that listView is set, and the new ID is the one
     * onSaveInstanceState stores from then on.
     */
    public void changeProperty(int propertyID) {
        if (callback != null) {
            property = callback.getProperty(propertyID);
            adapter = RollValuesAdapter.getInstance(getActivity().getApplicationContext(), property, callback.getMode());
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current property's ID, which may differ from the argument after
        // changeProperty.
        outState.putInt(ARGS_PROPERTY_ID, property.getId());
    }

    public void setCallback(RollValueCallback callback) {
        this.callback = callback;
    }

    private AdapterView.OnItemClickListener onRollValueClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RollSearchServerValue checkedValue = adapter.getItem(position);
            // In single mode, a click on a value that is already checked is ignored. Otherwise the
            // adapter's check result is reported to the callback as isWasAdded.
            if (!adapter.isSingleMode() || adapter.isSingleMode() && !adapter.isChecked(checkedValue)) {
                boolean isWasAdded = adapter.check(checkedValue);
                if (callback != null)
                    callback.onValueChange(property.getId(), checkedValue, position, isWasAdded);
            }
        }
    };
    
    public interface RollValueChangeCallback {
        public void onValueChange(int parameterID, RollSearchServerValue checkedValue, int valuePosition, boolean isWasAdded);
    }
    
    /**
     * Adds two things to the change callback: looking up a property by ID, and the mode that the
     * adapter receives and that decides whether a property counts as roll-type.
     */
    public interface RollValueCallback extends RollValueChangeCallback{
        public SearchProperty getProperty(int parameterID);
        public int getMode();
    }

    public static class BaseRollListener implements RollValueCallback {
        
        private final SearchProperties properties;
        private final BaseOutputXML publishXML;
        private final RollValueChangeCallback callback;
        /**
         * Passed to isRollType when handling a change, and to the adapter through getMode.
         */
        private final int mode;
        private final Context context;

        /**
         * @param properties - список параметров
         * @param publishXML - xml запроса
         * @param callback - колбек начального фрагмента
         */
        public BaseRollListener(SearchProperties properties, BaseOutputXML publishXML, 
                                RollValueChangeCallback callback, Context context, int mode) {
            this.properties = properties;
            this.publishXML = publishXML;
            this.callback = callback;
            this.mode = mode;
            this.context = context;
        }

        @Override
        public void onValueChange(int propertyID, RollSearchServerValue checkedValue, int valuePosition, boolean isWasAdded) {
            // If the ID is unknown, the property update is skipped, but the outer callback still
            // receives the change.
            BaseSearchProperty property = properties.getParamByID(propertyID);
            if (property != null) {
                if (property.isRollType(mode)) {
                    // значение с id -2 сбрасывает параметр
                    if (checkedValue.getId() == -2) {
                        property.setUserSearchValue(null);
                        publishXML.removeSearchParameter(property.getId());
                    } else {
                        // The existing RollSearchValue is reused so the property keeps one value
                        // object. That object is then added to the XML again after each pick.
                        RollSearchValue userRollValue = (RollSearchValue) property.getUserSearchValue();
                        if (userRollValue == null) {
                            property.setUserSearchValue(new RollSearchValue(checkedValue, property));
                        } else {
                            userRollValue.setValue(checkedValue);
                        }
                        
                        publishXML.addSearchParameter(property.getUserSearchValue());
                    }
                } else {
                    // For other properties, picks accumulate in a SliderSearchValue. The first
                    // pick creates it whatever isWasAdded says; later picks add or remove by list
                    // position.
                    SliderSearchValue userSliderValue = (SliderSearchValue) property.getUserSearchValue();
                    boolean needToRemoveValue = false;
                    if (userSliderValue == null) {
                        property.setUserSearchValue(new SliderSearchValue(property, checkedValue, valuePosition, context));
                    } else {
                        if (isWasAdded) {
                            userSliderValue.add(checkedValue, valuePosition);
                        } else {
                            userSliderValue.remove(valuePosition);
                            // When the last value is removed, the property is cleared and its
                            // parameter is dropped from the XML instead of being published again.
                            // For example, with positions 1 and 3 picked, unchecking 3 and then 1
                            // brings the count to 0.
                            if (userSliderValue.getCount() == 0) {
                                property.setUserSearchValue(null);
                                needToRemoveValue = true;
                            }
                        }
                    }

                    if (needToRemoveValue) {
                        publishXML.removeSearchParameter(propertyID);
                    } else {
                        publishXML.addSearchParameter(property.getUserSearchValue());
                    }
                }
            }

            // Runs after every change, including changes for unknown IDs.
            callback.onValueChange(propertyID, checkedValue, valuePosition, isWasAdded);
        }

        @Override
        public SearchProperty getProperty(int propertyID) {
            // The cast assumes every property looked up through this listener is a SearchProperty.
            return (SearchProperty) properties.getParamByID(propertyID);
        }
        
        @Override
        public int getMode() {
            return mode;
        }
    }
}
