/*
 * Stand-in for the Tencent QQ SDK's UserInfo: the QQ profile of the signed-in account (the qq.* keys
 * of signin.properties), answered on the main looper when the token is the one QQ issued.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInService;

public class UserInfo {
    /** QQ's error code for a token that fails the check. */
    private static final int ERROR_TOKEN_INVALID = 100016;

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !SignInService.setting("qq.token").equals(token.getAccessToken())
                        || !SignInService.setting("qq.openid").equals(token.getOpenId())) {
                    listener.onError(new UiError(ERROR_TOKEN_INVALID, "access token check failed", null));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("ret", 0);
                    profile.put("nickname", SignInService.setting("qq.nickname"));
                    profile.put("figureurl_qq_2", SignInService.setting("qq.avatar"));
                    profile.put("gender", SignInService.setting("qq.gender"));
                    profile.put("province", SignInService.setting("qq.province"));
                    profile.put("city", SignInService.setting("qq.city"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
