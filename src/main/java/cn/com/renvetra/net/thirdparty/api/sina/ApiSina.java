/*
 * Wraps the Weibo SDK for login, logout and web-page sharing. login() starts SSO authorization;
 * AuthListener parses the token, persists it through AccessTokenKeeper, starts mLoginInfo and
 * calls getSinaUser. getSinaUser sends a Volley GET on the application request queue,
 * GetSinaUserRequest parses the reply with Gson into GetSinaUserResponse, and the response
 * listener fills in the profile before calling onSuccess. share() turns the WebPageMsg into a
 * WebpageObject and sends it through the share API. logout() revokes the persisted token via
 * LogoutAPI, and LogoutListener clears local storage only when the server confirms.
 */
package cn.com.renvetra.net.thirdparty.api.sina;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ObjectRequest;
import cn.com.renvetra.net.thirdparty.AccessTokenKeeper;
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
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.utils.Utility;
import com.fenbetor.youjiaxing.YJXApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSina extends ApiBaseThirdParty {
	private static final String TAG = "ApiSina";	
	private AuthInfo mWeiboAuth;
	private SsoHandler mSsoHandler; 
	private IWeiboShareAPI mWeiboShareAPI;
	
	public ApiSina(Activity context) {
		// The same AuthInfo, holding the app key, redirect URL and scope list, backs both the SSO
		// handler and the share request's authorization.
		mWeiboAuth = new AuthInfo(context, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(context, mWeiboAuth);
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
		// The app is registered once, in the constructor, before any share request.
		mWeiboShareAPI.registerApp();
	}	
	
	public void logout(Activity context) {
		// Reads the token persisted by AuthListener rather than any in-memory state, so it revokes
		// whatever token was last saved.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
		new LogoutAPI(context, "YOUR_SINA_APP_KEY", accessToken).logout(new LogoutListener(context));
	}

	@Override
	public void login(Activity context, LoginListener listener) {		
		mLoginListener = listener;
		// The authorization result arrives at AuthListener, which carries the context used to
		// persist the token and fetch the profile.
		mSsoHandler.authorize(new AuthListener(context));
	}

	public SsoHandler getmSsoHandler() {
		return mSsoHandler;
	}

	public IWeiboShareAPI getmWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	public void setmWeiboShareAPI(IWeiboShareAPI mWeiboShareAPI) {
		this.mWeiboShareAPI = mWeiboShareAPI;
	}				
	
	private void sinaSendMessage(Activity context, WebpageObject webpage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();       
        weiboMessage.mediaObject = webpage;
        
        //S1:创建发送消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds, as a string, serves as the request's transaction
        // identifier.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        //S2:发送消息到微博
		String token = "";
        mWeiboShareAPI.sendRequest(context, request, mWeiboAuth, token,
                new WeiboAuthListener() {
            @Override
            public void onWeiboException(WeiboException e) {
            }
            @Override
            public void onComplete(Bundle bundle) {
            	
            }
            @Override
            public void onCancel() {
            }
        });
    }

	/**
	 * Each call gets a fresh GUID as identify. The thumbnail comes from the message's bitmap, and
	 * actionUrl is the page URL.
	 */
	private WebpageObject getWebpageObj(WebPageMsg msg) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = msg.getTitle();
		mediaObject.description = msg.getDesc();
		mediaObject.setThumbImage(msg.getBitmap());
		mediaObject.actionUrl = msg.getUrl();
		return mediaObject;
	}
		
	@Override
	public void share(Activity context, WebPageMsg webPage, int type, ShareListener listener) {
		// The type is stored but does not choose a target; every type sends the same Weibo
		// message.
		mShareListener = listener;
		mShareType = type;
		sinaSendMessage(context, getWebpageObj(webPage));
	}
	
	private class AuthListener implements WeiboAuthListener {
		private Context mContext;
		
		public AuthListener(Context context) {
			mContext = context;
		}
		
		@Override
		public void onCancel() {
			mLoginListener.onError("-1001", "login is canceled");
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid parsed token is persisted and turned into mLoginInfo. Expires holds the
			// long from getExpiresTime as text, and onSuccess comes later from getSinaUser.
			if (accessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(mContext.getApplicationContext(), accessToken);
				mLoginInfo = new LoginInfo();
				mLoginInfo.setAccessToken(accessToken.getToken());
				mLoginInfo.setExpires(String.valueOf(accessToken.getExpiresTime()));
				mLoginInfo.setUid(accessToken.getUid());		
				getSinaUser(mContext, accessToken.getUid(), accessToken.getToken());
				
			} else {
				// The "code" entry of the result Bundle becomes the error code; Bundle.getString
				// yields null when that entry is absent.
				String code = values.getString("code");
				mLoginListener.onError(code, "auth failed");				
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// SDK exceptions map to -1000, using the exception's message as the text.
			mLoginListener.onError("-1000", e.getMessage());
		}		
	}
	
	/**
	 * Clears the stored token only when the response JSON has "result" equal to "true" in any
	 * case. An empty response, any other value or malformed JSON leaves the token stored; a parse
	 * failure is only printed.
	 */
	private class LogoutListener implements RequestListener {
		private Context mContext;
		
		public LogoutListener(Context context) {
			mContext = context;
		}
		
	    @Override
	    public void onComplete(String response) {
	        if (!TextUtils.isEmpty(response)) {
	            try {
	                JSONObject obj = new JSONObject(response);
	                String value = obj.getString("result");
	                
	                if ("true".equalsIgnoreCase(value)) {
	                	AccessTokenKeeper.clear(mContext);

	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }

	    @Override
	    public void onWeiboException(WeiboException e) {
	    }
	}
	
	/**
	 * Volley runs parseNetworkResponse off the main thread.
	 */
	public static class GetSinaUserRequest extends ObjectRequest<GetSinaUserResponse> {
		public GetSinaUserRequest(int method, String url, String requestBody,
				Response.Listener<GetSinaUserResponse> listener, Response.ErrorListener errorListener) {
			super(method, url, requestBody, listener, errorListener);
		}

		@Override
		protected Response<GetSinaUserResponse> parseNetworkResponse(NetworkResponse response) {
			try {
				// Decodes the body with the charset named in the response headers, falling back to
				// utf-8.
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, "utf-8"));
				
				Log.d("zzz", "jsonString" + jsonString);
				// Gson builds the response object, and the cache headers come from the HTTP
				// response. Any exception becomes a ParseError, which reaches the request's error
				// listener.
				return Response.success(
						new Gson().fromJson(jsonString, GetSinaUserResponse.class),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}
	}
	
	private void getSinaUser(Context context, String uid, String token) {
		
			// The uid and token are joined into the query string of the user endpoint; the request
			// has no body.
			GetSinaUserRequest request = new GetSinaUserRequest(Request.Method.GET, AuthConstants.SINA_AUTH_USER 
					+ "?uid=" + uid + "&access_token=" + token, null, 
				new Response.Listener<ApiSina.GetSinaUserResponse>() {

					
					@Override
					public void onResponse(GetSinaUserResponse response) {
						// Weibo gender letters map to codes: "m" gives "1", "f" gives "2", and any
						// other value stays "0".
						String gender = "0";
						if (response.getGender().equals("m"))
							gender = "1";
						else if (response.getGender().equals("f"))
							gender = "2";
						mLoginInfo.setHeaderUrl(response.getProfile_image_url());
						mLoginInfo.setNickName(response.getScreen_name());
						mLoginInfo.setGender(gender);
						// Province and city are set to empty strings instead of being taken from
						// the response.
						mLoginInfo.setProvince("");
						mLoginInfo.setCity("");
						
						mLoginListener.onSuccess(mLoginInfo);
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every Volley failure, parse errors included, reaches the caller as -1000
						// "login error".
						mLoginListener.onError("-1000", "login error");
					}
				});
			// The tag lets pending profile requests be cancelled on the queue by TAG.
			request.setTag(TAG);
			YJXApplication.getRequestQueue().add(request);
	}
	
	/**
	 * Gson fills fields by name, so these snake_case names must match the JSON keys; renaming a
	 * field stops it being filled.
	 */
	public static class GetSinaUserResponse extends BaseResponse {
		private String screen_name; // nickname
		private String profile_image_url; //user icon
		private String gender; // m=male f=female
		private String province;
		private String city;
		
		public String getScreen_name() {
			return screen_name;
		}

		public void setScreen_name(String screen_name) {
			this.screen_name = screen_name;
		}

		public String getProfile_image_url() {
			return profile_image_url;
		}

		public void setProfile_image_url(String profile_image_url) {
			this.profile_image_url = profile_image_url;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}		
	}
}
