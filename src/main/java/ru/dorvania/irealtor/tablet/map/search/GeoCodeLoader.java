package ru.dorvania.irealtor.tablet.map.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import ru.dorvania.irealtor.tablet.apimethods.ApiMethods;
import ru.dorvania.irealtor.tablet.entity.Region;
import ru.dorvania.irealtor.tablet.map.search.geocodeentity.GeocodeResponse;

/**
 * Loads a geocoding response for one location name on a background thread and keeps the last
 * delivered result so a restart can hand it back without a new request.
 */
public class GeoCodeLoader extends AsyncTaskLoader<GeocodeResponse>
{
    public static final String LOCATION_NAME_BUNDLE = "ru.dorvania.irealtor.tablet.location_name";
    public static final String REGION_ID_BUNDLE = "ru.dorvania.irealtor.tablet.region_id";
    public static final String IS_REGION_BUNDLE = "ru.dorvania.irealtor.tablet.is_region";
    /**
     * Loader id constant; the activity below registers its loader under id 0, not this value.
     */
    public static final int ID = 667394522;

    /**
     * Integer.MIN_VALUE marks "no region id given"; only the Region overload of getArgs stores an
     * id.
     */
    private int regionID = Integer.MIN_VALUE;

    private final String locationName;
    private final boolean isRegion;
    private GeocodeResponse result = null;

    /**
     * Stores away the application context associated with context. Since Loaders can be used
     * across multiple activities it's dangerous to store the context directly;
     * always use {@link #getContext()} to retrieve the Loader's Context, don't use
     * the constructor argument directly. The Context returned by getContext() is
     * safe to use across Activity instances.
     *
     * @param context used to retrieve the application context.
     */
    public GeoCodeLoader(Context context, Bundle args)
    {
        super(context);
        locationName = args.getString(LOCATION_NAME_BUNDLE);
        isRegion = args.getBoolean(IS_REGION_BUNDLE);
        // Bundles built by getArgs(String, boolean) carry no region id, so the default keeps the
        // MIN_VALUE marker.
        regionID = args.getInt(REGION_ID_BUNDLE, Integer.MIN_VALUE);
    }

    /**
     * Subclasses must implement this to take care of loading their data,
     * as per {@link #startLoading()}.  This is not called by clients directly,
     * but as a result of a call to {@link #startLoading()}.
     */
    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();

        // Reuse the cached result unless content was reported changed since the last load;
        // otherwise run loadInBackground again.
        if(result != null && !takeContentChanged())
        {
            deliverResult(result);
        }
        else
            forceLoad();
    }

    @Override
    public GeocodeResponse loadInBackground()
    {
        // The response is dereferenced right away, so getFromLocationName must not return null
        // here.
        GeocodeResponse geocodeResponse = new ApiMethods(getContext()).getFromLocationName(locationName, isRegion);
        geocodeResponse.setRegionID(regionID);
        return geocodeResponse;
    }

    /**
     * Sends the result of the load to the registered listener. Should only be called by subclasses.
     * <p/>
     * Must be called from the process's main thread.
     *
     * @param data the result of the load
     */
    @Override
    public void deliverResult(GeocodeResponse data)
    {
        super.deliverResult(data);
        // Cached after delivery so onStartLoading can redeliver it on the next start.
        result = data;
    }

    /**
     * Free-text search; the region flag is caller-supplied and no region id is stored.
     */
    public static Bundle getArgs(String locationName, boolean isRegion)
    {
        Bundle b = new Bundle();
        b.putString(LOCATION_NAME_BUNDLE, locationName);
        b.putBoolean(IS_REGION_BUNDLE, isRegion);
        return b;
    }

    public static Bundle getArgs(Region region)
    {
        Bundle b = new Bundle();
        b.putString(LOCATION_NAME_BUNDLE, region.getName());
        b.putBoolean(IS_REGION_BUNDLE, true);
        b.putInt(REGION_ID_BUNDLE, region.getId());
        return b;
    }
}
