/*
 * Signs a user in with WeChat through two chained GET calls. The caller first passes in the
 * authorization code with setmCode. login then trades that code for an access token and openid,
 * and only when that reply carries no error does getUserInfo fetch the profile and report success
 * with the filled LoginInfo. Both calls go on the app's shared Volley queue under TAG, and any
 * failure ends the chain through mLoginListener.onError. The listener and login result are
 * inherited fields shared by the callbacks, so a second login started before the first ends
 * replaces the listener that both report to.
 */
package cn.com.renvetra.net.thirdparty.api.wechat;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.com.renvetra.net.api.ObjectRequest;
import cn.com.renvetra.net.thirdparty.AuthConstants;
import cn.com.renvetra.net.thirdparty.LoginListener;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.api.ApiBaseThirdParty;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenbetor.youjiaxing.YJXApplication;

/**
 * 微信登录：WXEntryActivity 收到授权结果后传入 code，这里用 code 换取 access_token 与 openid，再取用户资料。
 */
public class ApiWeChat extends ApiBaseThirdParty {
    private static final String TAG = "ApiWeChat";

    /**
     * Bound to the app id value as read at construction; changing AuthConstants.APP_ID_WECHAT
     * later does not affect this instance.
     */
    private IWXAPI mWXAPI;
    /**
     * Must be set before login; logout clears it, so every login needs a fresh code.
     */
    private String mCode;

    public ApiWeChat(Activity context) {
        mWXAPI = WXAPIFactory.createWXAPI(context, AuthConstants.APP_ID_WECHAT, false);
    }

    public IWXAPI getmWXAPI() {
        return mWXAPI;
    }

    public void setmCode(String code) {
        mCode = code;
    }

    @Override
    public void login(Activity context, LoginListener listener) {
        // Stored before the code check, so the early error, both reply callbacks and
        // LoginErrorListener all report to this listener.
        mLoginListener = listener;
        // Covers both null and zero-length input, so a login without setmCode fails at once with
        // -1000 and sends no request.
        if (TextUtils.isEmpty(mCode)) {
            mLoginListener.onError("-1000", "auth code is empty");
            return;
        }
        // Sent as GET, so ObjectRequest turns AccessTokenParams into the query string appid,
        // secret, code and grant_type, each value URL-encoded.
        WeChatRequest<AccessTokenResponse> request = new WeChatRequest<AccessTokenResponse>(
                AuthConstants.WECHAT_ACCESS_TOKEN,
                new AccessTokenParams(AuthConstants.APP_ID_WECHAT, AuthConstants.APP_SECRET_WECHAT, mCode),
                AccessTokenResponse.class,
                new Response.Listener<AccessTokenResponse>() {
                    @Override
                    public void onResponse(AccessTokenResponse response) {
                        // A parsed reply with a nonzero errcode, or with no token, ends the login
                        // here. If the reply has no errcode key, Gson leaves it at 0, so a reply
                        // without a token reports "0" and a null message.
                        if (response.errcode != 0 || TextUtils.isEmpty(response.access_token)) {
                            mLoginListener.onError(String.valueOf(response.errcode), response.errmsg);
                            return;
                        }
                        // A new LoginInfo for each login, so values from an earlier login never
                        // carry over; getUserInfo fills the rest of this same object.
                        mLoginInfo = new LoginInfo();
                        mLoginInfo.setAccessToken(response.access_token);
                        // Stored as text: 7200 becomes "7200".
                        mLoginInfo.setExpires(String.valueOf(response.expires_in));
                        mLoginInfo.setUid(response.openid);
                        // The profile call needs both values from this reply, which is why the two
                        // requests must run one after the other.
                        getUserInfo(response.access_token, response.openid);
                    }
                }, new LoginErrorListener());
        // The tag lets the queue's cancelAll(TAG) cancel either step of the chain.
        request.setTag(TAG);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Fills the LoginInfo created from the token reply with the profile and reports success.
     * WeChat's sex (1 male, 2 female, 0 unknown) already matches the app's gender codes.
     */
    private void getUserInfo(String accessToken, String openId) {
        WeChatRequest<UserInfoResponse> request = new WeChatRequest<UserInfoResponse>(
                AuthConstants.WECHAT_USER_INFO,
                new UserInfoParams(accessToken, openId),
                UserInfoResponse.class,
                new Response.Listener<UserInfoResponse>() {
                    @Override
                    public void onResponse(UserInfoResponse response) {
                        // Only errcode is checked here; a reply without it reads 0 and counts as
                        // success, even if some profile fields are null.
                        if (response.errcode != 0) {
                            mLoginListener.onError(String.valueOf(response.errcode), response.errmsg);
                            return;
                        }
                        mLoginInfo.setNickName(response.nickname);
                        mLoginInfo.setHeaderUrl(response.headimgurl);
                        // The int becomes text: 1 becomes "1", and a missing sex reads 0 and
                        // becomes "0".
                        mLoginInfo.setGender(String.valueOf(response.sex));
                        mLoginInfo.setProvince(response.province);
                        mLoginInfo.setCity(response.city);
                        mLoginListener.onSuccess(mLoginInfo);
                    }
                }, new LoginErrorListener());
        request.setTag(TAG);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Sharing to WeChat is not offered by this app (no screen asks for it), so every request is
     * reported back as failed.
     */
    @Override
    public void share(Activity context, WebPageMsg webPage, int type, ShareListener listener) {
        // The type is saved and passed back with the error, so the caller can tell which share
        // target failed.
        mShareListener = listener;
        mShareType = type;
        if (mShareListener != null) {
            mShareListener.onError(mShareType, "-1003", "share error");
        }
    }

    /**
     * WeChat keeps no session in the app; forgetting the code and the login result is all there is.
     */
    @Override
    public void logout(Activity context) {
        // Once the code is cleared, login rejects the next attempt until setmCode supplies a new
        // one.
        mCode = null;
        mLoginInfo = null;
    }

    /**
     * Shared by both requests, so a network or parse failure in either step gives the same -1000
     * code, and the caller cannot tell which step failed.
     */
    private class LoginErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The Volley error is only logged; its details do not reach the listener.
            Log.d(TAG, "login error " + error);
            mLoginListener.onError("-1000", "login error");
        }
    }

