/*
 * Holds a real-estate search made of a region, a realty type, a deal type and a list of search
 * values keyed by property id. XML output, saving and copying are left to subclasses.
 * addSearchParameter replaces any value with the same id, while ids -1, -3 and -4 are answered
 * from the dedicated fields instead of the list. The object can be passed through a Parcel or
 * written to JSON with a Gson whose adapters record the concrete class name of each search value
 * and realty type, so they can be rebuilt.
 */
package ru.dorvania.irealtor.tablet.map.xmloutput;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.CustomRealtyType;
import ru.dorvania.irealtor.tablet.entity.RealtyDealType;
import ru.dorvania.irealtor.tablet.entity.RealtyType;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.entity.advancedsearch.RollSearchServerValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.BaseSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RealtyDealTypeSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RealtyTypeSearchValue;
import ru.dorvania.irealtor.tablet.main.fragments.advancedsearch.values.RegionSearchValue;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * Base class for create xml.
 * @see OutputXML
 */
public abstract class BaseOutputXML implements Parcelable{

    protected Region region;
    protected RealtyType realtyType;
    protected RealtyDealType realtyDealType;
    /**
     * Null means no values; lookups treat a null list like a missing id, and clearing can turn an
     * emptied list back into null.
     */
    protected List<BaseSearchValue> searchParameters;


    protected static final String TAG = "OutputXML";


    public BaseOutputXML(RealtyDealType realtyDealType, RealtyType realtyType, Region region, List<BaseSearchValue> searchParameters){
        this.realtyDealType = realtyDealType;
        this.realtyType = realtyType;
        this.region = region;
        this.searchParameters = searchParameters;
    }

    public List<BaseSearchValue> getSearchParameters(){
        return searchParameters;
    }


    /**
     * Clears all or some search values.
     * @param clearAll if true, searchParameters will set to null
     */
    public void clearSearchValues(boolean clearAll){
        if(searchParameters != null) {
            // With clearAll false, every value whose id is neither -2 nor -19 is removed. For
            // example, ids [1, -2, 4] leave [-2], while [1, 4] leave an empty list that is then
            // replaced by null.
            if(!clearAll){
                Iterator<BaseSearchValue> it = searchParameters.iterator();
                while(it.hasNext()){
                    BaseSearchValue value = it.next();
                    if(!(value.getPropertyID() == -2 || value.getPropertyID() == -19)){
                        it.remove();
                    }
                }
                if(searchParameters.size() == 0){
                    searchParameters = null;
                }
            }else {
                searchParameters = null;
            }
        }
    }


    public BaseSearchValue getSearchValueForProperty(int propertyID, Resources res){
        // Ids -3, -4 and -1 build a fresh wrapper around the deal type, realty type or region on
        // each call and return null if that field is null, without looking in the list. Any other
        // id returns the first list entry with that id, or null.
        BaseSearchValue value;
        if(propertyID == -3){
            if(realtyDealType != null) {
                value = new RealtyDealTypeSearchValue(
                        realtyDealType,
                        res
                );
                return value;
            }
        }else if(propertyID == -4){
            if(realtyType != null){
                value = new RealtyTypeSearchValue(
                        -4,
                        R.string.fragment_advanced_search_realtyType,
                        realtyType,
                        res,
                        true
                );
                return value;
            }
        }else if(propertyID == -1){
            if(region != null) {
                value = new RegionSearchValue(
                        region,
                        res
                );
                return value;
            }
        }else if(searchParameters != null) {
            for (BaseSearchValue val : searchParameters) {
                if (val.getPropertyID() == propertyID) {
                    return val;
                }
            }
        }
        return null;
    }

    public void addSearchParameter(BaseSearchValue searchParameter){
        // Removing first keeps one value per id, so adding a second price value replaces the first
        // instead of sitting beside it.
        if(searchParameters == null){
            searchParameters = new ArrayList<BaseSearchValue>();
        }
        removeSearchParameter(
                searchParameter.getPropertyID()
        );
        searchParameters.add(searchParameter);
    }

    public void removeSearchParameter(int ... propertyIDs){
        if(propertyIDs == null || searchParameters == null){
            return;
        }
        // The iterator's remove keeps the loop valid while entries are dropped, and every entry
        // matching any given id goes, not just the first.
        Iterator<BaseSearchValue> valueIterator = searchParameters.iterator();
        while(valueIterator.hasNext()){
            BaseSearchValue value = valueIterator.next();
            for (int propertyID : propertyIDs) {
                if (value.getPropertyID() == propertyID) {
                    valueIterator.remove();
                    break;
                }
            }
        }
    }


