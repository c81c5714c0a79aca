/*
 * Holds one row of the parameter list and the value chosen for it, and builds the fixed rows that
 * the search and publish screens place beside the server's rows. Each row has a search control
 * type and an edit control type, and isRollType and isSliderType pick one of them by mode through
 * getControlType. In a Parcel a row is its fields in a fixed order, then a presence flag, then the
 * optional value. The Parcel constructor and writeToParcel must keep the same sequence, and
 * SearchProperty appends its own fields after them.
 */
package ru.dorvania.irealtor.tablet.entity.advancedsearch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;

/**
 * A row of the search or publish parameter list, with the value the user set (null for none).
 * The fixed rows built on the device have negative ids; their control types are "custom", except
 * the checkbox rows.
 */
public class BaseSearchProperty implements Parcelable {

	/**
	 * Server rows carry the server's id. The fixed rows use negative ids between -1 and -18, and
	 * one id can serve both modes: -1 is the region in search and in publish.
	 */
	protected int id;
	/**
	 * Null for every row built by getParam, so SearchProperties.getParamByIdName never finds those
	 * rows.
	 */
	protected String idName;
	protected String displayName;
	/** "bool", "int", "float", "string", "custom_phone" */
	protected String type;
	/** "roll", "slider", "rangeroll" */
	protected String searchControlType;
	/** "roll", "slider", "rangeroll", "textbox", "checkbox" */
	protected String editControlType;
	protected boolean isMain;
	/**
	 * May hold any BaseSearchValue subclass. It is parcelled after a 1/0 flag, so a null value
	 * also survives the round trip.
	 */
	protected BaseSearchValue userSearchValue;

	/**
	 * Used by SearchProperty, which fills the fields itself from XML attributes; until then every
	 * field stays null, 0 or false.
	 */
	protected BaseSearchProperty() {
	}

	public BaseSearchProperty(int id, String idName, String displayName) {
		// Shorthand for a row that is not main.
		this(id, idName, displayName, false);
	}

