/*
 * Describes one realty type: its identifiers, singular and plural display names, title and edit
 * flags, and the price types that apply to it. Instances come from XML attributes through
 * RealtyTypes, from the direct constructors, or from a Parcel, and price types are attached
 * afterwards through addPriceType. Static helpers build CustomRealtyType pseudo-entries for the
 * four general categories from ApiConstants and string resources, and another checks a type id
 * against the editable set. Equality between two realty types depends on the id alone.
 */
package ru.dorvania.irealtor.tablet.entity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.apimethods.ApiConstants;

public class RealtyType extends BaseEntity {

    private int id;
    private String value;
    private String name;
    private String nameMany;
    private boolean isTitle = false;
    private boolean isEdit = false;
    /**
     * This flag is not written to the Parcel, so an unparcelled copy always starts with true and
     * toString shows the plural name.
     */
    private boolean showNameMany = true;

    private List<RealtyTypePrice> priceTypes;

    public RealtyType() {
        super();
    }

    public RealtyType(int id, String val, String name, String nameMany, boolean isTitle) {
        this.id = id;
        this.value = val;
        this.name = name;
        this.nameMany = nameMany;
        this.isTitle = isTitle;
    }

    public RealtyType(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.value = in.readString();
        this.name = in.readString();
        this.nameMany = in.readString();
        // The two flags come in a fixed order, isTitle then isEdit, matching the array built in
        // writeToParcel.
        boolean[] b = in.createBooleanArray();
        this.isTitle = b[0];
        this.isEdit = b[1];
        // The list is always created here, so an unparcelled instance never has a null priceTypes,
        // even when no prices were added.
        this.priceTypes = new ArrayList<RealtyTypePrice>();
        in.readTypedList(priceTypes, RealtyTypePrice.CREATOR);
    }

    public RealtyType(Attributes attrs) {
        parseAttributes(attrs);
    }

    public RealtyType(Attributes attrs, boolean isTitle) {
        parseAttributes(attrs);
        setTitle(isTitle);
    }

    public RealtyType(int id) {
        this(id, null, null, null, false);
    }

    /**
     * Uses id -1 and sets only the singular name; with showNameMany still true, toString returns
     * the null plural name until setShowNameMany(false) is called.
     */
    public RealtyType(String name) {
        this(-1, null, name, null, false);
    }

