/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK and the Weibo share screen behind it: once the app
 * is registered, a share request is accepted and completes through its listener (onComplete with an
 * empty Bundle) on the main looper.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {
        private boolean registered;

        @Override
        public boolean registerApp() {
            registered = true;
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
                final WeiboAuthListener listener) {
            if (!registered) {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(new Bundle());
                }
            });
            return true;
        }
    }
}
