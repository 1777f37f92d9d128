/* Stand-in for the Sina Weibo SDK's Utility: helpers for share objects. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A new globally unique id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
