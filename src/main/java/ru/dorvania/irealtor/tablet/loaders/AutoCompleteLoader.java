/*
 * Requests subregion autocomplete suggestions for a typed query. getArgs packs the region ID,
 * subregion type and query into a Bundle, and the constructor reads them back under the same keys.
 * loadInBackground then passes all three to ApiMethods and returns its response as is.
 */
package ru.dorvania.irealtor.tablet.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.BaseResponse;
import ru.dorvania.irealtor.tablet.entity.Subregions;

/**
 * Загрузчик автодополнений подрегионов
 */
public class AutoCompleteLoader extends SimpleLoader<Subregions> {
    /** Уникальный ID */
    public static final int ID = 53847253;

    private static final String ARGS_REGION_ID = "REGION_ID";
    private static final String ARGS_SUBREGION_TYPE = "SUBREGION_TYPE";
    private static final String ARGS_QUERY = "QUERY";

    private final int regionID;
    private final String subregionType;
    private final String query;

    public AutoCompleteLoader(Context context, Bundle args) {
        super(context);
        // A Bundle without these keys gives a region ID of 0 and null strings, and these are
        // passed to the request unchanged.
        regionID = args.getInt(ARGS_REGION_ID);
        subregionType = args.getString(ARGS_SUBREGION_TYPE);
        query = args.getString(ARGS_QUERY);
    }

    @Override
    public BaseResponse<Subregions> loadInBackground() {
        return new ApiMethods(getContext()).autoCompleteSubregions(regionID, subregionType, query);
    }

    public static Bundle getArgs(int regionID, String subregionType, String query) {
        Bundle args = new Bundle();
        args.putInt(ARGS_REGION_ID, regionID);
        args.putString(ARGS_SUBREGION_TYPE, subregionType);
        args.putString(ARGS_QUERY, query);
        return args;
    }

}
