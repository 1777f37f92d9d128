/* Stand-in for the Baidu map SDK's SDKInitializer: records that the SDK was initialised, with its cache path. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static String sCachePath;
    private static boolean sInitialized;

    public static void initialize(String sdcardCachePath, Context context) {
        sCachePath = sdcardCachePath;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static String getCachePath() {
        return sCachePath;
    }
}
