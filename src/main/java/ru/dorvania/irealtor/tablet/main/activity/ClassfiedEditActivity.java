/*
 * Runs the announcement editor on top of the shared publish screen, filling the form from an
 * existing announcement instead of starting empty. On first parameter load it fetches the
 * announcement by id, then, if its realtor is only partly loaded, the full realtor; only after
 * both does it build the publish XML from the announcement and hand parameter loading to the base
 * activity. When the base activity reports realty types and properties, the overridden hooks copy
 * price, subregions, properties and phones from the announcement into the XML once, guarded by a
 * flag kept across recreation. Publishing opens the dialog in edit mode, and the dialog's
 * callbacks finish the activity with the result.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.ClassifiedSubregionGroup;
import ru.dorvania.irealtor.tablet.entity.DataResponse;
import ru.dorvania.irealtor.tablet.entity.Person;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.Price;
import ru.dorvania.irealtor.tablet.entity.Property;
import ru.dorvania.irealtor.tablet.entity.PropertyGroup;
import ru.dorvania.irealtor.tablet.entity.PublishCurrency;
import ru.dorvania.irealtor.tablet.entity.Realtor;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyTypePrice;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.loaders.RealterLoader;
import ru.dorvania.irealtor.tablet.loaders.SingleClassfiedLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PriceValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RollSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubwayDistanceValue;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishAddPhotoFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishPropertyList;
import ru.dorvania.irealtor.tablet.map.dialog.ClassfiedPublishDialog;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticMethods;

public class ClassfiedEditActivity extends BaseClassfiedPublishActivity {
    /**
     * Extra keys of the result intent that closeActivityAndSendResult fills: the edited id, the
     * modified announcement (null when the dialog closes in state 4), and the server response.
     */
    public static final String RESULT_CLASSIFIED_ID                 = "RESULT_CLASSIFIED_ID";
    public static final String RESULT_EDITED_CLASSIFIED             = "RESULT_EDITED_CLASSIFIED";
    public static final String RESULT_EDIT_SERVER_RESPONSE             = "RESULT_EDIT_SERVER_RESPONSE";

    /**
     * Request code passed to startActivityForResult by startEditActivity; the caller matches its
     * onActivityResult against it.
     */
    public static final int REQUEST_CODE = 992;
    private final String STATE_CLASSIFIED_TO_EDIT = "CLASSIFIED_TO_EDIT";

    private final String STATE_IS_FIRST_TIME_LOADING_CLASSIFIED = "IS_FIRST_TIME_LOADING_CLASSIFIED";
    private final String STATE_IS_NEED_TO_GET_DATA_FROM_CLASSIFIED = "IS_NEED_TO_GET_DATA_FROM_CLASSIFIED ";

    private static final String ARGS_CLASSIFIED_ID_TO_EDIT       = "CLASSIFIED_TO_EDIT";

    /**
     * Both loader ids share this activity's support loader manager, so they must differ from each
     * other and from any other loader id used there.
     */
    private static final int LOADER_ID_FOR_SINGLE_CLASSIFIED = 9643000;
    private static final int LOADER_ID_FOR_REALTOR = 1278;

    /**
     * Id of the announcement being edited; it goes into the single-announcement loader arguments,
     * the edit dialog and the result intent.
     */
    private String classifiedObjectID;

    /**
     * Announcement loaded from the server, or restored from saved state; null until the first load
     * finishes, and startPublish and the fill methods dereference it.
     */
    private Announcement classified;

    /**
     * True until generateXMLAndStartLoadingParams runs; while true, startLoadingParams fetches the
     * announcement instead of delegating to the base class.
     */
    private boolean firstTimeLoadingParams = true;
    /**
     * Lets onPropertiesLoaded copy announcement data into the form only once, so later property
     * reloads do not overwrite the user's edits.
     */
    private boolean isNeedToGetDataFromClassified = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Clearing the form makes no sense when editing, so the clear button is hidden and the
        // publish button gets the edit label.
        clearButton.setVisibility(View.GONE);

        publishButton.setText(R.string.classified_edit_ready_button);

        // On recreation the announcement comes from saved state, not the intent. The id is then
        // read from it, or from the intent when the announcement had not loaded yet.
        if(savedInstanceState != null) {
            classified = savedInstanceState.getParcelable(STATE_CLASSIFIED_TO_EDIT);
            classifiedObjectID = classified != null ? classified.getObjectId() : getIntent().getStringExtra(ARGS_CLASSIFIED_ID_TO_EDIT);

            firstTimeLoadingParams = savedInstanceState.getBoolean(STATE_IS_FIRST_TIME_LOADING_CLASSIFIED);
            // A missing key yields false here, so data is copied from the announcement again only
            // if the saved flag was true.
            isNeedToGetDataFromClassified = savedInstanceState.getBoolean(STATE_IS_NEED_TO_GET_DATA_FROM_CLASSIFIED, false);

        } else if(getIntent() != null && getIntent().hasExtra(ARGS_CLASSIFIED_ID_TO_EDIT)) {
            classifiedObjectID = getIntent().getStringExtra(ARGS_CLASSIFIED_ID_TO_EDIT);
        }
    }

    @Override
    public void startLoadingParams(boolean clearDynamicParams) {
        // The first call loads the announcement; after generateXMLAndStartLoadingParams clears the
        // flag, every later call goes to the base loading path.
        if(firstTimeLoadingParams) {
            Loader<BaseResponse<Announcement>> loader = getSupportLoaderManager().getLoader(LOADER_ID_FOR_SINGLE_CLASSIFIED);
            // An existing loader means the activity was recreated mid-load: initLoader reconnects
            // to it and its result is delivered, so the null arguments never reach onCreateLoader.
            // With no loader, restartLoader starts a fresh request for classifiedObjectID.
            if(loader != null) {
                getSupportLoaderManager().initLoader(LOADER_ID_FOR_SINGLE_CLASSIFIED, null, classifiedCallback);
            } else {
                getSupportLoaderManager().restartLoader(LOADER_ID_FOR_SINGLE_CLASSIFIED, SingleClassfiedLoader.getArguments(classifiedObjectID, true), classifiedCallback);
            }

            Loader<BaseResponse<Realtor>> realterLoader = getSupportLoaderManager().getLoader(LOADER_ID_FOR_REALTOR);
            // The realtor loader is only reconnected, never started here; a new realtor request is
            // started from the announcement callback when needed.
            if(realterLoader != null) {
                getSupportLoaderManager().initLoader(LOADER_ID_FOR_REALTOR, null, realtorResponse);
            }

             changeState(true);
        } else {
            super.startLoadingParams(clearDynamicParams);
        }
    }

    private LoaderManager.LoaderCallbacks<BaseResponse<Announcement>> classifiedCallback
            = new LoaderManager.LoaderCallbacks<BaseResponse<Announcement>>() {
        @Override
        public Loader<BaseResponse<Announcement>> onCreateLoader(int id, Bundle args) {
            return new SingleClassfiedLoader(getApplicationContext(), args);
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Announcement>> loader, BaseResponse<Announcement> data) {
            // On an error nothing is stored and no further loading is started; the loader is still
            // destroyed below.
            if(data.getException() == null) {
                Announcement classified = data.getData();
                ClassfiedEditActivity.this.classified = classified;

                // A realtor with only partial data is fetched in full first, and the realtor
                // callback continues to XML generation; otherwise the XML is built at once.
                if(classified.getRealtor() != null && !classified.getRealtor().isFullDataLoaded()) {
                    Bundle args = RealterLoader.getArgs(classified.getRealtor().getId());
                    getSupportLoaderManager().restartLoader(LOADER_ID_FOR_REALTOR, args, realtorResponse);
                } else {
                    generateXMLAndStartLoadingParams(ClassfiedEditActivity.this.classified);
                }

            }
            // Destroying the loader after use keeps LoaderManager from delivering the same result
            // again, for example when the activity restarts.
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<Announcement>> loader) {

        }
    };

    @Override
    protected void onRealtyTypeLoaded(RealtyTypes realtyTypes) {
        List<RealtyType> dealRealtyTypes;

        if(classified.isSaleType()) {
            dealRealtyTypes = realtyTypes.getSaleRealtyTypes();
        } else {
            dealRealtyTypes = realtyTypes.getRentRealtyTypes();
        }

        for(RealtyType realtyType : dealRealtyTypes) {
            if(publishXML.getRealtyType().getId() == realtyType.getId()) {
                publishXML.setRealtyType(realtyType);
                break;
            }
        }
    }

    @Override
    protected void onPropertiesLoaded() {
        // Fill order matters only in that firstTimeSetPrice reads price types from the realty type
        // that onRealtyTypeLoaded may already have swapped in.
        if(isNeedToGetDataFromClassified) {
            firstTimeSetPrice();
            firstTimeSetSubregions();
            firstTimeSetProperties();
            firstTimeSetPhones();
            isNeedToGetDataFromClassified = false;
        }
    }

    /**
     * Rebuilds the price control from the announcement and pushes it through priceListener as if
     * the user had entered it; without a price nothing is set.
     */
    private void firstTimeSetPrice() {
        Price classifiedPrice = classified.getPrice();

        if(classifiedPrice != null) {
            RealtyType currentRealtyType = publishXML.getRealtyType();

            PriceValue priceValue = new PriceValue(getResources());
            priceValue.setPriceString(classifiedPrice.getValueWithoutPint());

            // Only RUR, EUR and USD map to a currency; any other value leaves the currency of the
            // price value unset.
            if(classifiedPrice.getCurrencyID().equals("RUR")) {
                priceValue.setPriceCurrency(PublishCurrency.getRUB(getApplicationContext()));
            } else if(classifiedPrice.getCurrency().equals("EUR")) {
                priceValue.setPriceCurrency(PublishCurrency.getEUR(getApplicationContext()));
            } else if(classifiedPrice.getCurrency().equals("USD")) {
                priceValue.setPriceCurrency(PublishCurrency.getUSD(getApplicationContext()));
            }

            // The price type is matched by id among the current realty type's price types; with no
            // match the type stays unset.
            for(RealtyTypePrice realtyTypePrice : currentRealtyType.getPriceTypes()) {
                if(realtyTypePrice.getId() == classifiedPrice.getPriceType()) {
                    priceValue.setPriceType(realtyTypePrice);
                    break;
                }
            }

            priceListener.onPriceValuChange(priceValue);
        }
    }

    /**
     * Walks the publish subregion groups that are usable when adding, and for each one the
     * announcement also has (matched by idName) fills the XML. Groups absent from the announcement
     * are left empty.
     */
    private void firstTimeSetSubregions() {
        if(classified.getSubregions() != null) {
            for(Subregions.SubregionGroup subregionGroup : subregions.getPublishTitles()) {
                if(subregionGroup.isUseInAdd()) {
                    ClassifiedSubregionGroup classifiedSubregionGroup = classified.getSubregions().findSubregionByIdName(subregionGroup.getIdName());

                    if(classifiedSubregionGroup != null) {
                        if (classifiedSubregionGroup.getIdName().equals("subwayStations")) {
                            int time = classifiedSubregionGroup.getIntegerValue("time");
                            String transport = classifiedSubregionGroup.getStringValue("transport");

                            // Subway distance is set only with a positive time and a transport
                            // value; e.g. time 0 or a missing transport leaves it unset while the
                            // station itself is still filled below.
                            if (time > 0 && transport != null) {
                                publishXML.setSubwayDistance(new SubwayDistanceValue(time, transport, getResources()));
                            }
                        }

                        generateSubregionXmlValues(subregionGroup, classifiedSubregionGroup);
                    }
                }
            }
        }
    }

    /**
     * Turns every announcement property into a form value through the matching search parameter,
     * found by idName. Properties without a parameter, with an empty textbox value, or with no
     * matching roll value are skipped.
     */
    private void firstTimeSetProperties() {

        for(PropertyGroup propertyGroup : classified.getPropertyGroup()) {
            for(Property property : propertyGroup.getProperties()) {
                BaseSearchProperty baseProperty = properties.getParamByIdName(property.getIdName());
                BaseSearchValue publishValue = null;
                if(baseProperty != null) {
                    String controlType = baseProperty.getEditControlType();

                    // Textbox controls take the raw value plus the parameter's unit name; roll and
                    // slider controls must match one of the server's roll values by exact string,
                    // first match wins.
                    if (controlType.equals("textbox") && property.getValue() != null && property.getValue().length() > 0) {
                        SearchProperty searchProperty = (SearchProperty) baseProperty;
                        publishValue = new PublishTextBoxValue(baseProperty, property.getValue(), searchProperty.getUnitName());
                    } else if(baseProperty.isRollType(2) || baseProperty.isSliderType(2)) {
                        SearchProperty searchProperty = (SearchProperty) baseProperty;

                        for(RollSearchServerValue rollSearchServerValue : searchProperty.getRollValues()) {
                            if(rollSearchServerValue.getValue().equals(property.getValue())) {
                                publishValue = new RollSearchValue(rollSearchServerValue, searchProperty);
                                break;
                            }
                        }
                    }
                }

                if(publishValue != null) {
                    publishXML.addSearchParameter(publishValue);
                }
            }
        }
    }

    /**
     * Picks two consecutive phones, starting at index 0 when the main phone parameter is marked
     * main and at 1 otherwise. For example, with three phones and a non-main parameter, phones 1
     * and 2 become main and second.
     */
    private void firstTimeSetPhones() {
        UserData user = UserData.getInstance(getApplicationContext());

        // -15 is the id of the main phone property
        BaseSearchProperty mainPhoneProperty = properties.getParamByID(-15);

        int phoneIndex = mainPhoneProperty.isMain() ? 0 : 1;

        Person person = classified.getPerson();

        Phone phoneMain = null;
        Phone phoneSecond = null;

        // The announcement's own person phones win; each is parsed together with the user's phone
        // at the same index, or null when the user has fewer phones.
        if(person != null && person.getPhones() != null && !person.getPhones().isEmpty()) {

            int size = person.getPhones().size();
            if(phoneIndex < size) {
                phoneMain = person.parsePhoneString(phoneIndex, user.getPhones() != null && phoneIndex < user.getPhones().size() ? user.getPhones().get(phoneIndex) : null);
            }

            if(phoneIndex + 1 < size) {
                phoneSecond = person.parsePhoneString(phoneIndex + 1, user.getPhones() != null && (phoneIndex + 1) < user.getPhones().size() ? user.getPhones().get(phoneIndex + 1) : null);
            }

        } else {
            // Without person phones the realtor's phones are used unchanged, at the same indexes.
            Realtor realtor = classified.getRealtor();
            if(realtor != null && realtor.getPhones() != null && !realtor.getPhones().isEmpty()) {

                int size = realtor.getPhones().size();
                if(phoneIndex < size) {
                    phoneMain = realtor.getPhones().get(phoneIndex);
                }

                if(phoneIndex + 1 < size) {
                    phoneSecond = realtor.getPhones().get(phoneIndex + 1);
                }
            }
        }

        // Both are always set, so a missing phone clears any value already held in the XML.
        publishXML.setPhoneMain(phoneMain);
        publishXML.setPhoneSecond(phoneSecond);
    }

    /**
     * Adds one subregion value for a group, using the announcement's stored name. Groups with a
     * fixed list look up a subregion by name; autocomplete groups build one from the stored id and
     * name.
     */
    private void generateSubregionXmlValues(Subregions.SubregionGroup subregionGroup, ClassifiedSubregionGroup classifiedSubregionValue) {
        BaseSearchProperty subwayStationProperty;

        String name = classifiedSubregionValue.getStringValue("name");

        // For fixed lists the first subregion with an equal name is used; if none matches, or no
        // search parameter exists for the group, nothing is added.
        if (!subregionGroup.isUseAutocomplete()) {
            Subregions.SubregionData subregionData = subregions.getGroupDataByID(subregionGroup.getIdName());

            for (Subregion subregion : subregionData.getSubregions()) {
                if (subregion.getName().equals(name)) {

                    // subway stations use the property with id -10
                    if(subregionGroup.getIdName().equals("subwayStations")) {
                        subwayStationProperty = properties.getParamByID(-10);
                    } else {
                        subwayStationProperty = properties.getParamByID(subregionGroup.getId());
                    }

                    if(subwayStationProperty == null) {
                        break;
                    }

                    Subregions.SubregionData checkedSubway = new Subregions.SubregionData(subregionGroup);
                    checkedSubway.addSubregion(subregion);

                    publishXML.addSubregionValue(subregionGroup, new SubregionSearchValue(subwayStationProperty, checkedSubway));
                    break;
                }
            }
        } else {
            // Autocomplete groups are not checked against a list, so the stored id and name are
            // taken as they are.
            int id = classifiedSubregionValue.getIntegerValue("id");

            if(subregionGroup.getIdName().equals("subwayStations")) {
                subwayStationProperty = properties.getParamByID(-10);
            } else {
                subwayStationProperty = properties.getParamByID(subregionGroup.getId());
            }

            if(subwayStationProperty != null) {
                Subregions.SubregionData checkedSubway = new Subregions.SubregionData(subregionGroup);
                // subregions without a known id get the placeholder id -100502
                checkedSubway.addSubregion(new Subregion(id < 0 ? -100502 : id, name));
                publishXML.addSubregionValue(subregionGroup, new SubregionSearchValue(subwayStationProperty, checkedSubway));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The announcement may still be null here if loading had not finished; onCreate then falls
        // back to the intent id.
        outState.putParcelable(STATE_CLASSIFIED_TO_EDIT, classified);
        outState.putBoolean(STATE_IS_FIRST_TIME_LOADING_CLASSIFIED, firstTimeLoadingParams);
        outState.putBoolean(STATE_IS_NEED_TO_GET_DATA_FROM_CLASSIFIED, isNeedToGetDataFromClassified);
    }

    /**
     * Opens the editor for one announcement id and expects a result under REQUEST_CODE with the
     * RESULT_ extras.
     */
    public static void startEditActivity(Activity context, String classifiedObjectId) {
        Intent intent = new Intent(context.getApplicationContext(), ClassfiedEditActivity.class);
        intent.putExtra(ClassfiedEditActivity.ARGS_CLASSIFIED_ID_TO_EDIT, classifiedObjectId);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected boolean isEditMode() {
        return true;
    }

    @Override
    protected int getActivityTitle() {
        return R.string.classified_edit_title;
    }

    @Override
    protected PublishAddPhotoFragment getAddPhotoFragment() {
        // The photo fragment is created in edit mode; the last argument is true when the screen is
        // not in two-fragment mode.
        return PublishAddPhotoFragment.getInstance(UserData.getInstance(getApplicationContext()), true, !isTwoFragmentMode);
    }

    @Override
    protected void startPublish() {
        ClassfiedPublishDialog publishDialog = ClassfiedPublishDialog.getEditInstance(publishXML, classifiedObjectID, classified.isRentType());
        publishDialog.setListener(getPublishDialogListener());
        publishDialog.show(getSupportFragmentManager(), "SUCCESS_PUBLISH_DIALOG");
    }

    /**
     * Clears firstTimeLoadingParams before the startLoadingParams call at the end; otherwise that
     * call would load the announcement again instead of delegating to the base class.
     */
    private void generateXMLAndStartLoadingParams(Announcement classified) {
        firstTimeLoadingParams = false;

        publishXML = PublishOutputXML.generateXmlFromClassified(getApplicationContext(), classified);

        PublishPropertyList propertyList = getPropertyListFragment();
        if(propertyList != null) {
            // Deal type id 1 selects the SALE tab and any other id RENT, so the property list
            // matches the announcement's deal type.
            propertyList.changeTab(publishXML.getRealtyDealType().getId() == 1 ? "SALE" : "RENT", false);
        }

        startLoadingParams(true);
    }

    @Override
    protected ClassfiedPublishDialog.OnPublishDialogButtonClick getPublishDialogListener() {
        ClassfiedPublishDialog.OnPublishDialogButtonClick publishDialogListener = new ClassfiedPublishDialog.OnPublishDialogButtonClick() {
            @Override
            public void onRightButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state) {

            }

            @Override
            public void onLeftButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state) {
                // State 3 only closes the dialog and keeps editing; state 4 ends the activity with
                // the server response and no modified announcement.
                if( state == 3) {
                    dialog.dismiss();
                } else if(state == 4) {
                    closeActivityAndSendResult(null, response);
                }
            }

            @Override
            public void onEditClassifiedFinished(ClassfiedPublishDialog dialog, DataResponse response, Announcement modifedClassified, int state) {
                // A finished edit returns the modified announcement to the caller.
                closeActivityAndSendResult(modifedClassified, response);
            }

            @Override
            public void onCenterButtonClick(ClassfiedPublishDialog dialog, DataResponse response, int state) {

            }

            private void closeActivityAndSendResult(Announcement modifedClassified, DataResponse response) {

                // Tracks the edit, then returns RESULT_OK with the id, the announcement (possibly
                // null) and the response before finishing.
                StatisticMethods.trackEditedClassified(getApplicationContext(), mobileAppTracker, modifedClassified);

                Intent data = new Intent();
                data.putExtra(RESULT_CLASSIFIED_ID, classifiedObjectID);
                data.putExtra(RESULT_EDITED_CLASSIFIED, modifedClassified);
                data.putExtra(RESULT_EDIT_SERVER_RESPONSE, response);
                ClassfiedEditActivity.this.setResult(RESULT_OK, data);
                finish();
            }
        };
        return publishDialogListener;
    }

    private LoaderManager.LoaderCallbacks<BaseResponse<Realtor>> realtorResponse = new LoaderManager.LoaderCallbacks<BaseResponse<Realtor>>() {
        @Override
        public Loader<BaseResponse<Realtor>> onCreateLoader(int id, Bundle args) {
            // The realtor id is read from the arguments built by RealterLoader.getArgs in the
            // announcement callback.
            return new RealterLoader(getApplicationContext(), args.getInt("realtor_id"));
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Realtor>> loader, BaseResponse<Realtor> data) {
            // On success the full realtor replaces the partial one and is marked fully loaded; on
            // failure the partial realtor is kept. Either way the XML is generated, so an error
            // here does not stop editing.
            if(data.getException() == null) {
                Realtor realtor = data.getData();
                realtor.setFullDataLoaded(true);
                classified.setRealtor(realtor);
            }
            generateXMLAndStartLoadingParams(classified);
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<Realtor>> loader) {

        }
    };
}
