/*
 * Stand-in for the Tencent QQ SDK's Tencent: QQ sign-in and sharing. login() asks no QQ app: it
 * answers on the main looper with the account of signin.properties (qq.*; qq.result complete,
 * cancel or error), so nothing comes back through onActivityResult and onActivityResultData /
 * handleResultData have nothing left to do. The session lives in the instance.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInService;

public class Tencent {
    /** Lifetime QQ gives an access token, in seconds (90 days). */
    private static final String TOKEN_LIFETIME = "7776000";
    private static final int ERROR_LOGIN = -1;
    private static final int ERROR_PARAM = -6;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String accessToken;
    private String openId;
    private long expiresAt;

    /**
     * appId and context are ignored, unlike the QQ SDK, which binds the instance to appId.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId) && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(accessToken, openId);
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String result = SignInService.setting("qq.result");
                if ("cancel".equals(result)) {
                    listener.onCancel();
                } else if ("error".equals(result)) {
                    listener.onError(new UiError(ERROR_LOGIN, "login failed", "QQ refused the sign-in"));
                } else {
                    JSONObject response = new JSONObject();
                    try {
                        response.put("ret", 0);
                        response.put("access_token", SignInService.setting("qq.token"));
                        response.put("expires_in", TOKEN_LIFETIME);
                        response.put("openid", SignInService.setting("qq.openid"));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(response);
                }
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * Nothing is sent to QQ or Qzone here: any non-empty targetUrl gets ret 0 at once.
     */
    private void share(final Bundle params, final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getString("targetUrl"))) {
                    listener.onError(new UiError(ERROR_PARAM, "targetUrl is empty", null));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            }
        });
    }

    /** login() answers directly, so no sign-in result ever comes back through an activity result. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    /** See onActivityResultData. */
    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
