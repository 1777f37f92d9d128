/* Stand-in for the Baidu map SDK's SDKInitializer: records that the SDK was initialised. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean sInitialized;

    public static void initialize(String sdcardCachePath, Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
