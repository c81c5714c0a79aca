/*
 * Drives an advanced search screen: a list of search properties, loaded through a loader, is shown
 * in a params list fragment, and the user's choices are kept in a generated search XML object.
 * Opening a row shows a second fragment for region, subregion, deal type, realty type, free text,
 * roll/slider or picker values, either in a side pane or as a dialog. Each fragment reports back
 * through a callback field that writes the value to both the property and the XML, then refreshes
 * the list. Changing region, realty type or deal type, or clearing, restarts the params loader,
 * while the show button geocodes the region before the subclass sends the XML.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.CustomRealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.loaders.AdvancedSearchParamsLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.DealTypeFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.ParamsListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.PickerFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.RollValuesFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype.RealtyTypeFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.subregions.SubregionFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishTextBoxFragment;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.AskQuestionRegionFragment;
import ru.dorvania.irealtor.tablet.map.search.GeoCodeLoader;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.Address;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.GeocodeResponse;
import ru.dorvania.irealtor.tablet.map.xmloutput.OutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;

public abstract class BaseSearchActivity extends StatisticActivity {

	public static final String INTENT_DATA_SEARCH_XML = "ru.dorvania.tablet.advanced_searhc_xml";

	/**
	 * Bundle keys under which the properties and the generated XML survive recreation in
	 * onSaveInstanceState and onCreate.
	 */
	private final String STATE_PROPERTIES = "STATE_PROPERTIES";
	private final String STATE_GENERATED_XML = "GENERATED_XML";

	/**
	 * True when the layout has a twoFragmentsPlace container; it decides whether second fragments
	 * go into that pane or are shown as dialogs.
	 */
	protected boolean isTwoFragmentMode = false;

	/**
	 * Null while a params load is running (onStartLoadingParams clears it) or after a deal type
	 * change with no list fragment; after a load its fixed parameters sit at the front.
	 */
	protected SearchProperties properties;
	/**
	 * Holds region, deal type, realty type and the chosen values; setValuesToProperty rebuilds
	 * every property value from it, and the callbacks use it without a null check, so it must be
	 * set before any fragment reports.
	 */
	protected OutputXML generatedSearchXML;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setIcon(android.R.color.transparent);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout must be set before the findViewById calls below, and it must contain the
		// three buttons and the bottom panel, which are used without null checks.
		setContentView(getLayout());
		cancelButton = (TextView) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(onButtonsClickListener);
		clearButton = (TextView) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(onButtonsClickListener);
		showButton = (TextView) findViewById(R.id.showButton);
		showButton.setOnClickListener(onButtonsClickListener);
		bottomPanel = findViewById(R.id.bottomPanel);
		// Only the presence of the pane container is checked, so switching layouts between
		// configurations flips the mode on recreation.
		isTwoFragmentMode = findViewById(R.id.twoFragmentsPlace) != null;
		// On a fresh start nothing is restored here; both fields keep whatever value they already
		// have.
		if (savedInstanceState != null) {
			properties = savedInstanceState.getParcelable(STATE_PROPERTIES);
			generatedSearchXML = savedInstanceState
					.getParcelable(STATE_GENERATED_XML);
		}
		// Runs last, so subclasses see bound views, the mode flag and any restored state.
		doOnCreate(savedInstanceState);
	}

	/**
	 * Subclass hook run at the end of onCreate.
	 */
	protected abstract void doOnCreate(Bundle savedInstanceState);

	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation just finishes this activity instead of going to a parent activity.
		finish();
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PROPERTIES, properties);
		outState.putParcelable(STATE_GENERATED_XML, generatedSearchXML);
	}

	/**
	 * Text box results are written to the matching property, when one exists, and to the XML; an
	 * empty value removes the parameter by the property id instead of storing an empty entry.
	 */
	protected PublishTextBoxFragment.TextBoxFragmentListener textBoxListener = new PublishTextBoxFragment.TextBoxFragmentListener() {

		@Override
		public void onTextBoxValueChange(BaseSearchProperty textBoxProperty,
				PublishTextBoxValue value) {
			BaseSearchProperty property = properties
					.getParamByID(textBoxProperty.getId());
			if (property != null) {
				if (!value.isEmpty()) {
					property.setUserSearchValue(value);
				} else {
					property.setUserSearchValue(null);
				}
			}
			if (!value.isEmpty()) {
				generatedSearchXML.addSearchParameter(value);
			} else {
				generatedSearchXML.removeSearchParameter(textBoxProperty.getId());
			}
			// The list is refreshed so the row shows the new value or its cleared state.
			getParamsListFragment().invalidateParamsList();
		}
	};

	private SubregionFragment.SubregionCallback subregionCallback = new SubregionFragment.SubregionCallback() {

		@Override
		public void onSubregionsCheck(Subregions.SubregionData subregionData) {
			// Id -2 is the fixed subregion parameter, the same id that onPropertyOpen maps to the
			// subregion fragment.
			BaseSearchProperty subregionProperty = getPropertyByID(-2);
			// Null data means no subregion is selected, so both the XML entry and the property
			// value are dropped.
			if (subregionData == null) {
				generatedSearchXML
						.removeSearchParameter(-2);
				subregionProperty.setUserSearchValue(null);
			} else {
				BaseSearchValue subregionValue = new SubregionSearchValue(
						subregionData, getResources());
				generatedSearchXML.addSearchParameter(subregionValue);
				subregionProperty.setUserSearchValue(subregionValue);
			}
			getParamsListFragment().invalidateParamsList();
		}

		@Override
		public SparseBooleanArray getSelectedSubregions(String subregionGroupID) {
			BaseSearchProperty subregionProperty = getPropertyByID(-2);
			if (subregionProperty != null) {
				SubregionSearchValue subregionValue = (SubregionSearchValue) subregionProperty
						.getUserSearchValue();

				if (subregionValue != null) {
					return subregionValue
							.getCheckedSubregionsID(subregionGroupID);
				}
			}
			return null;
		}

		// Returns true when the subregion ends up added: the first check creates a new value
		// holding that one subregion and returns true; later checks go through addSubregion, and
		// if that leaves zero subregions the property value is cleared.
		@Override
		public boolean onSubregionCheck(Subregions.SubregionGroup subregionGroup,
				Subregion checkedSubregion) {
			boolean added = false;
			BaseSearchProperty subregionProperty = getPropertyByID(-2);
			if (subregionProperty != null) {
				SubregionSearchValue subregionValue = (SubregionSearchValue) subregionProperty
						.getUserSearchValue();
				if (subregionValue == null) {
					SubregionSearchValue sb = new SubregionSearchValue(
							subregionGroup, checkedSubregion,
							getApplicationContext().getResources());
					subregionProperty.setUserSearchValue(sb);
					added = true;
				} else {
					added = subregionValue.addSubregion(subregionGroup,
							checkedSubregion);
					if (subregionValue.getSubregionsCount() <= 0) {
						subregionProperty.setUserSearchValue(null);
					}
				}
				// Keeps the XML in step with the property: a remaining value is re-added, and a
				// cleared one removes the parameter by the property id.
				if (subregionProperty.getUserSearchValue() != null) {
					generatedSearchXML.addSearchParameter(subregionProperty
							.getUserSearchValue());
				} else {
					generatedSearchXML.removeSearchParameter(subregionProperty
							.getId());
				}

				getParamsListFragment().invalidateParamsList();
			}
			return added;
		}

	};

	private RealtyTypeFragment.RealtyTypeCallback realtyTypeCallback = new RealtyTypeFragment.RealtyTypeCallback() {
		@Override
		public void onRealtyTypeClick(RealtyType checkedRealtyType) {
			if (generatedSearchXML.getRealtyType() == null
					|| generatedSearchXML.getRealtyType().getId() != checkedRealtyType
							.getId()) {
				generatedSearchXML.setRealtyType(checkedRealtyType);
				paramsListCallback.startLoadingParams(true);
				RealtyTypeFragment realtyTypeFragment = (RealtyTypeFragment) getChildFragment("REALTY_TYPE_FRAGMENT");
				if (realtyTypeFragment != null) {
					realtyTypeFragment.setContentEnabled(false);
				}
			}
		}

		@Override
		public RealtyType getCurrentRealtyType() {
			return generatedSearchXML.getRealtyType();
		}
	};

	protected AskQuestionRegionFragment.RegionCallback regionCallback = new AskQuestionRegionFragment.RegionCallback() {

		@Override
		public void onRegionClickListener(Region checkedRegion) {
			if (generatedSearchXML.getRegion() == null
					|| generatedSearchXML.getRegion().getId() != checkedRegion
							.getId()) {
				generatedSearchXML.setRegion(checkedRegion);
				generatedSearchXML
						.removeSearchParameter(-2);
				paramsListCallback.startLoadingParams(true);
				AskQuestionRegionFragment regionFragment = (AskQuestionRegionFragment) getChildFragment("REGION_FRAGMENT");
				if (regionFragment != null) {
					regionFragment.setContentEnabled(false);
				}
			}
		}

		@Override
		public Region getCheckedRegion() {
			return generatedSearchXML.getRegion();
		}
	};

	private DealTypeFragment.DealTypeCallback dealTypeCallback = new DealTypeFragment.DealTypeCallback() {

		@Override
		public void onDealTypeSelect(RealtyDealType selectedType) {
			onDealTypeChange(selectedType);
		}

		@Override
		public RealtyDealType getCurrentDealType() {
			return generatedSearchXML.getRealtyDealType();
		}
	};

	private PickerFragment.PickerValueCallback pickerCallback = new PickerFragment.PickerValueCallback() {
		@Override
		public void onValueChange(int propertyID, BaseSearchValue value) {
			BaseSearchProperty pickerProperty = getPropertyByID(propertyID);
			if (value != null) {
				generatedSearchXML.addSearchParameter(value);
				if (pickerProperty != null) {
					pickerProperty.setUserSearchValue(value);
				}
			} else {
				generatedSearchXML.removeSearchParameter(propertyID);
				if (pickerProperty != null) {
					pickerProperty.setUserSearchValue(null);
				}
			}
			getParamsListFragment().invalidateParamsList();
		}

		@Override
		public int getCurrentMode() {
			return 1;
		}
	};

	protected ParamsListFragment.ParamsListCallback paramsListCallback = new ParamsListFragment.ParamsListCallback() {
		@Override
		public void openParam(int paramIndex) {
			onPropertyOpen(paramIndex);
		}

		@Override
		public void onValueRemove(BaseSearchProperty property) {

		}

		@Override
		public SearchProperties getParams_2() {
			return properties;
		}

		// Routed through onStartLoadingParams so callbacks and subclasses share one reload path.
		@Override
		public void startLoadingParams(boolean clearDynamicParams) {
			onStartLoadingParams(clearDynamicParams);
		}
	};

	private RollValuesFragment.RollValueChangeCallback rollChangeCallback = new RollValuesFragment.RollValueChangeCallback() {

		// The roll value itself is handled by the BaseRollListener, which is given the properties
		// and the XML; this callback only refreshes the list.
		@Override
		public void onValueChange(int propertyID,
				RollSearchServerValue checkedValue, int valuePosition,
				boolean isWasAdded) {
			getParamsListFragment().invalidateParamsList();
		}
	};

	private LoaderManager.LoaderCallbacks<BaseResponse<SearchProperties>> paramsCallback = new LoaderManager.LoaderCallbacks<BaseResponse<SearchProperties>>() {

		@Override
		public void onLoaderReset(Loader<BaseResponse<SearchProperties>> loader) {
		}

		// On an exception the properties stay null and the views stay in the loading state; the
		// loader is destroyed either way, so the next restartLoader builds a fresh one.
		@Override
		public void onLoadFinished(
				Loader<BaseResponse<SearchProperties>> loader,
				BaseResponse<SearchProperties> result) {
			if (result.getException() == null) {
				onPropertiesLoaded(result.getData());
			}
			getSupportLoaderManager().destroyLoader(loader.getId());
		}

		@Override
		public Loader<BaseResponse<SearchProperties>> onCreateLoader(int id,
				Bundle args) {
			return new AdvancedSearchParamsLoader(args,
					getApplicationContext());
		}
	};

	/**
	 * Second fragments are found by their tag in the support fragment manager, so every open path
	 * must use the same tag strings.
	 */
	protected Fragment getChildFragment(String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected ParamsListFragment getParamsListFragment() {
		return (ParamsListFragment) getChildFragment("ADVANCED_SEARCH_PARAMS_LIST");
	}

	/**
	 * Null-safe form of the refresh, for paths that may run before the list fragment exists.
	 */
	protected void invalidateParamsListFragment() {
		ParamsListFragment paramsListFragment = getParamsListFragment();
		if (paramsListFragment != null) {
			paramsListFragment.invalidateParamsList();
		}
	}

	private PickerFragment getPickerFragment() {
		return (PickerFragment) getChildFragment("PICKER_FRAGMENT");
	}

	/**
	 * Disables clear and show while loading, so neither can act on a half-built property list.
	 */
	protected void changeViewsState(boolean isLoading) {
		clearButton.setEnabled(!isLoading);
		showButton.setEnabled(!isLoading);
		ParamsListFragment paramsListFragment = getParamsListFragment();
		if (paramsListFragment != null) {
			if (isLoading) {
				paramsListFragment.setLoadingState();
			} else {
				paramsListFragment.setLoadedStat();
			}
		}
	}

	/**
	 * In two-pane mode the pane is then filled with the region fragment again; openSecondFragment
	 * replaces whatever fragment was there.
	 */
	protected void clearRowSelection() {
		getParamsListFragment().clearRowSelection();
		if (isTwoFragmentMode) {
			openRegionFragment();
		}
	}

	/**
	 * Subclass hook that delivers the final search; it is called after the region geocode finishes
	 * or straight away when there is no address to geocode.
	 */
	protected abstract void sendResultXML();

	private LoaderManager.LoaderCallbacks<GeocodeResponse> regionDataLoader = new LoaderManager.LoaderCallbacks<GeocodeResponse>() {

		@Override
		public void onLoaderReset(Loader<GeocodeResponse> loader) {
		}

		@Override
		public void onLoadFinished(Loader<GeocodeResponse> loader,
				GeocodeResponse result) {
			// Only the first returned address is used; its center and viewport corners are written
			// into the current region object held by the XML.
			if (result.getException() == null && result.isResponseOK()
					&& result.getAdresses() != null
					&& !result.getAdresses().isEmpty()) {
				Address address = result.getAdresses().get(0);
				Region currentRegion = generatedSearchXML.getRegion();
				currentRegion.setCenter(address.getCenterAsGeoPoint());
				currentRegion.setNorthEast(address
						.getViewportNortheastAsGeoPoint());
				currentRegion.setSouthWest(address
						.getViewportSouthwestAsGeoPoint());
				Log.i(getClass().getSimpleName(), "Region data for "
						+ currentRegion.toString() + " was loaded");
			} else {
				Log.i(getClass().getSimpleName(), "Region data load error");
			}
			// Result sending happens on success and on failure alike, so a geocode error never
			// blocks the search, it only leaves the region bounds unchanged.
			getSupportLoaderManager().destroyLoader(loader.getId());
			sendResultXML();
		}

		@Override
		public Loader<GeocodeResponse> onCreateLoader(int id, Bundle args) {
			return new GeoCodeLoader(getApplicationContext(), args);
		}
	};

	/**
	 * A null address from the XML skips geocoding entirely; otherwise the loader's boolean
	 * argument is true when no subregion value is set and false when one is.
	 */
	private void startLoadingRegionData() {
		String regionAndSubregion = generatedSearchXML
				.getAddress(getApplicationContext());
		if (regionAndSubregion != null) {
			BaseSearchValue subregionValue = null;
			if (properties != null) {
				BaseSearchProperty property = properties
						.getParamByID(-2);
				if (property != null) {
					subregionValue = property.getUserSearchValue();
				}
			}
			Bundle args = null;
			if (subregionValue != null) {
				args = GeoCodeLoader.getArgs(regionAndSubregion, false);
			} else {
				args = GeoCodeLoader.getArgs(regionAndSubregion, true);
			}
			// restartLoader discards any earlier geocode request under the same id, so repeated
			// taps on show start a new lookup.
			getSupportLoaderManager().restartLoader(
					GeoCodeLoader.ID,
					args, regionDataLoader);
		} else {
			sendResultXML();
		}
	}

	private View.OnClickListener onButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.clearButton:
				// Clearing is ignored until properties have loaded, because onClearClick reloads
				// and resets the list selection.
				if (properties != null) {
					onClearClick();
				}
				break;
			case R.id.showButton:
				startLoadingRegionData();
				break;
			}
		}
	};

	protected TextView cancelButton;
	protected TextView clearButton;
	protected TextView showButton;

	protected View bottomPanel;

	/**
	 * Moves the first second fragment (anything but the params list and the error dialog) into a
	 * new container: it removes it, then keeps removing and executing pending transactions until
	 * no fragment with that tag remains, so findFragmentByTag sees each removal. The same instance
	 * is then re-added as a dialog or into the pane through the caller's transaction ftr, which
	 * the caller must commit. Returns false when no such fragment exists.
	 */
	protected boolean addSecondFragment(FragmentManager fm,
			FragmentTransaction ftr, boolean showFragmentAsDialog) {
		for (Fragment fragment : fm.getFragments()) {
			if (fragment != null
					&& !fragment.getTag().equals(
							"ADVANCED_SEARCH_PARAMS_LIST")
					&& !fragment.getTag().equals("ERROR_DIALOG_TAG")) {
				BaseSearchFragment searchFragment = (BaseSearchFragment) fragment;
				String fragmentTag = searchFragment.getTag();
				BaseSearchFragment anotherOneFragment;
				fm.beginTransaction().remove(searchFragment).commit();
				fm.executePendingTransactions();
				do {
					anotherOneFragment = (BaseSearchFragment) getSupportFragmentManager()
							.findFragmentByTag(fragmentTag);
					if (anotherOneFragment != null) {
						fm.beginTransaction().remove(anotherOneFragment)
								.commit();
						fm.executePendingTransactions();
					}
				} while (anotherOneFragment != null);
				searchFragment.showAsDialog(showFragmentAsDialog);
				// Callback fields belong to this activity instance, so a moved fragment is wired
				// to them again before it is shown.
				setSecondFragmentListeners(searchFragment, fragmentTag);

				if (showFragmentAsDialog) {
					searchFragment.show(fm, fragmentTag);
				} else {
					ftr.add(R.id.twoFragmentsPlace, searchFragment, fragmentTag);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the callback by tag; the roll fragment gets a new BaseRollListener built on the
	 * current properties and XML rather than a shared field.
	 */
	protected void setSecondFragmentListeners(BaseSearchFragment fragment,
			String secondFragmentTag) {
		if (secondFragmentTag.equals("PICKER_FRAGMENT")) {
			PickerFragment pickerFragment = (PickerFragment) fragment;
			pickerFragment.setCallback(pickerCallback);
		} else if (secondFragmentTag.equals("REGION_FRAGMENT")) {
			AskQuestionRegionFragment regionFragment = (AskQuestionRegionFragment) fragment;
			regionFragment.setCallback(regionCallback);
		} else if (secondFragmentTag.equals("SUBREGIONS_FRAGMENT")) {
			SubregionFragment subregionFragment = (SubregionFragment) fragment;
			subregionFragment.setSubregionCallback(subregionCallback);
		} else if (secondFragmentTag.equals("REALTY_TYPE_FRAGMENT")) {
			RealtyTypeFragment realtyTypeFragment = (RealtyTypeFragment) fragment;
			realtyTypeFragment.setCallback(realtyTypeCallback);
		} else if (secondFragmentTag.equals("REALTY_DEAL_TYPE_FRAGMENT")) {
			DealTypeFragment dealTypeFragment = (DealTypeFragment) fragment;
			dealTypeFragment.setCallback(dealTypeCallback);
		} else if (secondFragmentTag.equals("TEXT_BOX_FRAGMENT")) {
			PublishTextBoxFragment textBoxFragment = (PublishTextBoxFragment) fragment;
			textBoxFragment.setCallback(textBoxListener);
		} else if (secondFragmentTag.equals("ROLL_VALUES_FRAGMENT")) {
			RollValuesFragment rollFragment = (RollValuesFragment) fragment;
			rollFragment
					.setCallback(new RollValuesFragment.BaseRollListener(
							properties, generatedSearchXML, rollChangeCallback,
							getApplicationContext(),
							1));
		}
	}

	/**
	 * Removes at most one existing second fragment (the loop stops at the first match) in the same
	 * transaction that adds the new one, so the pane never holds two.
	 */
	protected void openSecondFragment(BaseSearchFragment secondFragment,
			String tag) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		FragmentTransaction tr = getSupportFragmentManager()
				.beginTransaction();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					String fragmentTag = fragment.getTag();
					if (!fragmentTag.equals("ADVANCED_SEARCH_PARAMS_LIST")
							&& !fragmentTag
									.equals("ERROR_DIALOG_TAG")) {
						tr.remove(fragment);
						break;
					}
				}
			}
		}
		if (isTwoFragmentMode) {
			tr.add(R.id.twoFragmentsPlace, secondFragment, tag).commit();
		} else {
			secondFragment.show(tr, tag);
		}
	}

	/**
	 * The last getInstance argument is true when there is no side pane, matching the dialog path
	 * in openSecondFragment; the same pattern is used for every fragment opened here.
	 */
	private void openRegionFragment() {
		AskQuestionRegionFragment regionFragment = AskQuestionRegionFragment
				.getInstance(1, false,
						!isTwoFragmentMode);
		regionFragment.setCallback(regionCallback);
		openSecondFragment(regionFragment, "REGION_FRAGMENT");
	}

	/**
	 * Needs both realty type and region set in the XML, since their ids are read without null
	 * checks.
	 */
	private void openSubRegionFragment() {
		SubregionFragment subregionFragment = SubregionFragment.getInstance(0,
				generatedSearchXML.getRealtyType().getId(), generatedSearchXML
						.getRegion().getId(), !isTwoFragmentMode);
		subregionFragment.setSubregionCallback(subregionCallback);
		openSecondFragment(subregionFragment, "SUBREGIONS_FRAGMENT");
	}

	/**
	 * Deal type id 1 maps to argument 1 and any other id maps to 2.
	 */
	private void openRealtyTypeFragment() {
		RealtyTypeFragment realtyTypeFragment = RealtyTypeFragment.getInstance(
				generatedSearchXML.getRealtyDealType().getId() == 1 ? 1 : 2,
				!isTwoFragmentMode);
		realtyTypeFragment.setCallback(realtyTypeCallback);
		openSecondFragment(realtyTypeFragment, "REALTY_TYPE_FRAGMENT");
	}

	/**
	 * An open text box fragment is reused by switching its property instead of being replaced, so
	 * only one exists at a time.
	 */
	protected void openTextFragment(SearchProperty property) {
		PublishTextBoxFragment textBoxFragment = (PublishTextBoxFragment) getChildFragment("TEXT_BOX_FRAGMENT");
		if (textBoxFragment == null) {
			textBoxFragment = PublishTextBoxFragment.getInstance(property,
					!isTwoFragmentMode);
			textBoxFragment.setCallback(textBoxListener);
			openSecondFragment(textBoxFragment, "TEXT_BOX_FRAGMENT");
		} else {
			textBoxFragment.changeProperty(property);
		}
	}

	private void openDealTypeFragment() {
		DealTypeFragment dealTypeFragment = DealTypeFragment
				.getInstance(!isTwoFragmentMode);
		dealTypeFragment.setCallback(dealTypeCallback);
		openSecondFragment(dealTypeFragment, "REALTY_DEAL_TYPE_FRAGMENT");
	}

	/**
	 * Every property's value is rebuilt from the XML by id; with no properties loaded nothing
	 * happens.
	 */
	protected void setValuesToProperty() {
		if (properties != null) {
			for (BaseSearchProperty property : properties.getParams()) {
				property.setUserSearchValue(generatedSearchXML
						.getSearchValueForProperty(property.getId(),
								getApplicationContext().getResources()));
			}
		}
	}

	/**
	 * Linear search by id; returns null when properties are not loaded or the id is absent.
	 */
	private BaseSearchProperty getPropertyByID(int propertyID) {
		if (properties != null) {
			for (BaseSearchProperty property : properties.getParams()) {
				if (property.getId() == propertyID) {
					return property;
				}
			}
		}
		return null;
	}

	/**
	 * Acts only when a deal type is already set and differs by equals; a null current deal type
	 * changes nothing and returns false. Realty type is reset to city realty, then either the list
	 * reloads or, without a list fragment, the dynamic values and properties are dropped.
	 */
	protected boolean doItOnEveryDealTypeChange(RealtyDealType selectedType,
			boolean removeParamRowSelection) {
		boolean changed = false;
		if (generatedSearchXML.getRealtyDealType() != null
				&& !generatedSearchXML.getRealtyDealType().equals(selectedType)) {
			changed = true;
			generatedSearchXML.setRealtyDealType(selectedType);
			generatedSearchXML.setRealtyType(CustomRealtyType
					.getCityRealty(getApplicationContext()));
			if (getParamsListFragment() != null) {
				if (removeParamRowSelection) {
					clearRowSelection();
				}
				paramsListCallback.startLoadingParams(true);
			} else {
				generatedSearchXML.clearSearchValues(false);
				properties = null;
			}
		}
		return changed;
	}

	/**
	 * Resets region, deal type and realty type to their defaults (clearSearchValues gets true
	 * here, unlike the false used by reloads), then resets selection and reloads.
	 */
	protected void onClearClick() {
		generatedSearchXML.clearSearchValues(true);
		generatedSearchXML.setRegion(Region.getDefaultRegion());
		generatedSearchXML.setRealtyDealType(RealtyDealType
				.getSaleDealType(getApplicationContext()));
		generatedSearchXML.setRealtyType(CustomRealtyType
				.getCityRealty(getApplicationContext()));
		clearRowSelection();
		paramsListCallback.startLoadingParams(true);
	}

	/**
	 * After a real change with a list present, the region fragment is disabled if open, otherwise
	 * the deal type fragment, until onPropertiesLoaded enables it again.
	 */
	protected void onDealTypeChange(RealtyDealType selectedType) {
		boolean changed = doItOnEveryDealTypeChange(selectedType, false);
		if (!changed || getParamsListFragment() == null) {
			return;
		}
		ContentDisabling contentDisabling = null;
		AskQuestionRegionFragment regionFragment = (AskQuestionRegionFragment) getChildFragment("REGION_FRAGMENT");
		if (regionFragment != null) {
			contentDisabling = regionFragment;
		} else {
			DealTypeFragment dealTypeFragment = (DealTypeFragment) getChildFragment("REALTY_DEAL_TYPE_FRAGMENT");
			if (dealTypeFragment != null) {
				contentDisabling = dealTypeFragment;
			}
		}
		if (contentDisabling != null) {
			contentDisabling.setContentEnabled(false);
		}
	}

	/**
	 * Highlights the row, then opens the editor for the parameter at that index; returns false
	 * when there is no parameter there or its negative id has no case below.
	 */
	protected boolean onPropertyOpen(int paramIndex) {
		boolean result = true;
		if (getParamsListFragment() != null) {
			getParamsListFragment().setCurrentRow(paramIndex);
		}
		// properties is used without a null check here, so rows must not be opened while a load is
		// running.
		BaseSearchProperty searchparam = properties.getParamAt(paramIndex);
		if (searchparam == null) {
			return false;
		}
		if (searchparam.getId() < 0) {
			// negative ids mark the fixed, non-dynamic parameters
			switch (searchparam.getId()) {
			case -1:
				openRegionFragment();
				break;
			case -2:
				openSubRegionFragment();
				break;
			case -3:
				openDealTypeFragment();
				break;
			case -4:
				openRealtyTypeFragment();
				break;
			case -19:
				openTextFragment((SearchProperty) searchparam);
				break;
			default:
				result = false;
				break;
			}
		} else {
			// Roll and slider parameters share RollValuesFragment; a new BaseRollListener is built
			// on each open so it sees the current properties and XML.
			if (searchparam.isRollType(1)
					|| searchparam
							.isSliderType(1)) {
				RollValuesFragment rollFragment = (RollValuesFragment) getChildFragment("ROLL_VALUES_FRAGMENT");
				RollValuesFragment.RollValueCallback rollCallback = new RollValuesFragment.BaseRollListener(
						properties, generatedSearchXML, rollChangeCallback,
						getApplicationContext(),
						1);
				if (rollFragment != null) {
					rollFragment.setCallback(rollCallback);
					rollFragment.changeProperty(searchparam.getId());
				} else {
					rollFragment = RollValuesFragment.getInstance(
							searchparam.getId(), !isTwoFragmentMode);
					rollFragment.setCallback(rollCallback);
					openSecondFragment(rollFragment,
							"ROLL_VALUES_FRAGMENT");
				}
			} else {
				// Every other dynamic parameter goes to the picker; an open picker is reused by
				// switching its parameter.
				PickerFragment pickerFragment = getPickerFragment();
				if (pickerFragment != null) {
					pickerFragment.setCallback(pickerCallback);
					pickerFragment.openParam((SearchProperty) searchparam);
				} else {
					pickerFragment = PickerFragment.getInstance(
							(SearchProperty) searchparam, !isTwoFragmentMode);
					pickerFragment.setCallback(pickerCallback);
					openSecondFragment(pickerFragment, "PICKER_FRAGMENT");
				}
			}
		}
		return result;
	}

	/**
	 * Each add goes to index 0, so the final order is reversed from the call order: region, then
	 * subregion if added, then deal type, then realty type, then the loaded dynamic parameters.
	 */
	protected void onAddNotDynamicParams() {
		properties.getParams().add(0,
				BaseSearchProperty.getRealtyTypeParam(getApplicationContext()));
		properties.getParams().add(0,
				BaseSearchProperty.getDealTypeParam(getApplicationContext()));
		Region currentRegion = generatedSearchXML.getRegion();
		// The subregion row is added only for a concrete region: a null region, id -1 (used as the
		// current map place in onStartLoadingParams) or id -2 gets no subregion row.
		if (currentRegion != null && currentRegion.getId() != -1
				&& currentRegion.getId() != -2) {
			properties.getParams().add(0,
					BaseSearchProperty
							.getSubregionParam(getApplicationContext()));
		}
		properties.getParams().add(0,
				BaseSearchProperty.getRegionParam(getApplicationContext()));
	}

	/**
	 * Fixed parameters are added before setValuesToProperty runs, so they also get their values
	 * from the XML; the parameter shadows the field, which onAddNotDynamicParams reads after the
	 * assignment.
	 */
	protected void onPropertiesLoaded(SearchProperties properties) {
		bottomPanel.setVisibility(View.VISIBLE);
		this.properties = properties;
		onAddNotDynamicParams();
		setValuesToProperty();
		ParamsListFragment paramsListFragment = getParamsListFragment();
		if (paramsListFragment != null) {
			paramsListFragment.setParams(properties);
		}
		if (properties != null) {
			changeViewsState(false);
		}
		// Re-enables the region, realty type and deal type fragments that were disabled when a
		// change started this load.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		String[] disablingFragments = new String[] {
				"REGION_FRAGMENT",
				"REALTY_TYPE_FRAGMENT", "REALTY_DEAL_TYPE_FRAGMENT" };
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				for (String tag : disablingFragments) {
					if (fragment.getTag().equals(tag)) {
						ContentDisabling disablingContent = (ContentDisabling) fragment;
						disablingContent.setContentEnabled(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * The params load is built from the XML, with defaults for a missing region (default region),
	 * realty type (city realty) or deal type (sale).
	 */
	protected void onStartLoadingParams(boolean clearDynamicParams) {
		changeViewsState(true);
		if (clearDynamicParams) {
			// With clearDynamicParams false, values already in the XML are kept and copied back
			// onto the new properties after the load.
			generatedSearchXML.clearSearchValues(false);
		}
		final int noRegionId = 0;
		properties = null;
		Region currentRegion = generatedSearchXML.getRegion() != null ? generatedSearchXML
				.getRegion() : Region.getDefaultRegion();
		RealtyType currentRealtyType = generatedSearchXML.getRealtyType() != null ? generatedSearchXML
				.getRealtyType() : CustomRealtyType
				.getCityRealty(getApplicationContext());
		// Region id -1 is sent to the loader as noRegionId: a region with id -1 gives region
		// argument 0, while a region with id 77 is sent as 77.
		boolean isCurrentMapPlaceRegion = currentRegion.getId() == -1 ? true
				: false;
		RealtyDealType currentRealtyDealType = generatedSearchXML
				.getRealtyDealType() != null ? generatedSearchXML
				.getRealtyDealType() : RealtyDealType
				.getSaleDealType(getApplicationContext());
		getSupportLoaderManager().restartLoader(
				AdvancedSearchParamsLoader.ID,
				AdvancedSearchParamsLoader.getArgs(
						currentRealtyDealType.getId(),
						currentRealtyType.getId(),
						isCurrentMapPlaceRegion ? noRegionId : currentRegion
								.getId(), 1),
				paramsCallback);

	}

	/**
	 * Builds an intent for AdvancedSearchActivity, carrying the type under the extra key
	 * ADVANCED_SEARCH_TYPE.
	 */
	public static Intent openAdvancedSearchWithType(Context context, int type) {
		Intent openAdvancedSearch = new Intent(context,
				AdvancedSearchActivity.class);
		openAdvancedSearch.putExtra("ADVANCED_SEARCH_TYPE",
				type);
		return openAdvancedSearch;
	}

	/**
	 * The layout must provide cancelButton, clearButton, showButton and bottomPanel;
	 * twoFragmentsPlace is optional and turns on two-pane mode.
	 */
	protected abstract int getLayout();
}
