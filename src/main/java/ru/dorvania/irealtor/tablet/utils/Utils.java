/*
 * Static helpers shared across the tablet screens, with no state of their own. Objects are saved
 * to and loaded from the default SharedPreferences as Gson JSON under a caller-chosen key. Server
 * timestamps and amounts are turned into locale-formatted text. Image-loader options and a row
 * listener keep a photo view and its progress bar in step. Error codes become messages or an
 * ErrorDialog, and a favourite flag is copied into the cached search results and history. The
 * class also returns a fresh last-known location or asks for a single update, and moves ListViews
 * to a given row.
 */
package ru.dorvania.irealtor.tablet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dorvania.irealtor.R;
import ru.dorvania.irealtor.tablet.entity.Announcement;
import ru.dorvania.irealtor.tablet.entity.IrealtorException;
import ru.dorvania.irealtor.tablet.main.UserDataService;
import ru.dorvania.irealtor.tablet.map.dialog.ErrorDialog;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedData;
import ru.dorvania.irealtor.tablet.singletones.ClassfiedManager;
import ru.dorvania.irealtor.tablet.singletones.UserClassfieds;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class Utils {

    public static void saveObjectToPrefs(Context context, String prefsName, Object object) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // commit() writes synchronously. The same key and class must be passed to loadFromPrefs to
        // read the object back.
        sharedPrefs.edit().putString(prefsName, json).commit();
    }

    /**
     * Returns null when the key is missing or the stored JSON fails to parse (the exception is
     * only printed), so callers must check for null.
     */
    public static <T> T loadFromPrefs(Context context, String prefsName, Class<T> classToLoad) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = sharedPrefs.getString(prefsName, null);
        T data = null;
        if (json != null) {
            Gson gson = new Gson();
            try {
                data = gson.fromJson(json, classToLoad);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static Date string2date(String incomingStringDate) {
        // The pattern has no time zone, so the time is read in the device's default zone.
        // parse(String) may stop before the end of the text, so "2014-03-05T10:20:30.123Z" still
        // parses, ignoring ".123Z".
        SimpleDateFormat sourceSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sourceSdf.parse(incomingStringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not match the pattern.
        return startDate;
    }

    public static String serverDate2StringDate(String serverString, Context context, boolean isLongFormat) {
        Date startDate = string2date(serverString);
        // Null when the server string does not parse. Long or medium style follows the user's
        // locale settings.
        return startDate != null ? (isLongFormat ? DateFormat.getLongDateFormat(context) : DateFormat
                .getMediumDateFormat(context)).format(startDate) : null;
    }

    public static String serverCurrency2BeautifulCurrency(String serverCurrency) {
        if (serverCurrency != null) {
            // Whole-number grouping in threes with the default locale's separator and no decimals:
            // "1234567.6" becomes "1,234,568" in an English locale.
            DecimalFormat f = new DecimalFormat("#,###,###,###");
            serverCurrency = f.format(Double.parseDouble(serverCurrency)).toString();
        }
        // Null is passed through unchanged; text that is not a number makes parseDouble throw
        // NumberFormatException.
        return serverCurrency;
    }

    public static DisplayImageOptions getDefaultOptions(int stubImageRes) {
        // The same stub image is used while loading, for an empty URI and on failure. RGB_565
        // stores 2 bytes per pixel instead of ARGB_8888's 4, and power-of-two sampling shrinks
        // large images while decoding.
        return new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .resetViewBeforeLoading()
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageForEmptyUri(stubImageRes)
        .showImageOnFail(stubImageRes)
        .showStubImage(stubImageRes)
        .build();
    }

    /**
     * Returns the size of the box, not a point: the latitude and longitude spans as absolute
     * differences. For example, a south-west corner at 55.70, 37.50 and a north-east corner at
     * 55.80, 37.70 give lat 0.10 and lon 0.20, up to floating-point rounding.
     */
    public static GeoPoint getViewPort(GeoPoint southWest, GeoPoint northeast) {
        double left = southWest.getLon();
        double bottom = southWest.getLat();
        double right = northeast.getLon();
        double top = northeast.getLat();
        double lat = Math.abs(bottom - top);
        double lon = Math.abs(right - left);

        Log.d("GET_VIEW_PORT", "LAT " + lat + " LON " + lon);

        return new GeoPoint(lat, lon);
    }

    public static void handleErrors(IrealtorException ex, FragmentManager mng, String title, Context context) {
        String error = getErrorMessage(ex, context);
        // The dialog is shown under the fragment tag "ERROR_DIALOG_TAG", with its text from
        // getErrorMessage.
        ErrorDialog.getInstance(title, error).show(mng, "ERROR_DIALOG_TAG");
    }

    public static String getErrorMessage(IrealtorException ex, Context context) {
        String error;
        Resources res = context.getResources();
        // Code 0 maps to the no-internet string and codes 3 and 4 to the exception's own message,
        // which may be null. Every other code maps to the generic no-data string.
        switch (ex.getErrorCode()) {
        case 0:
            error = res.getString(R.string.error_noInternet);
            break;

        case 3:
            error = ex.getMessage();
            break;

        case 4:
            error = ex.getMessage();
            break;

        default:
            error = res.getString(R.string.error_noData);
            break;
        }
        return error;
    }

    /**
     * Returns a listener bound to one row's views, for use with the image loader. Start clears the
     * image and shows a light grey background with the spinner. Failure shows the no-photo
     * background. Completion hides the spinner and falls back to the no-photo background only when
     * the bitmap is null.
     */
    public static ImageLoadingListener getLoaderListener(final ImageView rowPhoto, final TextView rowPhotoCount, final ProgressBar rowPhotoLoading) {
        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                rowPhoto.setImageDrawable(null);
                rowPhoto.setBackgroundColor(0xFFD9DCE1);
                rowPhotoLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                rowPhoto.setVisibility(View.VISIBLE);
                rowPhoto.setBackgroundResource(R.drawable.classified_no_photo_small);
                rowPhotoLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap result) {
                rowPhoto.setVisibility(View.VISIBLE);
                if (result == null) {
                    rowPhoto.setImageDrawable(null);
                    rowPhoto.setBackgroundResource(R.drawable.classified_no_photo_small);
                }
                rowPhotoLoading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        };
        return listener;
    }

    public static void checkFavouriteAnnouncement(Context context, Announcement classfied, boolean add) {
        // The service request is started before the cached copies are touched.
        context.startService(UserDataService.updateClassfied(context, classfied, 1));

        ClassfiedManager mng = ClassfiedManager.getInstance(context);
        ClassfiedData search = mng.getLastClassfiedData();
        // The add flag is applied to the first announcement with a matching id in the last search
        // results, and then in the history. Null lists are skipped, and ids are compared with
        // equals, so list items need non-null ids.
        if (search.getAnnouncements() != null && search.getAnnouncements().getList() != null) {
            for (Announcement ann : search.getAnnouncements().getList()) {
                if (ann.getId().equals(classfied.getId())) {
                    ann.setInFavourites(add);
                    break;
                }
            }
        }

        UserClassfieds history = ClassfiedManager.getHistory(context);
        if (history.getClassfieds() != null && history.getClassfieds().getList() != null) {
            for (Announcement ann : history.getClassfieds().getList()) {
                if (ann.getId().equals(classfied.getId())) {
                    ann.setInFavourites(add);
                    break;
                }
            }
        }
    }

    /**
     * Get last known location If not known, request the location update.
     * 
     * @param context
     * @param listener - listener for new location changes
     * @param byNetwork - use the network provider to get location
     * @return {@link Location} if last know location available or null if there is not last known location
     */
    public static Location getLastKnownLocation(Context context, LocationListener listener, boolean byNetwork) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // getting the name of the provider that meets the criteria
            String provider;
            // With byNetwork the network provider is used. Otherwise the best enabled provider
            // with coarse accuracy is chosen; if none is enabled this is null, nothing is
            // requested and null is returned.
            if (!byNetwork) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                provider = locationManager.getBestProvider(criteria, true);
            } else {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            if (provider != null) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    long difference = System.currentTimeMillis() - location.getTime();
                    // Age in whole days at 86,400,000 ms per day. A fix under 24 hours old is
                    // returned, while one 30 hours old gives 1 day and triggers a new request.
                    int days = (int) (difference / 86400000L);
                    if (days < 1) {
                        return location; // get last known location
                    } else {
                        // location is outdated - request actual one
                        locationManager.requestSingleUpdate(provider, listener, Looper.myLooper());
                    }
                } else {
                    // if no known location-get new
                    locationManager.requestSingleUpdate(provider, listener, Looper.myLooper());
                }
            }
        }
        return null;
    }

    public static void moveListViewToTop(final ListView listView) {
        moveListViewTo(listView, 0);
    }

    public static void moveListViewTo(final ListView listView, final int position) {
    	// Focus is cleared first so a focused child does not pull the list back. The post defers
    	// the move until after pending layout.
    	listView.clearFocus();
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
                // getChildAt takes an index among the currently attached child views. When
                // position is past them it returns null and no focus is requested.
                View v = listView.getChildAt(position);
                if (v != null) {
                    v.requestFocus();
                }
            }
        });
    }
}
