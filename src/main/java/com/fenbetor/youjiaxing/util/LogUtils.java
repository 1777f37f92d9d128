package com.fenbetor.youjiaxing.util;

import android.util.Log;

/**
 * Logs through android.util.Log, tagged with the caller's simple class name.
 */
public class LogUtils {

    public static void debug(Class<?> clazz, String msg) {
        // Anonymous classes have an empty simple name, so their messages get an empty tag.
        Log.d(clazz.getSimpleName(), msg);
    }

    public static void info(Class<?> clazz, String msg) {
        Log.i(clazz.getSimpleName(), msg);
    }
}