    public String getSearchParametersAsString(int ... notIncludeThisPropertyID){
        // Excluded ids and values marked not important are skipped. Each kept value is prefixed
        // with ", ", so a non-empty result starts with a separator. For example, values with ids 1
        // and 4, excluding 4, give ", " plus the full text of value 1. A null list gives null, and
        // a list where everything is skipped gives an empty string.
        if(searchParameters != null){
            StringBuilder b = new StringBuilder();
            boolean notAdd;
            for(BaseSearchValue value : searchParameters){
                if(notIncludeThisPropertyID != null) {
                    notAdd = false;
                    for (int propertyID : notIncludeThisPropertyID) {
                        if (value.getPropertyID() == propertyID) {
                            notAdd = true;
                            break;
                        }
                    }
                    if(notAdd){
                        continue;
                    }
                }
                if(value != null && !value.isNotImportant()) {
                    b.append(", ").append(value.toFullString());
                }
            }
            return b.toString();
        }
        return null;
    }


    /**
     * Check that region have non-null coordinates.
     * @return true if coordinates not null
     */
    public boolean isHasCoordinates(){
        // Only the region's span is tested, not its center.
        return region != null && region.getSpan() != null;
    }


    public RealtyDealType getRealtyDealType() {
        return realtyDealType;
    }

    public void setRealtyDealType(RealtyDealType realtyDealType) {
        this.realtyDealType = realtyDealType;
    }

    public RealtyType getRealtyType() {
        return realtyType;
    }

    public void setRealtyType(RealtyType realtyType) {
        this.realtyType = realtyType;
    }

    public void setRegion(Region region){
        this.region = region;
    }

    public Region getRegion() {
        return region;
    }

    public void setAddress(Region address) {
        // Writes the same field as setRegion.
        this.region = address;
    }

    public String getPriceAsString(Context context){
        StringBuilder priceBuilder = new StringBuilder();
        // Property 1 is read as the price; a missing or not-important value falls back to the
        // price label, ": " and the "any" string.
        BaseSearchValue priceValue = getSearchValueForProperty(
                1,
                context.getResources()
        );
        if(priceValue != null && !priceValue.isNotImportant()){
            priceBuilder.append(priceValue.toFullString());
        }else{
            priceBuilder
                    .append(context.getResources().getString(R.string.fragment_advanced_search_price))
                    .append(": ")
                    .append(context.getResources().getString(R.string.fragment_advanced_search_any));
        }
        return priceBuilder.toString();
    }

    public String getSquareAsString(Context context){
        StringBuilder squareBuilder = new StringBuilder();
        // Same scheme as getPriceAsString, with property 2 and the square label.
        BaseSearchValue priceValue = getSearchValueForProperty(
                2,
                context.getResources()
        );
        if(priceValue != null && !priceValue.isNotImportant()){
            squareBuilder.append(priceValue.toFullString());
        }else{
            squareBuilder
                    .append(context.getResources().getString(R.string.fragment_advanced_search_square))
                    .append(": ")
                    .append(context.getResources().getString(R.string.fragment_advanced_search_any));
        }
        return squareBuilder.toString();
    }

    public String getRoomsAsString(Context context){
        // Unlike price and square, property 4 has no fallback text: the result is null when the
        // list is null or the value is missing or not important.
        if(searchParameters != null){
            BaseSearchValue roomsValue = getSearchValueForProperty(
                    4,
                    context.getResources()
            );
            if(roomsValue != null && !roomsValue.isNotImportant()){
                return roomsValue.toFullString();
            }
        }
        return null;
    }

    public String toJSON(Context context){
        Gson gson = getGson(context);
        // Serialising with getGson's adapters stores each search value and realty type with its
        // class name, so the JSON can be read back through the same Gson.
        String json = gson.toJson(this);
        return json;
    }

    public static Gson getGson(Context context){
        Type sparseArrayType = new TypeToken<SparseArray<RollSearchServerValue>>(){}.getType();
        GsonBuilder gsonBilder = new GsonBuilder();
        // registerTypeAdapter matches the exact declared type. The search value adapter therefore
        // applies to fields and list elements declared as BaseSearchValue, and the sparse array
        // adapter only to SparseArray<RollSearchServerValue>.
        gsonBilder.registerTypeAdapter(BaseSearchValue.class, new BaseSearchValueAdapter())
                .registerTypeAdapter(RealtyType.class, new RealtyTypeAdapter(context))
                .registerTypeAdapter(sparseArrayType, new SparseArrayTypeAdapter<RollSearchServerValue>(RollSearchServerValue.class));
        Gson gson = gsonBilder.create();
        return gson;
    }


    public GeoPoint getCenter() {
        return region != null ? region.getCenter() : null;
    }


