/*
 * Stand-in for the Sina Weibo SDK's SsoHandler: Weibo sign-in. authorize() asks no Weibo app: it
 * answers on the main looper with the account of signin.properties (sina.*; sina.result complete,
 * cancel or error) as a Bundle {uid, access_token, expires_in}, and records the token as issued
 * (see AsyncWeiboRunner). Nothing comes back through onActivityResult.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import standin.SignInService;

public class SsoHandler {
    /** Lifetime Weibo gives an access token, in seconds (30 days). */
    private static final String TOKEN_LIFETIME = "2592000";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String result = SignInService.setting("sina.result");
                if ("cancel".equals(result)) {
                    listener.onCancel();
                } else if ("error".equals(result)) {
                    listener.onWeiboException(new WeiboException("Weibo refused the sign-in"));
                } else {
                    String token = SignInService.setting("sina.token");
                    SignInService.issue(token);
                    Bundle values = new Bundle();
                    values.putString("uid", SignInService.setting("sina.uid"));
                    values.putString("access_token", token);
                    values.putString("expires_in", TOKEN_LIFETIME);
                    listener.onComplete(values);
                }
            }
        });
    }

    /** authorize() answers directly, so an activity result holds nothing for it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
