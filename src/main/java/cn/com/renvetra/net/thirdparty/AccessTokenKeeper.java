/*
 * Stores one Weibo token in a private SharedPreferences file under three fixed keys, reads it back
 * into a new Oauth2AccessToken, and can wipe the file. Because the keys are fixed, each write
 * replaces the previous token. When the context is null, writing and clearing do nothing and
 * reading returns an unfilled token.
 */
package cn.com.renvetra.net.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的授权凭证（uid、token、过期时间）。
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "sina_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token is ignored, so the previously saved token stays in place.
        if (context == null || token == null) {
            return;
        }
        // apply() writes to disk in the background, but the in-memory preferences update at once,
        // so a read right after this one already sees the new values.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /**
     * Returns the saved token, or an empty one (no uid or token) when none was saved.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_TOKEN, ""));
        // With nothing saved, the expiry is 0, which is already in the past, so any check of this
        // token's expiry against the current time finds it expired.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // Removes every key in this one file, uid and token included; other preference files are
        // untouched.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
