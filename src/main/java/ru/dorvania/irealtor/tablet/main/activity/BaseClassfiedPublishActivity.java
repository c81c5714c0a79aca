/*
 * Builds a classified ad through a list of property rows, where opening a row shows a matching
 * editor fragment, either beside the list when the layout has twoFragmentsPlace or as a dialog
 * otherwise. Each editor reports through one of the listener fields below, and the listener writes
 * the input twice: into publishXML, the ad being assembled, and into the row property's user
 * value, then redraws the list. Loading runs as a chain of realty types, then subregions for the
 * chosen type and region, then the server properties. After that, fixed rows are added and values
 * are copied back from publishXML. The four state fields are parcelled on save and restored in
 * onCreate, where listeners are reattached to restored fragments. Subclasses supply the photo
 * fragment, title, edit mode, publish action and success-dialog listener.
 */
package ru.dorvania.irealtor.tablet.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Image;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.entity.Phone;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyTypePrice;
import ru.dorvania.irealtor.tablet.entity.RealtyTypes;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.Subregion;
import ru.dorvania.irealtor.tablet.entity.Subregions;
import ru.dorvania.irealtor.tablet.entity.UserData;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.BaseSearchProperty;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperties;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.SearchProperty;
import ru.dorvania.irealtor.tablet.loaders.AdvancedSearchParamsLoader;
import ru.dorvania.irealtor.tablet.loaders.NearestSubwayLoader;
import ru.dorvania.irealtor.tablet.loaders.RealtyTypeLoader;
import ru.dorvania.irealtor.tablet.loaders.SubregionsLoader;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.BaseSearchFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.ParamsListFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.PickerFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.RollValuesFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.realtytype.RealtyTypeFragment;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BooleanValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PriceValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.PublishTextBoxValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubregionSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.SubwayDistanceValue;
import ru.dorvania.irealtor.tablet.main.fragments.publish.ContentDisabling;
import ru.dorvania.irealtor.tablet.main.fragments.publish.Hidenable;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishAccountFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishAddPhotoFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishPhoneFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishPriceFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishPropertyList;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishRealtyTypeFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishRulesFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishSubregionFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishSubwayDistanceFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishTextBoxFragment;
import ru.dorvania.irealtor.tablet.main.fragments.publish.PublishTextFragment;
import ru.dorvania.irealtor.tablet.map.dialog.ClassfiedPublishDialog;
import ru.dorvania.irealtor.tablet.map.dialog.LoginDialog;
import ru.dorvania.irealtor.tablet.map.dialog.askquestion.AskQuestionRegionFragment;
import ru.dorvania.irealtor.tablet.map.xmloutput.PublishOutputXML;
import ru.dorvania.irealtor.tablet.statistic.StatisticActivity;

/**
 * Acts as the callback for the property list, the region picker and the realty-type picker, so
 * those fragments receive this activity while the other editors receive the listener fields
 * declared below.
 */
