/*
 * Full-screen splash. onCreate shows the splash image, starts three requests for background image
 * URLs, and posts message 0 to mHandler after 2000 ms. That message calls gotoNext, which opens
 * the guide on first launch and the main screen otherwise, then finishes. Successful responses
 * store URLs in preferences under "img_weather", "img_group" and "img_user". onDestroy removes the
 * pending message and cancels requests tagged TAG.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.renvetra.net.api.ApiConfigImgs;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

public class SplashActivity extends Activity {
	public static final String TAG = "SplashActivity";

	/**
	 * Only message 0 does anything, and it starts navigation.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				gotoNext();

				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.mipmap.bg_splash);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(imageView);
		
		loadConfigImgs();

		// A fixed 2-second wait. Navigation does not wait for the image requests, so a slow
		// response can be cancelled by onDestroy after finish().
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before its time is up goes nowhere.
		mHandler.removeMessages(0);
		YJXApplication.getRequestQueue().cancelAll(TAG);
	}

	private void gotoNext() {
		if (isGuide()) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private boolean isGuide() {
		// Defaults to true, so the first launch reads true and the write below turns it to false,
		// and later launches read false. Every call has this side effect, so it should be called
		// once per launch.
		boolean isGuide = SharedPreferencesUtils.getBooleanPreference(this,"key_guide",true);
		if (isGuide) {
			SharedPreferencesUtils.setBooleanPreference(this,"key_guide", false);
		}
		return isGuide;
	}
	
	/**
	 * 获取配置图片
	 */
	private void loadConfigImgs(){
		// All three requests share one ApiConfigImgs and the TAG that onDestroy cancels by.
		ApiConfigImgs apiImg = new ApiConfigImgs();
		//天气背景图片
		apiImg.getConfigImg(SplashActivity.this, TAG, UrlConstant.getWeatherBg(), new Response.Listener<ApiConfigImgs.ConfigImgUrlResponse>() {
			@Override
			public void onResponse(ApiConfigImgs.ConfigImgUrlResponse response) {
				// The URL is stored only when the code is STATUS_OK and the URL is not empty.
				// Otherwise any value stored earlier stays.
				if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl())){
					SharedPreferencesUtils.setStringPreference(SplashActivity.this,"img_weather",response.getUrl());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		//群组列表背景图片
		apiImg.getConfigImg(SplashActivity.this, TAG, UrlConstant.getGroupBg(), new Response.Listener<ApiConfigImgs.ConfigImgUrlResponse>() {
			@Override
			public void onResponse(ApiConfigImgs.ConfigImgUrlResponse response) {
				if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl())){
					SharedPreferencesUtils.setStringPreference(SplashActivity.this,"img_group",response.getUrl());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		//用户中心背景图片
		apiImg.getConfigImg(SplashActivity.this, TAG, UrlConstant.getUserBg(), new Response.Listener<ApiConfigImgs.ConfigImgUrlResponse>() {
			@Override
			public void onResponse(ApiConfigImgs.ConfigImgUrlResponse response) {
				if(response.getRetCode()==ResponseCode.STATUS_OK && !TextUtils.isEmpty(response.getUrl())){
					SharedPreferencesUtils.setStringPreference(SplashActivity.this,"img_user",response.getUrl());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
}