	public BaseSearchProperty(int id, String idName, String displayName, boolean isMain) {
		this.id = id;
		this.idName = idName;
		this.displayName = displayName;
		this.isMain = isMain;
		// All three types start as custom. getPublishHideAddress and the SearchProperty
		// constructors overwrite them afterwards.
		this.type = "custom";
		this.searchControlType = "custom";
		this.editControlType = "custom";
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected BaseSearchProperty(Parcel in) {
		id = in.readInt();
		idName = in.readString();
		displayName = in.readString();
		type = in.readString();
		searchControlType = in.readString();
		editControlType = in.readString();
		// isMain travels as an int, 1 for true, because writeToParcel stores it with writeInt.
		isMain = in.readInt() == 1;
		// The value writes its class name first, so BaseSearchValue.CREATOR restores its subclass.
		if (in.readInt() == 1)
			userSearchValue = BaseSearchValue.CREATOR.createFromParcel(in);
	}

	public int getId() {
		return id;
	}

	public String getIdName() {
		return idName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getType() {
		return type;
	}

	public String getSearchControlType() {
		return searchControlType;
	}

	public String getEditControlType() {
		return editControlType;
	}

	/**
	 * @param mode 1 - search (ApiMethods.ADVANCED_PARAMS_MODE_SEARCH), 2 - publish
	 */
	public boolean isRollType(int mode) {
		return "roll".equals(getControlType(mode));
	}

	public boolean isSliderType(int mode) {
		return "slider".equals(getControlType(mode));
	}

	protected String getControlType(int mode) {
		// Any mode other than 1 selects the edit control type, so 2 and any unexpected number both
		// read the publish type. Example: a row with searchControlType "slider" and
		// editControlType "textbox" is a slider in mode 1, and in mode 2 it is neither roll nor
		// slider.
		return mode == 1 ? searchControlType : editControlType;
	}

	/**
	 * @return true for a required row (publish) or a row that can not be cleared (search)
	 */
	public boolean isMain() {
		return isMain;
	}

	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}

	public BaseSearchValue getUserSearchValue() {
		return userSearchValue;
	}

	public void setUserSearchValue(BaseSearchValue userSearchValue) {
		this.userSearchValue = userSearchValue;
	}

	/**
	 * The value text of the row, or the "not important" text while no value is set.
	 */
	public String getUserSearchValueAsString(Context context) {
		return userSearchValue != null ? userSearchValue.toString()
				: context.getResources().getString(R.string.fragment_advanced_search_value_not_important);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(idName);
		dest.writeString(displayName);
		dest.writeString(type);
		dest.writeString(searchControlType);
		dest.writeString(editControlType);
		dest.writeInt(isMain ? 1 : 0);
		// The flag lets the reader tell a missing value from a present one. It must come before
		// the value, because the Parcel constructor reads it first.
		dest.writeInt(userSearchValue != null ? 1 : 0);
		if (userSearchValue != null)
			userSearchValue.writeToParcel(dest, 0);
	}

	public static final Parcelable.Creator<BaseSearchProperty> CREATOR = new Parcelable.Creator<BaseSearchProperty>() {

		@Override
		public BaseSearchProperty createFromParcel(Parcel in) {
			return new BaseSearchProperty(in);
		}

		@Override
		public BaseSearchProperty[] newArray(int size) {
			return new BaseSearchProperty[size];
		}
	};

	/**
	 * Every fixed row gets a null idName and the custom types from the four-argument constructor.
	 * Only the display name comes from resources, which is why a Context is needed.
	 */
	private static BaseSearchProperty getParam(Context context, int id, int nameRes, boolean isMain) {
		return new BaseSearchProperty(id, null, context.getResources().getString(nameRes), isMain);
	}

	// ---------- search mode ----------

	public static BaseSearchProperty getRegionParam(Context context) {
		// Region, deal type and realty type are main, so in search they cannot be cleared; the
		// subregion, built below, is optional.
		return getParam(context, -1, R.string.fragment_advanced_search_region, true);
	}

	public static BaseSearchProperty getSubregionParam(Context context) {
		return getParam(context, -2, R.string.fragment_advanced_search_subregion, false);
	}

	public static BaseSearchProperty getDealTypeParam(Context context) {
		return getParam(context, -3, R.string.fragment_advanced_search_dealtype, true);
	}

	public static BaseSearchProperty getRealtyTypeParam(Context context) {
		return getParam(context, -4, R.string.fragment_advanced_search_realtyType, true);
	}

	// ---------- publish mode ----------

	public static BaseSearchProperty getPublishRegionParam(Context context) {
		// Same id -1 and the same label as the search region row, built as a separate object.
		return getParam(context, -1, R.string.fragment_advanced_search_region, true);
	}

	public static BaseSearchProperty getPublishRealtyTypeParam(Context context) {
		return getParam(context, -5, R.string.fragment_classfied_publish_realty_type, true);
	}

	public static BaseSearchProperty getPublishRealtyPriceParam(Context context) {
		return getParam(context, -6, R.string.fragment_advanced_search_price, true);
	}

	public static SearchProperty getPublishHouseNumberParam(Context context) {
		// Unlike the other fixed rows this is a SearchProperty, with type string and textbox for
		// both modes, so it has an empty roll value list and a null unit.
		return new SearchProperty(-8, context.getResources().getString(R.string.fragment_classfied_publish_house_number), "string", "textbox", false);
	}

	public static BaseSearchProperty getPublishSubwayDistanceParam(Context context) {
		return getParam(context, -11, R.string.fragment_classfied_publish_subway_distance, false);
	}

	public static BaseSearchProperty getPublishTextParam(Context context) {
		return getParam(context, -12, R.string.fragment_classfied_publish_text, false);
	}

	public static BaseSearchProperty getPublishPhotoParam(Context context) {
		return getParam(context, -13, R.string.fragment_classfied_publish_photo, false);
	}

	/**
	 * Required: the classified is published for a logged in user.
	 */
	public static BaseSearchProperty getPublishAccountParam(Context context) {
		return getParam(context, -14, R.string.fragment_classfied_publish_account, true);
	}

	/**
	 * The main phone is required unless the user already has a complete phone.
	 */
	public static BaseSearchProperty getPublishPhoneParam(Context context, boolean userHasCompletePhone) {
		// Example: for a user with a complete phone isMain is false, so the first phone becomes
		// optional.
		return getParam(context, -15, R.string.fragment_classfied_publish_phone1, !userHasCompletePhone);
	}

	public static BaseSearchProperty getPublishPhoneSecondParam(Context context) {
		return getParam(context, -18, R.string.fragment_classfied_publish_phone2, false);
	}

	public static BaseSearchProperty getPublishHideAddress(Context context) {
		// Only the edit control becomes a checkbox; the search control type stays custom.
		BaseSearchProperty param = getParam(context, -16, R.string.fragment_classfied_publish_hide_address, false);
		param.type = "bool";
		param.editControlType = "checkbox";
		return param;
	}

	/**
	 * Required; a value row that opens the rules (its value is not shown), not a checkbox row.
	 */
	public static BaseSearchProperty getPublishRulesParam(Context context) {
		return getParam(context, -17, R.string.fragment_classfied_publish_rules_agree, true);
	}
}
