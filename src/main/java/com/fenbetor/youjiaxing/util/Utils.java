/*
 * Collects small stand-alone helpers that share no state: storage and GPS checks, time-stamped
 * names, screen width, distance text, keyboard hiding and a blocking image download.
 */
package com.fenbetor.youjiaxing.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isGPSOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider, so network-based location being on does not count.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The current time formatted with a SimpleDateFormat pattern, e.g. "'user'_yyyyMMdd_HHmmss"
     * gives "user_20150105_143000".
     */
    public static String getPicFileName(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A distance for display: whole metres below 1 km ("523m"), else kilometres with one decimal
     * ("1.2km").
     */
    public static String meter2KiloMeter(int meters) {
        if (meters < 1000) {
            return meters + "m";
        }
        // Locale.US keeps the decimal point a dot whatever the device language. For example, 1950
        // gives 1.95, which prints as "2.0km" because %.1f rounds.
        return String.format(Locale.US, "%.1fkm", meters / 1000f);
    }

    /**
     * Hides the soft keyboard shown for the window.
     */
    public static void colseInputMethod(Activity activity, Window window) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null while the window has no decor view yet; then there is no
        // keyboard to hide.
        View view = window.peekDecorView();
        if (view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Downloads and decodes an image; blocks the calling thread. Returns null when the image
     * cannot be fetched or decoded.
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read keep a stalled server from blocking
            // the caller indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The inner finally closes the stream whether or not decoding succeeds, before the
                // outer finally disconnects.
                in.close();
            }
        } catch (IOException e) {
            LogUtils.debug(Utils.class, "getBitmap failed: " + url + " " + e);
            // Only IOException is caught here; decodeStream itself returns null for data it cannot
            // decode.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