public abstract class BaseClassfiedPublishActivity extends StatisticActivity implements
        ParamsListFragment.ParamsListCallback, AskQuestionRegionFragment.RegionCallback,
        RealtyTypeFragment.RealtyTypeCallback {
    /**
     * Passed to startActivityForResult by the static starter so the calling activity can match the
     * returned result.
     */
    public static final int REQUEST_CODE = 991;
    /**
     * Bundle keys for the four parcelable fields, written in onSaveInstanceState and read back in
     * onCreate before initFragments runs.
     */
    private final String STATE_XML = "XML",
            STATE_PROPERTIES = "PROPERTIES",
                        STATE_REALTY_TYPES = "REALTY_TYPES",
                        STATE_SUBREGIONS = "SUBREGIONS";
    private View bottomPanel;
    /**
     * Set in onCreate from whether the layout contains twoFragmentsPlace. Most editor getInstance
     * calls receive its negation as their dialog flag, and openSecondFragment adds to the
     * container or shows a dialog depending on it.
     */
    protected boolean isTwoFragmentMode;
    protected TextView cancelButton, clearButton, publishButton;
    /**
     * Rows shown in the list: server properties plus the fixed rows from addNotDynamicParams. Set
     * to null by startLoadingParams, so code reached during loading sees null here.
     */
    protected SearchProperties properties;
    /**
     * Filled by the subregions loader and nulled when the region, realty type or whole form
     * changes, which makes startLoadingParams resume the chain at loadSubregions.
     */
    protected Subregions subregions;
    /**
     * Outlives reloads of properties; setValuesToProperty copies its stored values into every
     * freshly loaded row, so entered data reappears after a reload.
     */
    protected PublishOutputXML publishXML;
    /**
     * Only the publishable realty types; null makes startLoadingParams begin the chain with
     * loadRealtyTypes.
     */
    protected RealtyTypes publishRealtyTypes;
    /**
     * Only redraws the list rows; it is handed to every BaseRollListener built here together with
     * properties and publishXML.
     */
    private RollValuesFragment.RollValueChangeCallback rollChancgeCallback = new RollValuesFragment.RollValueChangeCallback() {
        @Override
        public void onValueChange(int propertyID, RollSearchServerValue checkedValue, int valuePosition, boolean isWasAdded) {
            getPropertyListFragment().invalidateParamsList();
        }
    };
    /**
     * Adding a new user reuses the same login dialog as the account row, and the edit-mode
     * question is answered by the subclass's isEditMode.
     */
    private PublishAccountFragment.AccountCallback accountCallback = new PublishAccountFragment.AccountCallback() {
        @Override
        public void startAddNewUser() {
            showLoginDialog();
        }

        @Override
        public boolean idEditMode() {
            return isEditMode();
        }
    };

    /**
     * Phone index 0 means the main phone and 1 the second; any other index reads the main phone.
     */
    private PublishPhoneFragment.PublishPhoneCallback phoneCallback = new PublishPhoneFragment.PublishPhoneCallback() {
        @Override
        public Phone getCurrentOpenedPhone(int phoneIndex) {
            Phone currentPhone;
            switch (phoneIndex) {
                case 0:
                    currentPhone = publishXML.getPhoneMain();
                    break;
                case 1:
                    currentPhone = publishXML.getPhoneSecond();
                    break;
                default:
                    currentPhone = publishXML.getPhoneMain();
                    break;
            }

            return currentPhone;
        }

        @Override
        public void onPhonePartsChange(int phoneIndex, int part, CharSequence partValue) {
            //find phone and its property
            Phone phoneToEdit = null;
            BaseSearchProperty phoneProperty = null;
            // Index 0 pairs the main phone with property -15 and index 1 pairs the second phone
            // with property -18.
            if (phoneIndex == 0) {
                phoneToEdit = publishXML.getPhoneMain();
                phoneProperty = properties.getParamByID(-15);
            } else if (phoneIndex == 1) {
                phoneToEdit = publishXML.getPhoneSecond();
                phoneProperty = properties.getParamByID(-18);
            }

            //create phone if it was null
            if (phoneToEdit == null) {
                phoneToEdit = new Phone();
                // A new phone starts with country code "7" before the edited part is applied, so
                // typing the city code first still leaves a country code in place.
                phoneToEdit.setCountryCode("7");
                if (phoneIndex == 0) {
                    publishXML.setPhoneMain(phoneToEdit);
                } else if (phoneIndex == 1) {
                    publishXML.setPhoneSecond(phoneToEdit);
                }
            }

            //change phone part value
            if (part == 0) {
                // Part 0 is the country code, 1 the city code and 2 the number; any other part
                // value changes nothing but still runs the completeness check below.
                phoneToEdit.setCountryCode(partValue.toString());
            } else if (part == 1) {
                phoneToEdit.setCode(partValue.toString());
            } else if (part == 2) {
                phoneToEdit.setPhone(partValue.toString());
            }

            //check completed phone or not
            if (phoneToEdit.isCountryCodeEmpty() || phoneToEdit.isCityCodeEmpty() || phoneToEdit.isPhoneNumberEmpty()) {
                // A partly filled phone stays in publishXML but its row loses the value, so
                // checkAllMainPropertties treats the row as empty if it is marked main.
                phoneProperty.setUserSearchValue(null);
            } else {
                // The existing row value is updated in place when there is one, so the row keeps
                // the same value object and only its formatted text changes.
                PublishTextBoxValue phoneValue = (PublishTextBoxValue) phoneProperty.getUserSearchValue();
                if (phoneValue == null) {
                    phoneProperty.setUserSearchValue(new PublishTextBoxValue(phoneProperty, phoneToEdit.getBeautifulPhone()));
                } else {
                    phoneValue.setTextBoxValue(phoneToEdit.getBeautifulPhone());
                }
            }

            getPropertyListFragment().invalidateParamsList();
        }
    };

    /**
     * Acceptance is kept in publishXML and mirrored as a BooleanValue on property -17; unticking
     * removes the row value rather than storing false.
     */
    private PublishRulesFragment.PublishRulesCallback rulesCallback = new PublishRulesFragment.PublishRulesCallback() {
        @Override
        public boolean isRulesAccepted() {
            return publishXML.isRulesAccepter();
        }

        @Override
        public void onRulesAcceptChange(boolean isAccepted) {
            publishXML.setRulesAccepter(isAccepted);
            BaseSearchProperty rulesProperty = properties.getParamByID(-17);
            BooleanValue rulesValue = (BooleanValue) rulesProperty.getUserSearchValue();

            if (isAccepted) {
                if (rulesValue == null) {
                    rulesProperty.setUserSearchValue(new BooleanValue(rulesProperty, true));
                } else {
                    rulesValue.setChecked(true);
                }
            } else {
                rulesProperty.setUserSearchValue(null);
            }
        }
    };

    private PublishAddPhotoFragment.PublishPhotoCallback photoCallback = new PublishAddPhotoFragment.PublishPhotoCallback() {
        @Override
        public void onPhotoChange(int index, String filePath, boolean isAdded) {
            // A new ad keeps photos in a SparseArray keyed by the slot index, while edit mode
            // keeps a list of Image where a new photo is appended and the index is used only for
            // deletion.
            if (!isEditMode()) {
                if (isAdded) {
                    publishXML.addPhoto(index, filePath);
                } else {
                    publishXML.deletePhoto(index);
                }
            } else {
                if (isAdded) {
                    publishXML.addPhotoOnEditMode(filePath);
                } else {
                    publishXML.deletePhotoOnEditMode(index);
                }
            }

            // The photo row shows the count as text, for example three stored photos give "3"; a
            // count of zero removes the row value instead of showing "0".
            int photoCount = getPhotosCount();
            BaseSearchProperty photoProperty = properties.getParamByID(-13);
            if (photoCount == 0) {
                photoProperty.setUserSearchValue(null);
            } else if (photoProperty.getUserSearchValue() == null) {
                PublishTextBoxValue textValue = new PublishTextBoxValue(photoProperty, String.valueOf(photoCount));
                photoProperty.setUserSearchValue(textValue);
            } else if (photoProperty.getUserSearchValue() != null) {
                PublishTextBoxValue textValue = (PublishTextBoxValue) photoProperty.getUserSearchValue();
                textValue.setTextBoxValue(String.valueOf(photoCount));
            }
            getPropertyListFragment().invalidateParamsList();
        }

        @Override
        public int getPhotosCount() {
            int photosCount = 0;
            if (isEditMode()) {
                List<Image> photos = publishXML.getPhotosOnEditMode();
                if (photos != null) {
                    photosCount = photos.size();
                }
            } else {
                SparseArray<String> photos = publishXML.getPhotos();
                if (photos != null) {
                    photosCount = photos.size();
                }
            }

            return photosCount;
        }

        @Override
        public String getPhotoPathByIndex(int index) {
            String photoPath = null;
            if (isEditMode()) {
                List<Image> photos = publishXML.getPhotosOnEditMode();
                if (photos != null) {
                    photoPath = photos.get(index).getUrl();
                }
            } else {
                SparseArray<String> photos = publishXML.getPhotos();
                if (photos != null) {
                    photoPath = photos.get(index);
                }
            }

            return photoPath;
        }
    };

    private PublishTextFragment.OnPublishClassfiedTextChange onClassfiedTextChangeListener = new PublishTextFragment.OnPublishClassfiedTextChange() {
        @Override
        public void onPublishClassfiedTextChange(String text) {
            // Null and empty text are treated alike: both the stored text and the row value are
            // removed.
            BaseSearchProperty classfiedTextProperty = properties.getParamByID(-12);

            if (text != null && text.length() > 0) {
                publishXML.setClassfiedText(text);
                PublishTextBoxValue textValue = (PublishTextBoxValue) classfiedTextProperty.getUserSearchValue();
                if (textValue == null) {
                    // A first non-empty text creates the row value from id -12 and the text just
                    // stored in publishXML; later edits only replace its text.
                    classfiedTextProperty.setUserSearchValue(new PublishTextBoxValue(-12, null, publishXML.getClassfiedText()));
                } else {
                    textValue.setTextBoxValue(text);
                }
            } else {
                publishXML.setClassfiedText(null);
                classfiedTextProperty.setUserSearchValue(null);
            }

            getPropertyListFragment().invalidateParamsList();
        }

        @Override
        public String getCurrentClassfiedText() {
            return publishXML.getClassfiedText();
        }
    };

    private PublishTextBoxFragment.TextBoxFragmentListener textBoxFragmentListener = new PublishTextBoxFragment.TextBoxFragmentListener() {
        // The fragment passes its own property, so the matching row is looked up by id in the
        // current properties before the value is stored or removed.
        @Override
        public void onTextBoxValueChange(BaseSearchProperty textBoxProperty, PublishTextBoxValue textBoxValue) {
            BaseSearchProperty property = properties.getParamByID(textBoxProperty.getId());
            if (property != null) {
                if (!textBoxValue.isEmpty()) {
                    property.setUserSearchValue(textBoxValue);
                } else {
                    property.setUserSearchValue(null);
                }
            }

            // Property -8 is kept as the house number field of publishXML, while every other text
            // box is stored or removed as a generic search parameter keyed by property id.
            if (property.getId() == -8) {
                publishXML.setHouseNumber(!textBoxValue.isEmpty() ? textBoxValue.getTextBoxValue() : null);
            } else {
                if (!textBoxValue.isEmpty()) {
                    publishXML.addSearchParameter(textBoxValue);
                } else {
                    publishXML.removeSearchParameter(textBoxProperty.getId());
                }
            }

            getPropertyListFragment().invalidateParamsList();
        }
    };

    private PickerFragment.PickerValueCallback pickerCallback = new PickerFragment.PickerValueCallback() {
        // Every picked value is added to publishXML, even if no row with that id exists in the
        // current properties.
        @Override
        public void onValueChange(int propertyID, BaseSearchValue value) {
            BaseSearchProperty pickerProperty = properties.getParamByID(propertyID);
            publishXML.addSearchParameter(value);

            if (pickerProperty != null) {
                pickerProperty.setUserSearchValue(value);
            }
            getPropertyListFragment().invalidateParamsList();
        }

        @Override
        public int getCurrentMode() {
            // Mode 2 is the same number passed to AdvancedSearchParamsLoader.getArgs,
            // BaseRollListener and the isRollType and isSliderType checks in openParam.
            return 2;
        }
    };

    private PublishSubwayDistanceFragment.SubwayDistanceListener subwayDistanceListener = new PublishSubwayDistanceFragment.SubwayDistanceListener() {
        @Override
        public void onSubwatDistanceChange(SubwayDistanceValue value) {
            // Row -11 and publishXML are updated together, and getCurrentDistance reads the value
            // back from publishXML rather than from the row.
            properties.getParamByID(-11).setUserSearchValue(value);
            publishXML.addSearchParameter(value);
            getPropertyListFragment().invalidateParamsList();
        }

        @Override
        public SubwayDistanceValue getCurrentDistance() {
            return (SubwayDistanceValue) publishXML.getSearchValueForProperty(-11, getResources());
        }
    };

    /**
     * Nothing is stored while properties is null during loading. Otherwise publishXML keeps even a
     * partly filled price so the editor can show it again, but the row gets a value only when
     * isAllDataSet is true.
     */
    PublishPriceFragment.OnPriceValueChangeListener priceListener = new PublishPriceFragment.OnPriceValueChangeListener() {
        @Override
        public void onPriceValuChange(PriceValue priceValue) {
            if (properties != null) {
                BaseSearchProperty priceProperty = properties.getParamByID(-6);
                if (priceProperty != null) {
                    if (priceValue != null && priceValue.isAllDataSet()) {
                        priceProperty.setUserSearchValue(priceValue);
                    } else {
                        priceProperty.setUserSearchValue(null);
                    }
                }
                publishXML.setPriceValue(priceValue);
                getPropertyListFragment().invalidateParamsList();
            }
        }

        @Override
        public List<RealtyTypePrice> getPriceTypes() {
            // Price types come from the currently chosen realty type, so they change when
            // onRealtyTypeClick or the deal-type tab switches the type.
            return publishXML.getRealtyType().getPriceTypes();
        }

        @Override
        public PriceValue getPriceValue() {
            return publishXML.getPriceValue();
        }
    };

    private PublishSubregionFragment.SubregionListener subregionListener = new PublishSubregionFragment.SubregionListener() {
        @Override
        public Subregions.SubregionData getSubregion(String subregionType) {
            // Returns null until the subregions loader has delivered its data.
            return subregions != null ? subregions.getGroupDataByID(subregionType) : null;
        }

        @Override
        public int getParentRegionID(Subregions.SubregionGroup parentGroup) {
            if (!parentGroup.getIdName().equals("towns")) {
                Subregions.SubregionGroup town = subregions.getSubregionGroup("towns");
                if (town != null) {
                    BaseSearchProperty subregionTownProperty = properties.getParamByID(town.getId());
                    if (subregionTownProperty != null && subregionTownProperty.getUserSearchValue() != null) {
                        SubregionSearchValue townValue = (SubregionSearchValue) subregionTownProperty.getUserSearchValue();
                        Subregions.SubregionData townSubregionData = townValue.getSubregionDataByGroupIdName(town.getIdName());
                        if (townSubregionData != null) {
                            List<Subregion> towns = townSubregionData.getSubregions();
                            if (towns != null && !towns.isEmpty()) {
                                return towns.get(0).getId();
                            }
                        }
                    }
                }
            }

            return publishXML.getRegion().getId();
        }

        @Override
        public void onSubregionCheck(Subregion checkedSubregion, Subregions.SubregionGroup parentGroup, String subregionType, boolean isWasAdded) {
            int propertyID = parentGroup.getId();

            boolean isSingleChoose;

            //only subway stations allow multiple choice;
            //changing the town also resets the chosen street
            if (subregionType.equals("towns")) {
                isSingleChoose = true;
                // publishXML is told about the town change first, then the street row is reset
                // because a street belongs to the previous town.
                publishXML.onTownChange();

                Subregions.SubregionGroup street = subregions.getSubregionGroup("streets");
                if (street != null) {
                    BaseSearchProperty streetProperty = properties.getParamByID(street.getId());
                    if (streetProperty.getUserSearchValue() != null) {
                        SubregionSearchValue streetValue = (SubregionSearchValue) streetProperty.getUserSearchValue();
                        // A visible street value is removed outright, while a hidden one only
                        // loses its street data so that the hidden marker set by
                        // changeAddressVisibility survives.
                        if (!streetValue.isHidden()) {
                            streetProperty.setUserSearchValue(null);
                        } else {
                            streetValue.clearSubregionDataByGroupIdName(street.getIdName());
                        }
                    }
                }
            } else if (subregionType.equals("subwayStations")) {
                isSingleChoose = false;
            } else {
                isSingleChoose = true;
            }

            BaseSearchProperty subregionProperty = properties.getParamByID(propertyID);
            SubregionSearchValue subregionPropertyValue = null;

            // A checked subregion with id -100501 skips the update, so subregionPropertyValue
            // stays null and the branch below removes the group from publishXML and clears the
            // row.
            if (checkedSubregion.getId() != -100501) {
                subregionPropertyValue = (SubregionSearchValue) subregionProperty.getUserSearchValue();
                if (subregionPropertyValue == null) {
                    // The first check in a group creates a value whose group id name is the
                    // subregion type, and the row owns it from then on.
                    subregionPropertyValue = new SubregionSearchValue(subregionProperty, new Subregions.SubregionData(new Subregions.SubregionGroup("", subregionType)));
                    subregionProperty.setUserSearchValue(subregionPropertyValue);
                }

                Subregions.SubregionData subregionData = subregionPropertyValue.getSubregionDataByGroupIdName(parentGroup.getIdName());
                // Single-choice groups are emptied before adding, so checking a second town
                // replaces the first one, while subway stations accumulate.
                if (isSingleChoose && subregionData.getSubregions() != null) {
                    subregionData.getSubregions().clear();
                }
                if (isWasAdded) {
                    subregionPropertyValue.addSubregion(parentGroup, checkedSubregion);
                } else {
                    subregionPropertyValue.removeSubregion(checkedSubregion, parentGroup.getIdName());
                }
            }
            // publishXML keeps the group only while at least one id is checked. Unchecking the
            // last subway station therefore removes the group and clears the row.
            if (subregionPropertyValue != null && subregionPropertyValue.getCheckedSubregionsID(parentGroup.getIdName()).size() > 0) {
                publishXML.addSubregionValue(parentGroup, subregionPropertyValue);
            } else {
                publishXML.removeSubregionValue(parentGroup.getId());
                subregionProperty.setUserSearchValue(null);
            }
            getPropertyListFragment().invalidateParamsList();
        }

        @Override
        public SparseBooleanArray getCheckedSubregions(Subregions.SubregionGroup parentGroup) {
            BaseSearchProperty subregionProperty = properties.getParamByID(parentGroup.getId());
            SubregionSearchValue subregionPropertyValue = (SubregionSearchValue) subregionProperty.getUserSearchValue();
            return subregionPropertyValue != null ? subregionPropertyValue.getCheckedSubregionsID(parentGroup.getIdName()) : null;
        }

        @Override
        public boolean isValueHidden(String subregionType) {
            return subregionType.equals("streets") ? publishXML.isHideAddress() : false;
        }

        @Override
        public Subregion getCheckedSubregionInEditMode(Subregions.SubregionGroup parentGroup) {
            BaseSearchProperty subregionProperty = properties.getParamByID(parentGroup.getId());
            SubregionSearchValue subregionPropertyValue = (SubregionSearchValue) subregionProperty.getUserSearchValue();
            if (subregionPropertyValue != null) {
                Subregions.SubregionData subregionData = subregionPropertyValue.getSubregionDataByGroupIdName(parentGroup.getIdName());
                if (subregionData != null && subregionData.getSubregions() != null && !subregionData.getSubregions().isEmpty()) {
                    Subregion subregion = subregionData.getSubregions().get(0);
                    if (subregion.getId() == -100502) {
                        return subregion;
                    }
                }
            }
            return null;
        }
    };

    private View.OnClickListener onBottomButtonsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clearButton:
                    clear();
                    break;
                case R.id.showButton:
                    publish();
                    break;
            }
        }

        private void publish() {
            // checkAllMainPropertties gives -101 when no properties are loaded and -100 when every
            // main row is filled. Otherwise it gives the index of the first unfilled main row: for
            // index 4 a toast is shown, the list scrolls to row 4 and openParam(4) opens its
            // editor.
            int result = checkAllMainPropertties();
            if (result == -101) {
                return;
            } else if (result == -100) {
                startPublish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.fragment_classfied_publish_empty_main_property, Toast.LENGTH_SHORT).show();
                getPropertyListFragment().moveListViewToPosition(result);
                openParam(result);
            }
        }
    };

    private TabHost.OnTabChangeListener onDealTypeChange = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Switching between SALE and RENT picks the first realty type of the new kind and
            // moves any stored price to that type's first price type.
            RealtyType newRealtyType = null;
            if (tabId.equals("SALE")) {
                publishXML.setRealtyDealType(RealtyDealType.getSaleDealType(getApplicationContext()));
                newRealtyType = publishRealtyTypes.getSaleRealtyTypes().get(0);
            } else if (tabId.equals("RENT")) {
                publishXML.setRealtyDealType(RealtyDealType.getRentDealType(getApplicationContext()));
                newRealtyType = publishRealtyTypes.getRentRealtyTypes().get(0);
            }
            publishXML.setRealtyType(newRealtyType);
            if (publishXML.getPriceValue() != null) {
                publishXML.getPriceValue().setPriceType(newRealtyType.getPriceTypes().get(0));
            }
            clearRowSelection();
            // Dropping the realty types makes startLoadingParams restart the whole chain from
            // loadRealtyTypes, and passing true clears the entered dynamic values.
            publishRealtyTypes = null;
            startLoadingParams(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getActivityTitle());
        // A transparent icon keeps the action bar title without a visible icon.
        getSupportActionBar().setIcon(android.R.color.transparent);

        setContentView(R.layout.fragment_classfied_publish);

        bottomPanel = findViewById(R.id.bottomPanel);
        cancelButton = (TextView) bottomPanel.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(onBottomButtonsClick);

        clearButton = (TextView) bottomPanel.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(onBottomButtonsClick);

        publishButton = (TextView) bottomPanel.findViewById(R.id.showButton);
        // The shared bottom panel's show button is relabelled for publishing and is routed to
        // publish() by onBottomButtonsClick.
        publishButton.setText(R.string.fragment_classfied_publish_publish);
        publishButton.setOnClickListener(onBottomButtonsClick);

        // Must be set before initFragments, which chooses containers and dialog flags from it.
        isTwoFragmentMode = findViewById(R.id.twoFragmentsPlace) != null;

        // State is restored before initFragments, so listeners reattached to restored fragments
        // read the restored publishXML and properties.
        if (savedInstanceState != null) {
            publishXML = (PublishOutputXML) savedInstanceState.getParcelable(STATE_XML);
            properties = savedInstanceState.getParcelable(STATE_PROPERTIES);
            publishRealtyTypes = savedInstanceState.getParcelable(STATE_REALTY_TYPES);
            subregions = savedInstanceState.getParcelable(STATE_SUBREGIONS);
        }

        initFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ids are the realty-type, subregion and properties loaders; if any survived a
        // configuration change the whole load chain is restarted without clearing entered values.
        int[] loaderID = {
                RealtyTypeLoader.ID, SubregionsLoader.ID, AdvancedSearchParamsLoader.ID
        };

        for (int id : loaderID) {
            //restart loading if we have such loader
            if (getSupportLoaderManager().getLoader(id) != null) {
                // Passing false keeps the values entered before the configuration change, and the
                // break makes one restart cover all three loaders.
                startLoadingParams(false);
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // publishXML, properties, publishRealtyTypes and subregions are all parcelled, so a
        // recreated activity needs no reload unless a loader was still running, which onStart
        // checks.
        outState.putParcelable(STATE_XML, publishXML);
        outState.putParcelable(STATE_PROPERTIES, properties);
        outState.putParcelable(STATE_REALTY_TYPES, publishRealtyTypes);
        outState.putParcelable(STATE_SUBREGIONS, subregions);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation simply finishes the activity without asking about unsaved input.
        finish();
        return true;
    }

    private void initFragments() {
        // A non-empty fragment list means the activity is being recreated, so the existing
        // fragments are moved into the layout now in use. An empty list means a first start, where
        // fresh fragments are created.
        FragmentManager mng = getSupportFragmentManager();
        FragmentTransaction tr = mng.beginTransaction();

        if (mng.getFragments() != null && !mng.getFragments().isEmpty()) {
            PublishPropertyList list = getPropertyListFragment();
            list.setDealTypeChangeListener(onDealTypeChange);
            list.setCallback(this);

            BaseSearchFragment secondFragment = findSecondFragment();

            String seconFragmentTag = null;
            if (secondFragment != null) {
                // In single-pane mode a restored editor is switched to dialog display, and its tag
                // selects which listener is reattached.
                secondFragment.showAsDialog(!(isTwoFragmentMode ? true : false));
                seconFragmentTag = secondFragment.getTag();
                restoreFragmentListeners(secondFragment, seconFragmentTag);
            } else {
                // With no editor restored, the list is asked to open a property on its own.
                list.setNeedOpenProperty(true);
            }

            ClassfiedPublishDialog publishDialog = (ClassfiedPublishDialog) getSupportFragmentManager().findFragmentByTag("SUCCESS_PUBLISH_DIALOG");
            FragmentTransaction ftr = getSupportFragmentManager().beginTransaction();

            // The list and any success dialog are removed, and the removal is executed immediately
            // so that re-adding them under the same tags happens after the removal.
            ftr.remove(list);
            if (publishDialog != null) {
                ftr.remove(publishDialog);
            }
            ftr.commit();
            getSupportFragmentManager().executePendingTransactions();

            //add params list
            if (isTwoFragmentMode) {
                getSupportFragmentManager().beginTransaction().add(R.id.twoFragmentsPlace, list, "ADVANCED_SEARCH_PARAMS_LIST").commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.singleFragmentPlace, list, "ADVANCED_SEARCH_PARAMS_LIST").commit();
            }
            getSupportFragmentManager().executePendingTransactions();

            //add and open current second fragment
            if (secondFragment != null) {
                // The editor is detached before re-adding, except in single-pane mode while a
                // login dialog is showing; there it is left in place and not shown again here.
                if (isTwoFragmentMode || (!isTwoFragmentMode && getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG") == null)) {
                    getSupportFragmentManager().beginTransaction().remove(secondFragment).commit();
                    getSupportFragmentManager().executePendingTransactions();
                }

                if (isTwoFragmentMode) {
                    getSupportFragmentManager().beginTransaction().add(R.id.twoFragmentsPlace, secondFragment, seconFragmentTag).commit();
                    getSupportFragmentManager().executePendingTransactions();
                } else {
                    // In single-pane mode the editor is shown as a dialog only when neither the
                    // success dialog nor the login dialog is present, so only one dialog appears
                    // at a time.
                    if (publishDialog == null && getSupportFragmentManager().findFragmentByTag("LOGIN_DIALOG") == null) {
                        secondFragment.show(mng, seconFragmentTag);
                    }
                }
            }

            if (publishDialog != null) {
                // The restored success dialog gets the subclass's listener before it is shown
                // again.
                publishDialog.setListener(getPublishDialogListener());
                publishDialog.show(getSupportFragmentManager(), "SUCCESS_PUBLISH_DIALOG");
            }
        } else {
            PublishPropertyList list = new PublishPropertyList();
            list.setCallback(this);
            list.setDealTypeChangeListener(onDealTypeChange);
            if (isTwoFragmentMode) {
                // In two-pane mode the realty-type editor is added next to the list at once, with
                // a false dialog flag.
                PublishRealtyTypeFragment realtyTypeFragment = PublishRealtyTypeFragment.getInstance(!isTwoFragmentMode ? true : false);
                realtyTypeFragment.setCallback(this);
                tr.add(R.id.twoFragmentsPlace, list, "ADVANCED_SEARCH_PARAMS_LIST")
                        .add(R.id.twoFragmentsPlace, realtyTypeFragment, "PUBLISH_REALTY_TYPE_FRAGMENT");
            } else {
                tr.add(R.id.singleFragmentPlace, list, "ADVANCED_SEARCH_PARAMS_LIST");
            }
        }

        // In the restore branch no operations were added to tr, so this commit only matters for a
        // first start.
        tr.commit();
    }

    private void restoreFragmentListeners(Fragment secondFragment, String tag) {
        // The tags here match the tags used by the open methods below. A restored fragment with
        // any other tag gets no listener.
        if (tag.equals("PUBLISH_REALTY_TYPE_FRAGMENT")) {
            PublishRealtyTypeFragment realtyType = (PublishRealtyTypeFragment) secondFragment;
            realtyType.setCallback(this);
        } else if (tag.equals("PRICE_FRAGMENT")) {
            PublishPriceFragment price = (PublishPriceFragment) secondFragment;
            price.setCallback(priceListener);
        } else if (tag.equals("REGION_FRAGMENT")) {
            AskQuestionRegionFragment region = (AskQuestionRegionFragment) secondFragment;
            region.setCallback(this);
        } else if (tag.equals("PUBLISH_SUBREGION_FRAGMENT")) {
            PublishSubregionFragment subregion = (PublishSubregionFragment) secondFragment;
            subregion.setCallback(subregionListener);
        } else if (tag.equals("PUBLISH_SUBWAY_DISTANCE_FRAGMENT")) {
            PublishSubwayDistanceFragment subwayDistanceFragment = (PublishSubwayDistanceFragment) secondFragment;
            subwayDistanceFragment.setCallback(subwayDistanceListener);
        } else if (tag.equals("TEXT_BOX_FRAGMENT")) {
            PublishTextBoxFragment textBoxFragment = (PublishTextBoxFragment) secondFragment;
            textBoxFragment.setCallback(textBoxFragmentListener);
        } else if (tag.equals("PUBLISH_FRAGHMENT_CLASSFIED_TEXT")) {
            PublishTextFragment textFragment = (PublishTextFragment) secondFragment;
            textFragment.setCallback(onClassfiedTextChangeListener);
        } else if (tag.equals("PUBLISH_ADD_PHOTO_FRAGMENT")) {
            PublishAddPhotoFragment photo = (PublishAddPhotoFragment) secondFragment;
            photo.setCallback(photoCallback);
        } else if (tag.equals("PUBLISH_ACCOUNT_FRAGMENT")) {
            PublishAccountFragment account = (PublishAccountFragment) secondFragment;
            account.setCallback(accountCallback);
        } else if (tag.equals("PUBLISH_PHONE_FRAGMENT")) {
            PublishPhoneFragment phone = (PublishPhoneFragment) secondFragment;
            phone.setCallback(phoneCallback);
        } else if (tag.equals("PUBLISH_RULES_FRAGMENT")) {
            PublishRulesFragment rules = (PublishRulesFragment) secondFragment;
            rules.setCallback(rulesCallback);
        } else if (tag.equals("PICKER_FRAGMENT")) {
            PickerFragment picker = (PickerFragment) secondFragment;
            picker.setCallback(pickerCallback);
        } else if (tag.equals("ROLL_VALUES_FRAGMENT")) {
            RollValuesFragment rollFragment = (RollValuesFragment) secondFragment;
            // A roll fragment gets a new BaseRollListener bound to the current properties and
            // publishXML, with mode 2.
            rollFragment.setCallback(new RollValuesFragment.BaseRollListener(properties, publishXML, rollChancgeCallback, getApplicationContext(), 2));
        }
    }

    private BaseSearchFragment findSecondFragment() {
        List<Fragment> childFragments = getSupportFragmentManager().getFragments();
        // Null entries in the manager's list are skipped, and the first fragment that is not the
        // error, login or success dialog or the property list is taken as the editor.
        for (Fragment child : childFragments) {
            if (child != null && !child.getTag().equals("ERROR_DIALOG_TAG") && !child.getTag().equals("LOGIN_DIALOG") && !child.getTag().equals("SUCCESS_PUBLISH_DIALOG") && !child.getTag().equals("ADVANCED_SEARCH_PARAMS_LIST")) {
                return (BaseSearchFragment) child;
            }
        }
        return null;
    }

    /**
     * Called each time the photo row opens; the returned fragment receives photoCallback and is
     * shown under PUBLISH_ADD_PHOTO_FRAGMENT.
     */
    abstract protected PublishAddPhotoFragment getAddPhotoFragment();

    abstract protected int getActivityTitle();

    private Fragment getChildFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected PublishPropertyList getPropertyListFragment() {
        // Returns null until initFragments has added the list under this tag.
        return (PublishPropertyList) getChildFragmentByTag("ADVANCED_SEARCH_PARAMS_LIST");
    }

    private PickerFragment getPickerFragment() {
        return (PickerFragment) getChildFragmentByTag("PICKER_FRAGMENT");
    }

    private PublishTextBoxFragment getTextBoxFragment() {
        return (PublishTextBoxFragment) getChildFragmentByTag("TEXT_BOX_FRAGMENT");
    }

    private void clearRowSelection() {
        // Clears the list selection and scrolls to the top. In two-pane mode the realty-type
        // editor is then created if absent, or its content is made invisible until the next load
        // fills it.
        PublishPropertyList propertyList = getPropertyListFragment();

        if (propertyList != null) {
            propertyList.clearRowSelection();
            propertyList.moveListViewToPosition(0);
        }

        PublishRealtyTypeFragment realtyTypeFragment = (PublishRealtyTypeFragment) getChildFragmentByTag("PUBLISH_REALTY_TYPE_FRAGMENT");
        if (realtyTypeFragment == null) {
            if (isTwoFragmentMode) {
                realtyTypeFragment = PublishRealtyTypeFragment.getInstance(!isTwoFragmentMode ? true : false);
                realtyTypeFragment.setCallback(this);
                openSecondFragment(realtyTypeFragment, "PUBLISH_REALTY_TYPE_FRAGMENT");
            }
        } else {
            realtyTypeFragment.changeContentVisibility(View.INVISIBLE);
        }
    }

    private void loadRealtyTypes() {
        // restartLoader replaces any running realty-type load, and the result continues the chain
        // in realtyTypesCallback.
        getSupportLoaderManager().restartLoader(RealtyTypeLoader.ID, null, realtyTypesCallback);
    }

    private void loadSubregions() {
        // Needs a realty type and region already set in publishXML, because both ids go into the
        // loader arguments.
        Bundle args = SubregionsLoader.getArgs(publishXML.getRealtyType().getId(), publishXML.getRegion().getId());
        getSupportLoaderManager().restartLoader(SubregionsLoader.ID, args, subregionsLoader);
    }

    private void loadPublishProperties() {
        // The deal type, realty type and region from publishXML, plus mode 2, select which server
        // properties are loaded.
        Bundle args = AdvancedSearchParamsLoader.getArgs(publishXML.getRealtyDealType().getId(), publishXML.getRealtyType().getId(), publishXML.getRegion().getId(), 2);
        getSupportLoaderManager().restartLoader(AdvancedSearchParamsLoader.ID, args, publishPropertiesCallback);
    }

    private LoaderManager.LoaderCallbacks<BaseResponse<SearchProperties>> publishPropertiesCallback = new LoaderManager.LoaderCallbacks<BaseResponse<SearchProperties>>() {
        @Override
        public Loader<BaseResponse<SearchProperties>> onCreateLoader(int id, Bundle args) {
            return new AdvancedSearchParamsLoader(args, getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<SearchProperties>> loader, BaseResponse<SearchProperties> result) {
            if (result.getException() == null) {
                // Fixed rows are added before onPropertiesLoaded and setValuesToProperty, so the
                // subclass sees the full list and the fixed rows also get their stored values from
                // publishXML.
                properties = result.getData();

                addNotDynamicParams();
                onPropertiesLoaded();
                setValuesToProperty();

                PublishPropertyList listFragment = getPropertyListFragment();
                listFragment.setParams(properties);

                // With a row already open, the content of the first editor found among the
                // realty-type and region fragments is re-enabled after the disabling done when the
                // choice changed. With nothing open, row 0 is selected and the realty-type editor
                // is filled for the current tab.
                if (listFragment.isAnyRowSelected()) {
                    String[] fragmentsToEnableContent = {
                            "PUBLISH_REALTY_TYPE_FRAGMENT",
                            "REGION_FRAGMENT"
                    };

                    for (String fragmentTag : fragmentsToEnableContent) {
                        Fragment fragment = getChildFragmentByTag(fragmentTag);
                        if (fragment != null) {
                            ContentDisabling contentDisabling = (ContentDisabling) fragment;
                            contentDisabling.setContentEnabled(true);
                            break;
                        }
                    }
                } else {
                    listFragment.setCurrentRow(0);
                    PublishRealtyTypeFragment realtyTypeFragment = (PublishRealtyTypeFragment) getChildFragmentByTag("PUBLISH_REALTY_TYPE_FRAGMENT");
                    if (realtyTypeFragment != null) {
                        realtyTypeFragment.setData(getPropertyListFragment().isSaleChecked() ? publishRealtyTypes.getSaleRealtyTypes() : publishRealtyTypes.getRentRealtyTypes());
                    }
                }

                // changeState(false) is reached only for a successful result.
                changeState(false);
            }
            // Destroying the finished loader means onStart finds a loader only while a load is
            // still unfinished.
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<SearchProperties>> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<BaseResponse<RealtyTypes>> realtyTypesCallback = new LoaderManager.LoaderCallbacks<BaseResponse<RealtyTypes>>() {
        @Override
        public Loader<BaseResponse<RealtyTypes>> onCreateLoader(int id, Bundle args) {
            return new RealtyTypeLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<RealtyTypes>> loader, BaseResponse<RealtyTypes> result) {
            if (result.getException() == null) {
                // Only publishable types are kept. The subclass is notified before the subregions
                // load starts, and a null list stops the chain at this step.
                publishRealtyTypes = result.getData().getPublishTypesOnly();
                onRealtyTypeLoaded(publishRealtyTypes);

                if (publishRealtyTypes != null) {
                    loadSubregions();
                }
            }
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<RealtyTypes>> loader) {
        }
    };

    LoaderManager.LoaderCallbacks<BaseResponse<Subregions>> subregionsLoader = new LoaderManager.LoaderCallbacks<BaseResponse<Subregions>>() {
        @Override
        public Loader<BaseResponse<Subregions>> onCreateLoader(int id, Bundle args) {
            // One callback serves two loader ids, building a NearestSubwayLoader for its id and a
            // SubregionsLoader for any other id.
            return id != NearestSubwayLoader.ID ? new SubregionsLoader(args, getApplicationContext()) : new NearestSubwayLoader(getApplicationContext(), args);
        }

        @Override
        public void onLoadFinished(Loader<BaseResponse<Subregions>> loader, BaseResponse<Subregions> result) {
            if (loader.getId() != NearestSubwayLoader.ID) {
                if (result.getException() == null) {
                    subregions = result.getData();
                    if (subregions != null) {
                        // Only the SubregionsLoader result continues the chain to the property
                        // load.
                        loadPublishProperties();
                    }
                }
            } else {
                if (result.getException() == null) {
                    // A nearest-subway result is regrouped from its AUTOCOMPLETE data into a
                    // subwayStations group with id -10 and stored in publishXML. It also becomes
                    // the subway row's value when subregions and properties are both loaded.
                    Subregions.SubregionData nearestSubways = result.getData().getGroupDataByID("AUTOCOMPLETE");
                    if (nearestSubways != null) {
                        Subregions.SubregionGroup subwayGroup = new Subregions.SubregionGroup("", "subwayStations");
                        subwayGroup.setId(-10);
                        nearestSubways.setGroup(subwayGroup);
                        BaseSearchProperty newSubwayProperty = new BaseSearchProperty(-10, "subwayStations", null);
                        SubregionSearchValue subwayValue = new SubregionSearchValue(newSubwayProperty, new Subregions.SubregionData(nearestSubways.getGroup()));
                        subwayValue.setSubregions(nearestSubways, subwayGroup.getIdName());
                        publishXML.addSubregionValue(subwayGroup, subwayValue);
                        if (subregions != null && properties != null) {
                            Subregions.SubregionGroup subway = subregions.getSubregionGroup("subwayStations");
                            if (subway != null) {
                                BaseSearchProperty subwayProperty = properties.getParamByID(subway.getId());
                                subwayProperty.setUserSearchValue(subwayValue);
                                getPropertyListFragment().invalidateParamsList();
                            }
                        }
                    }
                }
            }
            getSupportLoaderManager().destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<BaseResponse<Subregions>> loader) {
        }
    };

    @Override
    public void onValueRemove(BaseSearchProperty property) {
        for (Subregions.SubregionGroup group : subregions.getPublishTitles()) {
            if (group.getId() == property.getId()) {
                publishXML.removeSubregionValue(group.getId());
                return;
            }
        }

        switch (property.getId()) {
            case -8:
                publishXML.setHouseNumber(null);
                break;
            case -12:
                publishXML.setClassfiedText(null);
                break;
            case -13:
                publishXML.setPhotos(null);
                break;
            case -18:
                publishXML.setPhoneSecond(null);
                break;
        }
    }

    @Override
    public SearchProperties getParams_2() {
        return properties;
    }

    @Override
    public void startLoadingParams(boolean clearDynamicParams) {
        // Clearing happens only when asked; with false, as from onStart, entered dynamic values
        // are kept.
        if (publishXML != null && clearDynamicParams) {
            publishXML.clearSearchValues(true);
        }
        properties = null;

        getPropertyListFragment().setLoadingState();
        changeState(true);

        // The chain resumes at the first missing piece: a region change nulls only subregions, so
        // loading starts at loadSubregions and then continues to the properties load.
        if (publishRealtyTypes == null) {
            loadRealtyTypes();
        } else if (subregions == null) {
            loadSubregions();
        } else {
            loadPublishProperties();
        }
    }

    @Override
    public void openParam(int index) {
        // Checkbox rows other than -17 are toggled in place, and only -16 continues to the switch
        // below. Rule row -17 falls through so that it opens the rules editor like any
        // non-checkbox row.
        BaseSearchProperty propertyToOpen = properties.getParamAt(index);

        if (!propertyToOpen.getEditControlType().equals("checkbox")) {
            //account row is selected only when user is logged in
            if (propertyToOpen.getId() != -14 || (propertyToOpen.getId() == -14 && publishXML.getUser() != null)) {
                getPropertyListFragment().setCurrentRow(index);
            }
        } else if (propertyToOpen.getId() != -17) {
            //it is a typical checkbox: change its value and notify about it
            BooleanValue booleanValue = (BooleanValue) propertyToOpen.getUserSearchValue();
            if (booleanValue != null) {
                booleanValue.toggle();
            } else {
                propertyToOpen.setUserSearchValue(new BooleanValue(propertyToOpen, true));
            }

            if (propertyToOpen.getId() != -16) {
                // The hide-address checkbox -16 is not stored as a search parameter; its state
                // reaches publishXML through setHideAddress in changeAddressVisibility.
                publishXML.addSearchParameter(propertyToOpen.getUserSearchValue());
            }

            getPropertyListFragment().invalidateParamsList();

            //hide address checkbox also needs to change address visibility
            if (propertyToOpen.getId() != -16) {
                return;
            }
        }

        // Negative ids are fixed rows or subregion groups, and the default case looks up subregion
        // groups by id. Positive ids are chosen by control type: a text box, a picker unless the
        // row is a roll or slider in mode 2, and otherwise a roll.
        if (propertyToOpen.getId() < 0) {
            switch (propertyToOpen.getId()) {
                case -5:
                    openRealtyTypeFragment();
                    break;
                case -1:
                    openRegionFragment();
                    break;
                case -8:
                    openTextBoxFragment((SearchProperty) propertyToOpen);
                    break;
                case -6:
                    openPriceFragment(propertyToOpen);
                    break;
                case -13:
                    openCLassfiedPhotoFragment();
                    break;
                case -11:
                    openSubwayDistanceFragment();
                    break;
                case -12:
                    openClassfiedTextFragment();
                    break;
                case -15:
                    openPhoneFragment(0);
                    break;
                case -14:
                    if (publishXML.getUser() == null) {
                        showLoginDialog();
                    } else {
                        openAccountFragment();
                    }
                    break;
                case -17:
                    openRulesFragment();
                    break;
                case -18:
                    openPhoneFragment(1);
                    break;
                case -16:
                    changeAddressVisibility();
                    break;
                default:
                    for (Subregions.SubregionGroup subregionGroup : subregions.getPublishTitles()) {
                        if (subregionGroup.getId() == propertyToOpen.getId()) {
                            openSubregionFragment(subregionGroup.getIdName());
                            break;
                        }
                    }
                    break;
            }
        } else if (propertyToOpen.getEditControlType().equals("textbox")) {
            openTextBoxFragment((SearchProperty) propertyToOpen);
        } else if (!propertyToOpen.isRollType(2) && !propertyToOpen.isSliderType(2)) {
            openPickerFragment((SearchProperty) propertyToOpen);
        } else {
            openRollFragment((SearchProperty) propertyToOpen);
        }
    }

    private void showLoginDialog() {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.setOnLoginListener(new LoginDialog.onLoginListener() {
            @Override
            public void onLoginSuccess(UserData result, int actionType, Bundle actionData) {
                // On login the user is stored in publishXML and the account row shows the user's
                // email.
                if (result != null && publishXML != null) {
                    publishXML.setUser(result);

                    if (properties != null) {
                        BaseSearchProperty userProperty = properties.getParamByID(-14);
                        if (userProperty != null) {
                            PublishTextBoxValue value = (PublishTextBoxValue) userProperty.getUserSearchValue();
                            if (value == null) {
                                userProperty.setUserSearchValue(new PublishTextBoxValue(userProperty, result.getEmail()));
                            } else {
                                value.setTextBoxValue(result.getEmail());
                            }
                        }

                        BaseSearchProperty mainPhoneProperty = properties.getParamByID(-15);
                        if (mainPhoneProperty != null) {
                            // The main phone row is flagged main only when the user lacks a phone
                            // with every field filled.
                            mainPhoneProperty.setMain(result.getPhone() == null || !result.getPhone().isAllFieldNotEmpty());
                        }
                    }

                    PublishPropertyList list = getPropertyListFragment();
                    if (list != null) {
                        // An open account editor is told about the new user, and the list is
                        // redrawn in any case.
                        if (list.isAnyRowSelected()) {
                            PublishAccountFragment accountFragment = (PublishAccountFragment) getChildFragmentByTag("PUBLISH_ACCOUNT_FRAGMENT");
                            if (accountFragment != null) {
                                accountFragment.onUserLogin(result);
                            }
                        }

                        list.invalidateParamsList();
                    }
                }
            }

            @Override
            public void onLoginFail(IrealtorException ex, int actionType, Bundle actionData) {

            }
        });
        loginDialog.show(getSupportFragmentManager(), "LOGIN_DIALOG");
    }

    private void changeAddressVisibility() {
        // Value objects are created for the street and house rows if missing, so both can be
        // marked hidden even before the user has filled them.
        BaseSearchProperty hiddenProperty = properties.getParamByID(-16);
        BooleanValue value = (BooleanValue) hiddenProperty.getUserSearchValue();

        Subregions.SubregionGroup streetGroup = subregions.getSubregionGroup("streets");
        BaseSearchProperty streetProperty = null;
        SubregionSearchValue streetValue = null;

        if (streetGroup != null) {
            streetProperty = properties.getParamByID(streetGroup.getId());
            if (streetProperty != null) {
                streetValue = (SubregionSearchValue) streetProperty.getUserSearchValue();
            }

            if (streetProperty != null && streetValue == null) {
                // The street value is created with null data; if the address is later shown again
                // without a street being chosen, the data check below removes it.
                streetValue = new SubregionSearchValue(streetProperty, null);
                streetProperty.setUserSearchValue(streetValue);
            }
        }

        BaseSearchProperty houseNumberProperty = properties.getParamByID(-8);
        PublishTextBoxValue houseNumberValue = (PublishTextBoxValue) houseNumberProperty.getUserSearchValue();
        if (houseNumberValue == null) {
            houseNumberValue = new PublishTextBoxValue(houseNumberProperty, null);
            houseNumberProperty.setUserSearchValue(houseNumberValue);
        }

        Hidenable hidenableFragment = null;
        PublishTextBoxFragment houseNumberFragment = getTextBoxFragment();
        // Only an open editor for the house number or for streets is affected; if a streets editor
        // is open, it is the one chosen.
        if (houseNumberFragment != null && houseNumberFragment.getProperty().getId() == -8) {
            hidenableFragment = houseNumberFragment;
        }

        PublishSubregionFragment subregionFragment = (PublishSubregionFragment) getChildFragmentByTag("PUBLISH_SUBREGION_FRAGMENT");
        if (subregionFragment != null && subregionFragment.getCurrentSubregionType().equals("streets")) {
            hidenableFragment = subregionFragment;
        }

        // Ticked hides both values and sets the publishXML flag. Unticked makes each value visible
        // only if it still holds data, and removes it otherwise.
        if (value != null && value.isChecked()) {
            if (streetValue != null) {
                streetValue.setAsHidden(getApplicationContext());
            }
            houseNumberValue.setAsHidden(getApplicationContext());
            publishXML.setHideAddress(true);
        } else {
            if (streetProperty != null && streetValue != null) {
                if (streetValue.getSubregionDataByGroupIdName(streetGroup.getIdName()) != null) {
                    streetValue.setAsVisible();
                } else {
                    streetProperty.setUserSearchValue(null);
                }
            }

            if (houseNumberValue.getTextBoxValue() != null) {
                houseNumberValue.setAsVisible();
            } else {
                houseNumberProperty.setUserSearchValue(null);
            }
            publishXML.setHideAddress(false);
        }

        if (hidenableFragment != null) {
            // The open address editor is disabled while the address is hidden.
            hidenableFragment.setEnabled(!publishXML.isHideAddress());
        }
    }

    private void openSecondFragment(BaseSearchFragment secondFragment, String tag) {
        // Only one editor is kept at a time: the first fragment that is not the property list is
        // removed in the same transaction that adds the new one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.getTag().equals("ADVANCED_SEARCH_PARAMS_LIST")) {
                    tr.remove(fragment);
                    break;
                }
            }
        }

        if (isTwoFragmentMode) {
            tr.add(R.id.twoFragmentsPlace, secondFragment, tag).commit();
        } else {
            // In single-pane mode the dialog is shown through the same transaction that holds the
            // removal, so both happen in one commit.
            secondFragment.show(tr, tag);
        }
    }

    private void openRegionFragment() {
        AskQuestionRegionFragment regionFragment = AskQuestionRegionFragment.getInstance(1, false, !isTwoFragmentMode);
        regionFragment.setCallback(this);
        openSecondFragment(regionFragment, "REGION_FRAGMENT");
    }

    private void openRealtyTypeFragment() {
        // The realty types offered follow the list's current sale or rent tab.
        List<RealtyType> typesToOpen;
        if (getPropertyListFragment().isSaleChecked()) {
            typesToOpen = publishRealtyTypes.getSaleRealtyTypes();
        } else {
            typesToOpen = publishRealtyTypes.getRentRealtyTypes();
        }

        PublishRealtyTypeFragment realtyTypeFragment = PublishRealtyTypeFragment.getInstance(typesToOpen, !isTwoFragmentMode ? true : false);
        realtyTypeFragment.setCallback(this);
        openSecondFragment(realtyTypeFragment, "PUBLISH_REALTY_TYPE_FRAGMENT");
    }

    private void openPriceFragment(BaseSearchProperty priceProperty) {
        PublishPriceFragment priceFragment = PublishPriceFragment.getInstance(!isTwoFragmentMode ? true : false);
        priceFragment.setCallback(priceListener);
        openSecondFragment(priceFragment, "PRICE_FRAGMENT");
    }

    private void openSubregionFragment(String subregionTypeID) {
        PublishSubregionFragment townFragment = PublishSubregionFragment.getInstance(subregionTypeID, isEditMode(), !isTwoFragmentMode ? true : false);
        townFragment.setCallback(subregionListener);
        openSecondFragment(townFragment, "PUBLISH_SUBREGION_FRAGMENT");
    }

    private void openSubwayDistanceFragment() {
        PublishSubwayDistanceFragment subwayDistanceFragment = PublishSubwayDistanceFragment.getInstance(!isTwoFragmentMode);
        subwayDistanceFragment.setCallback(subwayDistanceListener);
        openSecondFragment(subwayDistanceFragment, "PUBLISH_SUBWAY_DISTANCE_FRAGMENT");
    }

    private void openTextBoxFragment(SearchProperty property) {
        // An open text box editor is reused and switched to the new property, while a new one is
        // created only when none exists; the picker and roll editors below work the same way.
        PublishTextBoxFragment textBoxFragment = getTextBoxFragment();
        if (textBoxFragment != null) {
            textBoxFragment.setCallback(textBoxFragmentListener);
            textBoxFragment.changeProperty(property);
        } else {
            textBoxFragment = PublishTextBoxFragment.getInstance(property, !isTwoFragmentMode);
            textBoxFragment.setCallback(textBoxFragmentListener);
            openSecondFragment(textBoxFragment, "TEXT_BOX_FRAGMENT");
        }
    }

    private void openPickerFragment(SearchProperty property) {
        PickerFragment pickerFragment = getPickerFragment();
        if (pickerFragment != null) {
            pickerFragment.setCallback(pickerCallback);
            pickerFragment.openParam(property);
        } else {
            pickerFragment = PickerFragment.getInstance(property, !isTwoFragmentMode);
            pickerFragment.setCallback(pickerCallback);
            openSecondFragment(pickerFragment, "PICKER_FRAGMENT");
        }
    }

    private void openRollFragment(SearchProperty property) {
        RollValuesFragment rollFragment = (RollValuesFragment) getChildFragmentByTag("ROLL_VALUES_FRAGMENT");
        // A fresh BaseRollListener is built on every open so that it holds the current properties,
        // which each load replaces.
        RollValuesFragment.RollValueCallback rollCallback = new RollValuesFragment.BaseRollListener(properties, publishXML, rollChancgeCallback, getApplicationContext(), 2);

        if (rollFragment != null) {
            rollFragment.setCallback(rollCallback);
            rollFragment.changeProperty(property.getId());
        } else {
            rollFragment = RollValuesFragment.getInstance(property.getId(), !isTwoFragmentMode);
            rollFragment.setCallback(rollCallback);
            openSecondFragment(rollFragment, "ROLL_VALUES_FRAGMENT");
        }
    }

    private void openClassfiedTextFragment() {
        PublishTextFragment textFragment = PublishTextFragment.getInstance(!isTwoFragmentMode);
        textFragment.setCallback(onClassfiedTextChangeListener);
        openSecondFragment(textFragment, "PUBLISH_FRAGHMENT_CLASSFIED_TEXT");
    }

    private void openCLassfiedPhotoFragment() {
        PublishAddPhotoFragment fragment = getAddPhotoFragment();
        fragment.setCallback(photoCallback);
        openSecondFragment(fragment, "PUBLISH_ADD_PHOTO_FRAGMENT");
    }

    private void openRulesFragment() {
        PublishRulesFragment rulesFragment = PublishRulesFragment.getInstance(!isTwoFragmentMode);
        rulesFragment.setCallback(rulesCallback);
        openSecondFragment(rulesFragment, "PUBLISH_RULES_FRAGMENT");
    }

    private void openAccountFragment() {
        PublishAccountFragment accountFragment = PublishAccountFragment.getInstance(!isTwoFragmentMode);
        accountFragment.setCallback(accountCallback);
        openSecondFragment(accountFragment, "PUBLISH_ACCOUNT_FRAGMENT");
    }

    private void openPhoneFragment(int phoneIndex) {
        // The phone index given to the editor is the one it later passes to phoneCallback.
        PublishPhoneFragment phoneFragment = PublishPhoneFragment.getInstance(phoneIndex, !isTwoFragmentMode);
        phoneFragment.setCallback(phoneCallback);
        openSecondFragment(phoneFragment, "PUBLISH_PHONE_FRAGMENT");
    }

    private void addNotDynamicParams() {
        // Each insert at index 0 pushes the earlier ones down, so the final order is: realty type,
        // price, region, town, the other subregion groups in reverse of their order, house number,
        // hide address, subway station, subway distance, then the server rows. After the server
        // rows come text, photos, account, phone, second phone and rules. Indices from
        // checkAllMainPropertties refer to this order.
        Context context = getApplicationContext();

        if (subregions.isHasSubway()) {
            properties.getParams().add(0, BaseSearchProperty.getPublishSubwayDistanceParam(context));
            Subregions.SubregionGroup subwayGroup = subregions.getSubregionGroup("subwayStations");
            properties.getParams().add(0, new BaseSearchProperty(subwayGroup.getId(), subwayGroup.getIdName(), subwayGroup.getName(), subwayGroup.isPropertyMainInAdd()));
        }
        properties.getParams().add(0, BaseSearchProperty.getPublishHideAddress(context));
        properties.getParams().add(0, BaseSearchProperty.getPublishHouseNumberParam(context));
        for (Subregions.SubregionGroup group : subregions.getPublishTitles()) {
            // Subway stations, house and towns are skipped here because they are inserted
            // separately at fixed places.
            if (!group.getIdName().equals("subwayStations") && !group.getIdName().equals("house") && !group.getIdName().equals("towns")) {
                properties.getParams().add(0, new BaseSearchProperty(group.getId(), group.getIdName(), group.getName(), group.isPropertyMainInAdd()));
            }
        }
        Subregions.SubregionGroup townGroup = subregions.getSubregionGroup("towns");
        if (townGroup != null) {
            properties.getParams().add(0, new BaseSearchProperty(townGroup.getId(), townGroup.getIdName(), townGroup.getName(), townGroup.isPropertyMainInAdd()));
        }
        properties.getParams().add(0, BaseSearchProperty.getPublishRegionParam(context));
        properties.getParams().add(0, BaseSearchProperty.getPublishRealtyPriceParam(context));
        properties.getParams().add(0, BaseSearchProperty.getPublishRealtyTypeParam(context));

        properties.getParams().add(BaseSearchProperty.getPublishTextParam(context));
        properties.getParams().add(BaseSearchProperty.getPublishPhotoParam(context));
        properties.getParams().add(BaseSearchProperty.getPublishAccountParam(context));
        // The main phone parameter is built with a flag that is true only when the logged-in user
        // has a phone with every field filled.
        properties.getParams().add(BaseSearchProperty.getPublishPhoneParam(context, publishXML.getUser() != null && publishXML.getUser().getPhone() != null && publishXML.getUser().getPhone().isAllFieldNotEmpty()));
        properties.getParams().add(BaseSearchProperty.getPublishPhoneSecondParam(context));
        properties.getParams().add(BaseSearchProperty.getPublishRulesParam(context));
    }

    private void setValuesToProperty() {
        if (properties != null) {
            for (BaseSearchProperty property : properties.getParams()) {
                // Rows are filled in list order. The house-number and street rows come before row
                // -16, so changeAddressVisibility already sees their restored values when it runs.
                property.setUserSearchValue(publishXML.getSearchValueForProperty(property.getId(), getResources()));
                if (property.getId() == -16) {
                    changeAddressVisibility();
                }
            }
        }
    }

    protected void changeState(boolean isLoading) {
        PublishPropertyList propertyList = getPropertyListFragment();
        if (isLoading) {
            propertyList.setLoadingState();
        } else {
            propertyList.setLoadedStat();
        }

        // Clear and publish stay disabled while loading, so publish() normally runs only with
        // properties present.
        clearButton.setEnabled(!isLoading);
        publishButton.setEnabled(!isLoading ? true : false);
    }

    private int checkAllMainPropertties() {
        if (properties != null) {
            for (int i = 0; i < properties.getParams().size(); i++) {
                BaseSearchProperty property = properties.getParamAt(i);
                if (property.isMain()) {
                    // A main row is unfilled when it has no value; the price row -6 also counts as
                    // unfilled when publishXML holds no price or an incomplete one. Row indices
                    // are never negative, so the -100 and -101 results cannot match a row.
                    if (property.getUserSearchValue() == null || (property.getId() == -6 && (publishXML.getPriceValue() == null || !publishXML.getPriceValue().isAllDataSet()))) {
                        return i;
                    }
                }
            }
            return -100;
        } else {
            return -101;
        }
    }

    protected void clear() {
        // The default realty type is read from publishRealtyTypes before that field is nulled, so
        // this order must stay.
        publishXML.clear(getApplicationContext());
        publishXML.setRegion(Region.getDefaultRegion());
        publishXML.setRealtyDealType(RealtyDealType.getSaleDealType(getApplicationContext()));
        publishXML.setRealtyType(publishRealtyTypes.getSaleRealtyTypes().get(0));

        publishRealtyTypes = null;
        properties = null;
        // With all three cached sets nulled, startLoadingParams restarts the chain from the realty
        // types.
        subregions = null;

        clearRowSelection();
        getPropertyListFragment().changeTab("SALE", false);
        startLoadingParams(true);
    }

    @Override
    public void onRealtyTypeClick(RealtyType checkedRealtyType) {
        // Choosing the current type again does nothing, and nothing happens either while
        // publishXML has no realty type.
        if (publishXML.getRealtyType() != null && !publishXML.getRealtyType().equals(checkedRealtyType)) {
            publishXML.setRealtyType(checkedRealtyType);

            if (publishXML.getPriceValue() != null && publishXML.getPriceValue().isAllDataSet()) {
                PriceValue priceValue = publishXML.getPriceValue();
                // A complete price keeps its price type if the new realty type offers it;
                // otherwise it moves to the new type's first price type.
                boolean isRealtyTypeActual = checkedRealtyType.isContainsRealtyTypePrice(priceValue.getPriceType());
                if (!isRealtyTypeActual) {
                    priceValue.setPriceType(checkedRealtyType.getPriceTypes().get(0));
                }
            }

            // publishXML.onRegionChange() is called here as well, and subregions is nulled so that
            // the chain reloads subregions for the new type.
            publishXML.onRegionChange();
            subregions = null;
            startLoadingParams(true);

            PublishRealtyTypeFragment realtyTypeFragment = (PublishRealtyTypeFragment) getChildFragmentByTag("PUBLISH_REALTY_TYPE_FRAGMENT");
            if (realtyTypeFragment != null) {
                // The editor stays disabled until the property load completes and re-enables it
                // when a row is open.
                realtyTypeFragment.setContentEnabled(false);
            }
        }
    }

    @Override
    public RealtyType getCurrentRealtyType() {
        return publishXML.getRealtyType();
    }

    @Override
    public void onRegionClickListener(Region checkedRegion) {
        // A region with the same id as the current one is ignored, so only a real change triggers
        // the reload.
        if (publishXML.getRegion() == null || publishXML.getRegion().getId() != checkedRegion.getId()) {
            publishXML.setRegion(checkedRegion);
            publishXML.onRegionChange();
            subregions = null;

            AskQuestionRegionFragment regionFragment = (AskQuestionRegionFragment) getChildFragmentByTag("REGION_FRAGMENT");
            regionFragment.setContentEnabled(false);

            startLoadingParams(true);
        }
    }

    @Override
    public Region getCheckedRegion() {
        return publishXML.getRegion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 356 is forwarded as a gallery result and 355 as a camera result, but only
        // when the photo editor is still present.
        if (requestCode == 356) {
            PublishAddPhotoFragment photoFragment = (PublishAddPhotoFragment) getChildFragmentByTag("PUBLISH_ADD_PHOTO_FRAGMENT");
            if (photoFragment != null) {
                photoFragment.onGalleryResult(resultCode, data);
            }
        } else if (requestCode == 355) {
            PublishAddPhotoFragment photoFragment = (PublishAddPhotoFragment) getChildFragmentByTag("PUBLISH_ADD_PHOTO_FRAGMENT");
            if (photoFragment != null) {
                photoFragment.onCameraResult(resultCode, data);
            }
        }
    }

    /**
     * Called with the filtered publishable types before the subregions load starts.
     */
    abstract protected void onRealtyTypeLoaded(RealtyTypes list);

    /**
     * Called after the fixed rows are added and before stored values are copied into the rows.
     */
    abstract protected void onPropertiesLoaded();

    abstract protected boolean isEditMode();

    abstract protected void startPublish();

    abstract protected ClassfiedPublishDialog.OnPublishDialogButtonClick getPublishDialogListener();

    //open activity for result
    public static void startActivityForResult(Activity activity) {
        // Both starters launch ClassfiedPublishActivity, and this one uses REQUEST_CODE so the
        // caller can identify the result.
        Intent openPublishActivity = new Intent(activity.getApplicationContext(), ClassfiedPublishActivity.class);
        activity.startActivityForResult(openPublishActivity, REQUEST_CODE);
    }

    public static void startActivity(Activity activity) {
        Intent openPublishActivity = new Intent(activity.getApplicationContext(), ClassfiedPublishActivity.class);
        activity.startActivity(openPublishActivity);
    }
}
