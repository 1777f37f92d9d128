/*
 * Revokes a Weibo OAuth authorization by an asynchronous POST to the revoke endpoint through the
 * AbsOpenAPI base.
 */
package cn.com.renvetra.net.thirdparty.api.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 调用 oauth2/revokeoauth2 接口（POST）取消对第三方的授权。
 */
public class LogoutAPI extends AbsOpenAPI {
    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public void logout(RequestListener listener) {
        // The parameters are built from the app key only; the listener receives the raw response
        // string.
        WeiboParameters params = new WeiboParameters(mAppKey);
        requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
    }
}
