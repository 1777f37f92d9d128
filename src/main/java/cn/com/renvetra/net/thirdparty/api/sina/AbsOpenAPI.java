package cn.com.renvetra.net.thirdparty.api.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博开放接口的基类：请求时附上 access_token，并通过 SDK 异步执行。
 */
public abstract class AbsOpenAPI {
    private static final String KEY_ACCESS_TOKEN = "access_token";

    protected Context mContext;
    protected String mAppKey;
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * Runs the request off the main thread; the reply body goes to listener.onComplete and a
     * failure to listener.onWeiboException.
     */
    protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // Without a token, the request still goes out, just without access_token.
        if (mAccessToken != null) {
            // This writes into the caller's params object, so reusing that object carries the
            // token into later calls.
            params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
        }
        new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
    }
}