    /**
     * Absent attributes leave some values unchanged and clear others: id stays as it was and
     * isEdit keeps false, while value, name and nameMany become null.
     */
    private void parseAttributes(Attributes attrs) {
        setId(attrs.getValue("id"));
        setValue(attrs.getValue("value"));
        setName(attrs.getValue("name"));
        setNameMany(attrs.getValue("nameMany"));
        setEdit(attrs.getValue("edit"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    protected void setId(String id) {
        if (id != null) {
            this.id = Integer.parseInt(id);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameMany() {
        return nameMany;
    }

    public void setNameMany(String nameMany) {
        this.nameMany = nameMany;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        this.isTitle = title;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    protected void setEdit(String val) {
        if (val != null) {
            // Only the exact string "1" sets true; any other non-null text sets false, and null
            // changes nothing.
            this.isEdit = val.equals("1");
        }
    }

    public List<RealtyTypePrice> getPriceTypes() {
        return priceTypes;
    }

    /**
     * Membership is decided by RealtyTypePrice.equals, which compares ids only; returns false when
     * no price types were ever added.
     */
    public boolean isContainsRealtyTypePrice(RealtyTypePrice realtyTypePrice) {
        if (priceTypes != null) {
            for (RealtyTypePrice priceType : this.priceTypes) {
                if (priceType.equals(realtyTypePrice)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setPriceTypes(List<RealtyTypePrice> priceTypes) {
        this.priceTypes = priceTypes;
    }

    /**
     * Creates the list on first use, so parsers can append without setting it up first.
     */
    public void addPriceType(RealtyTypePrice priceType) {
        if (priceTypes == null) {
            priceTypes = new ArrayList<RealtyTypePrice>();
        }
        priceTypes.add(priceType);
    }

    public boolean isShowNameMany() {
        return showNameMany;
    }

    public void setShowNameMany(boolean showNameMany) {
        this.showNameMany = showNameMany;
    }

    public boolean isHasSecondID() {
        return false;
    }

    @Override
    public String toString() {
        // Shows the plural name by default; after setShowNameMany(false) the singular name is
        // shown, and if the chosen name is null, null is returned.
        return showNameMany ? nameMany : name;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof RealtyType) {
            RealtyType realtyType = (RealtyType) object;
            // Ids alone decide equality, so two types with the same id but different names compare
            // equal.
            return this.getId() == realtyType.getId();
        } else {
            return super.equals(object);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, value, name, nameMany, flags, prices) must stay in step with the
        // Parcel constructor.
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeString(name);
        dest.writeString(nameMany);
        boolean[] b = {isTitle, isEdit};
        dest.writeBooleanArray(b);
        dest.writeTypedList(priceTypes);
    }

    @Override
    public void parseStartElement(String uri, String localName, String name,
                                  Attributes attributes, String tree, String path) {
    }

    @Override
    public void parseEndElement(String uri, String localName, String name,
                                String tree, String path) {
    }

    public static final Parcelable.Creator<RealtyType> CREATOR = new Parcelable.Creator<RealtyType>() {
        public RealtyType createFromParcel(Parcel in) {
            return new RealtyType(in);
        }

        public RealtyType[] newArray(int size) {
            return new RealtyType[size];
        }
    };

    /*
    General types: city, country, commerce, lands
     */

    /**
     * Generate pseudo city Realty
     */
    public static CustomRealtyType getCityRealty(Context context) {
        // Builds a fresh object on every call from the city sale and rent constants, the literal
        // "city" and both localized names, with the last argument true.
        return new CustomRealtyType(ApiConstants.REALTY_CITY_SALE_TYPE, ApiConstants.REALTY_CITY_RENT_TYPE, "city",
                context.getResources().getString(R.string.main_cityType), context.getResources().getString(R.string.main_cityType_many), true);
    }

    /**
     * Generate pseudo country Realty
     */
    public static CustomRealtyType getCountryRealty(Context context) {
        Resources resources = context.getResources();
        return new CustomRealtyType(ApiConstants.REALTY_COUNTRY_SALE_TYPE, ApiConstants.REALTY_COUNTRY_RENT_TYPE, "country",
                resources.getString(R.string.main_countryType), resources.getString(R.string.main_countryType_many), true);
    }

    /**
     * Generate pseudo commerce Realty
     */
    public static CustomRealtyType getCommerceRealty(Context context) {
        Resources resources = context.getResources();
        return new CustomRealtyType(ApiConstants.REALTY_COMMERCE_SALE_TYPE, ApiConstants.REALTY_COMMERCE_RENT_TYPE, "commerce",
                resources.getString(R.string.main_commerceType), resources.getString(R.string.main_commerceType_many), true);
    }

    /**
     * Generate pseudo lands Realty
     */
    public static CustomRealtyType getLandsRealty(Context context) {
        // The same string fills both the singular and plural name, so toString gives the same text
        // whatever showNameMany is.
        String str = context.getResources().getString(R.string.main_landType);
        return new CustomRealtyType(ApiConstants.REALTY_LAND_SALE_TYPE, ApiConstants.REALTY_LAND_RENT_TYPE, "lands",
                str, str, true);
    }

    /**
     * Scans ApiConstants.EDITABLE_TYPES in order, stopping at the first equal id; returns false if
     * none match or the array is empty.
     */
    public static boolean isEditableRealtyType(int type) {
        boolean editable = false;
        for (int id : ApiConstants.EDITABLE_TYPES) {
            if (id == type) {
                editable = true;
                break;
            }
        }
        return editable;
    }
}
