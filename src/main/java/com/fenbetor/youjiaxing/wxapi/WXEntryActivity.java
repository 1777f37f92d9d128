/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent each hand the incoming intent to the
 * SDK, which calls onReq or onResp on this activity. A successful auth response stores its token
 * as the code and runs the WeChat login. The login outcome is broadcast within this app's package,
 * and then the activity finishes. Any other response type or error code just finishes the
 * activity.
 */
package com.fenbetor.youjiaxing.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.renvetra.net.thirdparty.LoginListener;
import cn.com.renvetra.net.thirdparty.api.wechat.ApiWeChat;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.fenbetor.youjiaxing.activity.BaseActivity;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	public static final String TAG = " WXEntryActivity";

	private ApiWeChat mApiWeChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApiWeChat = new ApiWeChat(WXEntryActivity.this);
		mApiWeChat.getmWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent current when the activity is reused.
		setIntent(intent);
		mApiWeChat.getmWXAPI().handleIntent(intent, this);// 必须调用此句话
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "req" + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "resp" + resp.errCode);

		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authresp = (SendAuth.Resp) resp;
				mApiWeChat.setmCode(authresp.token);

				mApiWeChat.login(WXEntryActivity.this, new LoginListener() {

							@Override
							public void onSuccess(LoginInfo info) {
								sendBroadCast(info);
							}

							@Override
							public void onError(String error, String errorMsg) {
								// A null login info in the broadcast tells the receiver that login
								// failed.
								sendBroadCast(null);
							}
						});

			} else {
				finish();
			}
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * 通知第三方登录结果
	 * 
	 */
	private void sendBroadCast(LoginInfo loginInfo) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.happigo.gold60s.wxauth");
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("logininfo", loginInfo);
		sendBroadcast(broadcast);
		this.finish();
	}
}
