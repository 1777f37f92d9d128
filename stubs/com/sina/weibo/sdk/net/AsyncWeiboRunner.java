/*
 * Stand-in for the Sina Weibo SDK's AsyncWeiboRunner, with the one Weibo API the app calls:
 * OAuth revoke (oauth2/revokeoauth2) answers {"result":"true"} when the access_token parameter is
 * a token the stand-in SsoHandler issued in this process and not yet revoked; otherwise, and for
 * any other URL, the listener gets a WeiboException with Weibo's error answer. Results arrive on
 * the main looper.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import standin.SignInService;

public class AsyncWeiboRunner {
    private static final String REVOKE_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!REVOKE_URL.equals(url)) {
                    listener.onWeiboException(new WeiboException(
                            "{\"error\":\"request api not found\",\"error_code\":10020,\"request\":\"" + url + "\"}"));
                } else if (SignInService.revoke(params.get("access_token"))) {
                    listener.onComplete("{\"result\":\"true\"}");
                } else {
                    listener.onWeiboException(new WeiboException(
                            "{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/oauth2/revokeoauth2\"}"));
                }
            }
        });
    }
}
