/*
 * Wraps the Tencent SDK for login, logout and web-page sharing. Login has two asynchronous steps
 * that share mLoginInfo. The SDK login result reaches a BaseUiListener of TYPE_LOGIN, which calls
 * initOpenidAndToken to store the token and build mLoginInfo. That method then requests the user
 * profile with a second BaseUiListener of TYPE_ACCOUNT, whose result goes to initUserInfo;
 * initUserInfo completes mLoginInfo and calls onSuccess. Sharing saves the listener and type in
 * the inherited fields, and QShareListener reads those fields when the SDK answers.
 */
package cn.com.renvetra.net.thirdparty.api.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.renvetra.net.thirdparty.AuthConstants;
import cn.com.renvetra.net.thirdparty.LoginListener;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.api.ApiBaseThirdParty;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;

import org.json.JSONObject;

public class ApiQQ extends ApiBaseThirdParty {
	/**
	 * Evaluated once when the class loads, from the external storage directory at that moment.
	 */
	public final static String ROOT_DIR = Environment.getExternalStorageDirectory() + "/Gold60s/";
	public final static String ICON_PATH = ROOT_DIR + "icon.png";
		
	private Tencent mTencent;
	private BaseUiListener mTecentLoginListener;
	
	public final static int TYPE_LOGIN = 0;
	public final static int TYPE_ACCOUNT = 1;
	
