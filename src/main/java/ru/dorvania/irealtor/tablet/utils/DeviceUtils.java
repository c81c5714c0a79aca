/*
 * Stateless helpers that query the device through the system services and resources reached from a
 * Context. They cover network and phone-radio presence, camera presence, screen size and
 * orientation, and showing or hiding the soft keyboard. One method builds an HTML diagnostic
 * report from the app version, the logged-in user from UserData, and build and display properties.
 */
package ru.dorvania.irealtor.tablet.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

import ru.dorvania.irealtor.tablet.entity.UserData;

public class DeviceUtils {

    /**
     * True only when there is an active network and it reports connected; no active network gives
     * null here and so false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True when a telephony service exists and reports a phone type other than PHONE_TYPE_NONE.
     */
    public static boolean isMobileAvailable(Context context) {
        TelephonyManager mng = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mng != null && mng.getPhoneType() != 	TelephonyManager.PHONE_TYPE_NONE;
    }

    public static void hideKeyboard(Context context, View focus) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null focus view gives a null window token, which is passed on as is.
        IBinder windowToken = focus != null ? focus.getWindowToken() : null;
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The work is posted so it runs later on the view's UI thread, once pending layout is done.
     * The keyboard is asked for only if the view actually takes focus.
     */
    public static void showKeyboard(final Context context, final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Variant for callers that already hold the window token.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Below API 17 the check asks for a back or front camera separately; from API 17 the single
     * FEATURE_CAMERA_ANY flag is used.
     */
    public static boolean isHasCamera(Context context) {
        PackageManager mng = context.getPackageManager();
        return Build.VERSION.SDK_INT < 17 ? mng.hasSystemFeature(PackageManager.FEATURE_CAMERA) || mng.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                : mng.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Lint is silenced because smallestScreenWidthDp needs API 13, which the runtime check guards.
     */
    @SuppressLint("NewApi")
    public static boolean isLargePortrait(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        boolean isPortrait = conf.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (Build.VERSION.SDK_INT >= 13) {
            // From API 13, any portrait screen with smallest width under 720 dp counts. For
            // example, 600 dp gives true and 800 dp gives false.
            if (isPortrait && context.getResources().getConfiguration().smallestScreenWidthDp < 720) return true;
        } else {
            // Before API 13 only a portrait screen in the LARGE size bucket gives true; other
            // buckets give false.
            if (isPortrait && (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) return true;
        }
        return false;
    }

    /**
     * Builds an HTML fragment in which each entry is "Label: value;" followed by <br/>, with
     * blank-line section headers for the app, user and device. If the package lookup throws
     * NameNotFoundException, only the version line is left out.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("<br/><br/>iRealtor").append(" Android App Information").append(" (Tablet)").append("<br/>");
        try {
            builder.append("iRealtor version: ").append(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode).append(';')
                    .append("<br/>");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        UserData user = UserData.getInstance(context);

        builder.append("<br/>").append("User").append("<br/>");
        // Email and ID are written only when UserData.isLogged() is true; otherwise a single
        // not-authorized line is written.
        if (UserData.isLogged()) {
            builder.append("Email: ").append(user.getEmail()).append(';').append("<br/>");
            builder.append("ID: ").append(user.getId()).append(';').append("<br/>");
        } else {
            builder.append("user is not authorized =(").append(';').append("<br/>");
        }
        builder.append("<br/>").append("Device").append("<br/>");
        builder.append("OS: ").append("Android").append(';').append("<br/>");
        builder.append("Android version: ").append(Build.VERSION.RELEASE).append(';').append("<br/>");
        builder.append("VERSION CODENAME: ").append(Build.VERSION.CODENAME).append(';').append("<br/>");
        builder.append("VERSION INCREMENTAL: ").append(Build.VERSION.INCREMENTAL).append(';').append("<br/>");
        builder.append("Board: ").append(Build.BOARD).append(';').append("<br/>");
        builder.append("Brand: ").append(Build.BRAND).append(';').append("<br/>");
        builder.append("CPU_ABI: ").append(Build.CPU_ABI).append(';').append("<br/>");
        builder.append("CPU_ABI2: ").append(Build.CPU_ABI2).append(';').append("<br/>");
        builder.append("DEVICE: ").append(Build.DEVICE).append(';').append("<br/>");
        builder.append("DEVICE DISPLAY: ").append(Build.DISPLAY).append(';').append("<br/>");
        builder.append("MANUFACTURER: ").append(Build.MANUFACTURER).append(';').append("<br/>");
        builder.append("MODEL: ").append(Build.MODEL).append(';').append("<br/>");
        builder.append("PRODUCT: ").append(Build.PRODUCT).append(';').append("<br/>");
        builder.append("SERIAL: ").append(Build.SERIAL).append(';').append("<br/>");
        builder.append("SCREEN DENSITY: ").append(context.getResources().getDisplayMetrics().densityDpi).append(';').append("<br/>");

        Configuration confing = context.getResources().getConfiguration();
        builder.append("SCREEN WIDTH DP: ").append(confing.screenWidthDp).append(';').append("<br/>");
        builder.append("SCREEN HEIGHT DP: ").append(confing.screenHeightDp).append(';').append("<br/>");
        builder.append("SCREEN SMALLEST WIDTH DP: ").append(confing.smallestScreenWidthDp).append(';').append("<br/>");
        // The two masked screenLayout values are written as raw Configuration constants, not as
        // names.
        builder.append("SCREEN LAYOUT SIZE: ").append(confing.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK).append(';').append("<br/>");
        builder.append("SCREEN LAYOUT RATIO: ").append(confing.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK).append(';').append("<br/>");

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        builder.append("SCREEN DENSITY DPI: ").append(dm.densityDpi).append(';').append("<br/>");
        builder.append("SCREEN DENSITY: ").append(dm.density).append(';').append("<br/>");
        builder.append("SCREEN HEIGHT PIXELS: ").append(dm.heightPixels).append(';').append("<br/>");
        builder.append("SCREEN WIDTH PIXELS: ").append(dm.widthPixels).append(';').append("<br/>");

        // Locale.toString() gives the language and country form, such as en_US.
        builder.append("Locale: ").append(confing.locale.toString()).append(';').append("<br/>");
        return builder.toString();
    }

    /**
     * Returns a new random (version 4) UUID as a 36-character string.
     */
    public static String generateFakeUUID() {
        return UUID.randomUUID().toString();
    }
}