    public GeoPoint getSpan() {
        return region != null ? region.getSpan() : null;
    }




    public abstract OutputXML copy();
    public abstract String getAsXml();
    public abstract void save(Context context);

    protected static final String SHARED_PREFERENCE_KEY = "OutputXML";
    /**
     * Derived from the base key, so the class-name key is "OutputXML_class_name".
     */
    protected static final String SHARED_PREFERENCE_CLASS_KEY = SHARED_PREFERENCE_KEY + "_class_name";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this write order. The int before the list
        // records whether the list was null, so null and empty lists come back distinct.
        dest.writeParcelable(region, flags);
        dest.writeParcelable(realtyType, flags);
        dest.writeParcelable(realtyDealType, flags);
        dest.writeInt(searchParameters != null ? 1 : 0);
        if(searchParameters != null){
            dest.writeTypedList(searchParameters);
        }
    }

    protected BaseOutputXML(Parcel in) {
        this.region = in.readParcelable(Region.class.getClassLoader());
        this.realtyType = in.readParcelable(RealtyType.class.getClassLoader());
        this.realtyDealType = in.readParcelable(RealtyDealType.class.getClassLoader());
        boolean isSearchParametersNotNull = in.readInt() == 1;
        // The list is only created when the flag is 1, so a null list stays null after
        // unparcelling.
        if(isSearchParametersNotNull){
            searchParameters = new ArrayList<BaseSearchValue>();
            in.readTypedList(searchParameters, BaseSearchValue.CREATOR);
        }
    }


    /**
     * Custom Gson serializer for saving/restore of searchValues.
     * Manually save class name and data, also this adapter
     * restore class and fill value.
     */
    public static class BaseSearchValueAdapter implements JsonSerializer<BaseSearchValue>, JsonDeserializer<BaseSearchValue> {


        @Override
        public BaseSearchValue deserialize(
                JsonElement json,
                Type type,
                JsonDeserializationContext context
        ) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            // Expects the object with "type" and "data" keys that serialize writes; a class name
            // that can't be loaded ends in a JsonParseException.
            String objectType = jsonObject.get("type").getAsString();
            JsonElement propertyData = jsonObject.get("data");
            BaseSearchValue value;
            try {
                value = context.deserialize(propertyData, Class.forName(objectType));
            } catch (ClassNotFoundException cnfe) {
                throw new JsonParseException("Unknown element type: " + type, cnfe);
            }
            return value;
        }

        @Override
        public JsonElement serialize(BaseSearchValue src, Type typeOfSrc, JsonSerializationContext context) {
            Log.d("TYPE", src.getClass().getName());
            JsonObject result = new JsonObject();
            result.add("type", new JsonPrimitive(src.getClass().getName()));
            // Serialising with the concrete class as the declared type uses Gson's reflective
            // handling for that class. It does not re-enter this adapter, which is registered only
            // for BaseSearchValue itself.
            result.add("data", context.serialize(src, src.getClass()));
            return result;
        }
    }

    public static class RealtyTypeAdapter implements JsonSerializer<RealtyType>, JsonDeserializer<RealtyType> {

        /**
         * Used only to supply the fallback realty type when reading fails.
         */
        private final Context context;

        public RealtyTypeAdapter(Context context){
            this.context = context;
        }

        @Override
        public RealtyType deserialize(
                JsonElement json,
                Type type,
                JsonDeserializationContext gsonContext
        ) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            String objectType = jsonObject.get("type").getAsString();
            JsonElement propertyData = jsonObject.get("data");
            RealtyType realtyType;
            try {
                // Accepts data either as a nested JSON object or as a string holding JSON, the
                // form serialize writes. Any failure, including an unknown class, yields the city
                // realty type from CustomRealtyType instead of an exception.
                realtyType = propertyData.isJsonObject() ? (RealtyType) gsonContext.deserialize(propertyData, Class.forName(objectType)) : (RealtyType) new Gson().fromJson(propertyData.getAsString(), Class.forName(objectType));
            } catch (Exception e) {
                realtyType = CustomRealtyType.getCityRealty(context);
            }
            return realtyType;
        }

        @Override
        public JsonElement serialize(RealtyType src, Type typeOfSrc, JsonSerializationContext gsonContext) {
            Log.d("TYPE", src.getClass().getName());
            JsonObject result = new JsonObject();
            result.add("type", new JsonPrimitive(src.getClass().getName()));
            // A plain Gson without these adapters produces the data, which is stored as one JSON
            // string value, not as a nested object.
            Gson gson = new Gson();
            String realtyTypeJSON = gson.toJson(
                    src,
                    src.getClass()
            );
            result.add("data", new JsonPrimitive(realtyTypeJSON));
            return result;
        }
    }
}
