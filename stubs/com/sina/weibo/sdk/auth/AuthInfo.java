/* Stand-in for the Sina Weibo SDK's AuthInfo: which Weibo app asks to sign in, and for what. The stand-in
   sign-in answers every app alike, so it keeps none of it. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