    /**
     * GET request whose params object goes into the query string; the reply is parsed with Gson.
     */
    private static class WeChatRequest<T> extends ObjectRequest<T> {
        /**
         * Gson needs the concrete class at run time, because T is erased.
         */
        private final Class<T> mResponseClass;

        WeChatRequest(String url, Object params, Class<T> responseClass,
                      Response.Listener<T> listener, Response.ErrorListener errorListener) {
            // Always GET, so ObjectRequest puts the params into the URL and sends no body.
            super(Request.Method.GET, url, params, listener, errorListener);
            mResponseClass = responseClass;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset named in Content-Type, or utf-8 when the header names
                // none.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Passing the parsed cache headers lets Volley cache or revalidate the reply
                // according to the server's headers.
                return Response.success(new Gson().fromJson(jsonString, mResponseClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any exception, whether an unknown charset or malformed JSON, becomes a
                // ParseError, which goes to LoginErrorListener instead of the success listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Query of sns/oauth2/access_token; the field names are the parameter names.
     */
    private static class AccessTokenParams {
        private String appid;
        private String secret;
        private String code;
        /**
         * A fixed value that Gson serializes like the other fields, so every token exchange sends
         * it.
         */
        private String grant_type = "authorization_code";

        AccessTokenParams(String appid, String secret, String code) {
            this.appid = appid;
            this.secret = secret;
            this.code = code;
        }
    }

    /**
     * Field names match the reply's JSON keys exactly, because Gson maps by name; a renamed field
     * would stay at its default.
     */
    private static class AccessTokenResponse {
        private String access_token;
        private long expires_in;
        private String openid;
        /**
         * When the reply has no errcode key, this stays 0, which the callbacks treat as no error.
         */
        private int errcode;
        private String errmsg;
    }

    /**
     * Query of sns/userinfo.
     */
    private static class UserInfoParams {
        /**
         * Named with underscores because field names become the query parameter names.
         */
        private String access_token;
        private String openid;

        UserInfoParams(String accessToken, String openid) {
            this.access_token = accessToken;
            this.openid = openid;
        }
    }

    /**
     * Only these keys are mapped; Gson skips any other keys in the reply.
     */
    private static class UserInfoResponse {
        private String nickname;
        /**
         * An int, so a missing value gives 0.
         */
        private int sex;
        private String province;
        private String city;
        private String headimgurl;
        private int errcode;
        private String errmsg;
    }
}