	public ApiQQ(Activity context) {
		// A new instance always has a null field here, so each ApiQQ makes its own SDK instance,
		// bound to the application context rather than the activity.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AuthConstants.APP_ID_QQ, context.getApplicationContext());
		}
	}
		
	public Tencent getTecent() {
		return mTencent;
	}
	
	/**
	 * Null until login() has started an SDK login; it then holds that login's TYPE_LOGIN listener.
	 */
	public BaseUiListener getTecentLoginListener() {
		return mTecentLoginListener;
	}
	
	public void logout(Activity context) {
		mTencent.logout(context);
	}
	
	@Override
	public void login(Activity context, LoginListener listener) {		
		// Stored in the shared field, so every later callback, including those from an earlier
		// login still in flight, reports to this listener.
		mLoginListener = listener;
		// Only without a valid session does an SDK login start, with scope "all". Otherwise the
		// session is logged out and the caller gets error code -1000 straight away.
		if (!mTencent.isSessionValid()) {
			mTecentLoginListener = new BaseUiListener(context, TYPE_LOGIN);
			mTencent.login(context, "all", mTecentLoginListener);
		} else {
			mTencent.logout(context);
			mLoginListener.onError("-1000", "session not valid");
		}
	}
	
	/**
	 * One listener class serves both login steps; mType decides whether a response holds the token
	 * fields (TYPE_LOGIN) or the profile fields (TYPE_ACCOUNT).
	 */
	public class BaseUiListener implements IUiListener {
		Context mContext;
		int mType;
		
		public BaseUiListener(Context context, int type) {
			mContext = context;
			mType = type;
		}
		
		public void onComplete(Object response) {
			Log.d("ApiQQ","=== onComplete");		
			if (response == null) {
				mLoginListener.onError("-1000", "response is null");
				return;
			}		
			JSONObject jsonResponse = (JSONObject) response;
			// An empty JSON object is treated like a null response and ends the login with -1000.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				mLoginListener.onError("-1000", "json response is null");
				return;
			}
			if (mType == TYPE_LOGIN)
				initOpenidAndToken(jsonResponse, mContext);
			else
				initUserInfo(jsonResponse, mContext);
		}

		public void onError(UiError e) {
			Log.d("ApiQQ","=== onError");
			// The SDK's int code is turned into a string so that SDK errors and the local codes
			// share the same String-typed callback.
			mLoginListener.onError(String.valueOf(e.errorCode), e.errorMessage);
		}

		public void onCancel() {
			Log.d("ApiQQ","=== onCancel");
			// Cancellation uses -1001, kept apart from the -1000 general failures.
			mLoginListener.onError("-1001", "login is canceled");
		}		
	}
	
	/**
	 * Any missing key makes getString throw; the catch below turns that into error -1000 with the
	 * exception text, and no profile request is made.
	 */
	private void initOpenidAndToken(JSONObject jsonObject, Context context) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			// The SDK receives the token only when all three values are non-empty, but mLoginInfo
			// is built either way.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
			mLoginInfo = new LoginInfo();
			mLoginInfo.setAccessToken(token);
			mLoginInfo.setExpires(expires);
			mLoginInfo.setUid(openId);
			
			// Uses the token just set on mTencent. The profile comes back through a new
			// TYPE_ACCOUNT listener, so onSuccess is not called here.
			UserInfo info = new UserInfo(context, mTencent.getQQToken());
			info.getUserInfo(new BaseUiListener(context, TYPE_ACCOUNT));
		} catch(Exception e) {
			mLoginListener.onError("-1000", e.toString());
		}
	}
	
	/**
	 * Needs mLoginInfo from initOpenidAndToken. If any profile key is missing, the exception is
	 * reported as -1000 and onSuccess is not reached.
	 */
	private void initUserInfo(JSONObject jsonObject, Context context) {
		try {
			mLoginInfo.setHeaderUrl(jsonObject.getString("figureurl_qq_2"));
			mLoginInfo.setNickName(jsonObject.getString("nickname"));
			mLoginInfo.setGender(ServerDataMatcher.matchUserGenderString(context, jsonObject.getString("gender")));			
			mLoginInfo.setProvince(jsonObject.getString("province"));
			mLoginInfo.setCity(jsonObject.getString("city"));
						
			mLoginListener.onSuccess(mLoginInfo);
			
		} catch (Exception e) {
			mLoginListener.onError("-1000", e.toString());
		}
	}
	
	/**
	 * Packs the page fields into a Bundle and hands it to the SDK with a fresh QShareListener; the
	 * result arrives later through that listener.
	 */
	public void shareQQ(Activity context, WebPageMsg webPage) {		  	
	    Bundle params = new Bundle();
	    params.putString("appName", webPage.getAppName());
	    params.putString("title", webPage.getTitle());
	    params.putString("targetUrl", webPage.getUrl());
	    params.putString("summary", webPage.getDesc());
	    params.putString("imageUrl", webPage.getImgUrl());
	    
	    params.putInt("req_type", 1);      	    
	    mTencent.shareToQQ(context, params, new QShareListener());
	}
	
	/**
	 * The Qzone variant sends only the title, the target URL and the summary, with no app name or
	 * image.
	 */
	public void shareQzone(Activity context, WebPageMsg msg) {
		Bundle params = new Bundle();
		params.putString("title", msg.getTitle());
		params.putString("targetUrl", msg.getUrl());
		params.putString("summary", msg.getDesc());
		params.putInt("req_type", 1);
		mTencent.shareToQzone(context, params, new QShareListener());			
	}
	
	@Override
	public void share(Activity context, WebPageMsg webPage, int type, ShareListener listener) {
		// Saved before dispatch because QShareListener reads both fields from this instance when
		// the SDK calls back.
		mShareListener = listener;
		mShareType = type;
		// A type other than SHARE_QQ or SHARE_QZONE stores the listener and type but starts no
		// share.
		switch(type) {
		case SHARE_QQ:
			shareQQ(context, webPage);
			break;
		case SHARE_QZONE:
			shareQzone(context, webPage);
		break;
		}
	}
	
	/**
	 * Maps SDK outcomes to fixed codes: a completion counts as success without inspecting the
	 * response, a cancel gives -1004 and an error gives -1003.
	 */
	class QShareListener implements IUiListener {
		@Override
		public void onCancel() {
			mShareListener.onError(mShareType, "-1004", "share cancel");
		}

		@Override
		public void onComplete(Object response) {
			mShareListener.onSuccess(mShareType);
		}

		@Override
		public void onError(UiError error) {
			// The SDK's error detail and code go only to the log; the caller sees the fixed -1003.
			Log.d("zzz", "error"+error.errorDetail + "=code"+error.errorCode);
			mShareListener.onError(mShareType, "-1003", "share error");		
		}
		
	}
}
