/*
 * Settings screen: onCreate fills in the cache size and app version, hooks every row up to
 * onClick, and hides the logout button when no user is logged in. The share and logout rows open
 * popup menus. Each popup gets this activity as its OnMenuClickListener and a Bundle whose
 * "menuType" value tells onMenuClick which menu answered. The version check shows a loading dialog
 * and asks the update agent to check. The updateListener field hides that dialog and acts on the
 * result. A confirmed logout wipes notice settings, user, cars, stored notices, SDK users and
 * push, then opens the login screen and finishes.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.renvetra.net.api.ApiNoticeSetting;
import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.LoginType;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.api.ApiBaseThirdParty;
import cn.com.renvetra.net.thirdparty.api.qq.ApiQQ;
import cn.com.renvetra.net.thirdparty.api.sina.ApiSina;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.controller.CacheManager;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, OnMenuClickListener {
	public static final String TAG = "SettingActivity";

	/**
	 * Values put into the popup Bundle so onMenuClick can tell the share menu from the logout
	 * confirmation, so the two must stay different.
	 */
	private static final int MENU_TYPE_SHARE = 0x02;
	private static final int MENU_TYPE_LOGOUT = 0x03;

	/**
	 * Kept in fields so onMenuClick can hide the share menu after a choice. Each tap on share or
	 * logout builds a new popup and replaces the old reference.
	 */
	private CommonMenuPopupView mLogoutPopupView;
	private SharePopupView mSharePopupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.tv_title_content))
				.setText(R.string.title_setting);

		// Stays null if the package lookup fails, and the version row then reads "v null".
		String verName = null;
		PackageManager pm = this.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flags 0 asks for basic package info only, which is enough to read versionName.
			packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
			String appName = packageInfo.applicationInfo.loadLabel(pm)
					.toString();
			verName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final TextView tvClearCache = (TextView) findViewById(R.id.tv_clear_cache);
		// The size is read once here and is only refreshed again by clearCache.
		tvClearCache.setText(CacheManager.getInstance().getAppCacheSize());
		((TextView) findViewById(R.id.tv_app_version)).setText("v "+verName);
		findViewById(R.id.layout_clear_cache).setOnClickListener(this);
		findViewById(R.id.layout_notice_switch).setOnClickListener(this);
		findViewById(R.id.layout_use_help).setOnClickListener(this);
		findViewById(R.id.layout_app_share).setOnClickListener(this);
		findViewById(R.id.layout_app_feedback).setOnClickListener(this);
		findViewById(R.id.layout_app_score).setOnClickListener(this);
		findViewById(R.id.layout_app_update_version).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);

		// Checked once per creation, so a logged-out user never sees the logout button on this
		// screen.
		if (!UserManager.getInstance().isLogin(SettingActivity.this)) {
			findViewById(R.id.btn_logout).setVisibility(View.GONE);
		}

		// Checks run on any network type and the agent shows no dialog of its own. Results go to
		// updateListener, which decides whether to show the update dialog.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending requests tagged with TAG, which includes the server logout started in
		// appLogout because finish() leads here.
		YJXApplication.getRequestQueue().cancelAll(TAG);
		// The agent lets go of the listener too, so a late result does not reach this screen.
		UmengUpdateAgent.setUpdateListener(null);
		updateListener = null;
	}

	@Override
	public void onClick(View v) {
		// Each row id maps to one helper, and ids not listed are ignored.
		switch (v.getId()) {
		case R.id.layout_clear_cache:
			clearCache();
			break;
		case R.id.layout_notice_switch:
			noticeSetting();
			break;
		case R.id.layout_use_help:
			useHelp();
			break;
		case R.id.layout_app_share:
			appShare();
			break;
		case R.id.layout_app_feedback:
			appFeedback();
			break;
		case R.id.layout_app_score:
			appScore();
			break;
		case R.id.layout_app_update_version:
			updateVersion();
			break;
		case R.id.layout_about_us:
			aboutUs();
			break;
		case R.id.btn_logout:
			logout();
			break;
		}
	}

	/**
	 * 消息设置
	 */
	private void noticeSetting() {
		Intent intent = new Intent(this,NoticeSettingActivity.class);
		startActivity(intent);
		
	}
	
	/**
	 * 第三方关联
	 */
	private void thirdPartyManager() {
		Intent intent = new Intent(this, UnRealizedActivity.class);
		startActivity(intent);
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// After clearing, the label is set to "0 M" directly instead of measuring the cache again.
		CacheManager.getInstance().clearAppCache();
		((TextView) findViewById(R.id.tv_clear_cache)).setText("0 M");
	}

	/**
	 * 使用帮助
	 */
	private void useHelp() {
		Intent intent = new Intent(this, GuideActivity.class);
		// Passes the boolean extra "useHelp" as true. SplashActivity starts the same GuideActivity
		// without this extra.
		intent.putExtra("useHelp", true);
		startActivity(intent);
	}

	/**
	 * 应用分享
	 */
	private void appShare() {
		Bundle bundle = new Bundle();
		// The share menu sends this bundle back with position 0 for QQ and 1 for Sina.
		bundle.putInt("menuType", MENU_TYPE_SHARE);
		mSharePopupView = new SharePopupView(SettingActivity.this,
				getString(R.string.desc_app_share), SettingActivity.this);
		mSharePopupView.slideShowMenu(getWindow(), bundle);
	}

	/**
	 * 应用评分
	 */
	private void appScore() {
		try {
			// A market: URI for this package's store page. If no installed app handles it,
			// startActivity throws ActivityNotFoundException, and the catch below turns that into
			// a toast.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anf) {
			Toast.makeText(SettingActivity.this, "手机未安装应用市场",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 意见反馈
	 */
	private void appFeedback() {
		startActivity(FeedbackActivity.class);
	}

	/**
	 * 版本更新
	 */
	private void updateVersion() {
		// The dialog stays up until onUpdateReturned in updateListener hides it, whatever status
		// comes back.
		showLoadingDialog(R.string.loading_check_version, true);
		// The answer arrives asynchronously in updateListener, which was registered in onCreate.
		UmengUpdateAgent.forceUpdate(this);
	}

	/**
	 * 关于我们
	 */
	private void aboutUs() {
		startActivity(AboutUsActivity.class);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		Bundle bundle = new Bundle();
		// The bundle travels to the popup and back to onMenuClick, which runs appLogout for this
		// type whatever item position was reported.
		bundle.putInt("menuType", MENU_TYPE_LOGOUT);

		mLogoutPopupView = new CommonMenuPopupView(SettingActivity.this,
				getString(R.string.desc_logout_confirm), getResources()
						.getStringArray(R.array.text_logout_menu),
				SettingActivity.this);
		mLogoutPopupView.slideShowMenu(getWindow(), bundle);
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onMenuClick(int pos, Bundle bundle) {
		// The share menu is hidden first. Then position 0 shares to QQ and any other position
		// shares to Sina.
		if (bundle.getInt("menuType") == MENU_TYPE_SHARE) {
			mSharePopupView.slideHideMenu();
			if (pos == 0) {
				appShareQQ();
			}
			else {
				appShareSina();
			}
		} else if (bundle.getInt("menuType") == MENU_TYPE_LOGOUT) {
			appLogout();
		}
	}

	private void appShareQQ() {
		ApiQQ apiQQ = new ApiQQ(this);
		// Each share builds a fresh message with getAppShareMsg and only shows a toast on success
		// or failure.
		apiQQ.share(this, getAppShareMsg(), ApiBaseThirdParty.SHARE_QQ, new ShareListener() {

			@Override
			public void onSuccess(int platform) {
				ToastUtils.showToastShort(SettingActivity.this, R.string.error_share_successed);
			}

			@Override
			public void onError(int platform, String errorCode, String errorMsg) {
				ToastUtils.showToastShort(SettingActivity.this, R.string.error_share_failed);
			}
		});
	}

	private void appShareSina() {
		ApiSina apiSina = new ApiSina(this);
		apiSina.share(this, getAppShareMsg(), ApiBaseThirdParty.SHARE_SINA, new ShareListener() {

			@Override
			public void onSuccess(int platform) {
				ToastUtils.showToastShort(SettingActivity.this, R.string.error_share_successed);
			}

			@Override
			public void onError(int platform, String errorCode, String errorMsg) {
				ToastUtils.showToastShort(SettingActivity.this, R.string.error_share_failed);
			}
		});
	}

	private WebPageMsg getAppShareMsg() {
		WebPageMsg webPage = new WebPageMsg();
		webPage.setTitle("优驾行");
		webPage.setDesc("优驾行是陕西省第一家汽车生活APP，通过实时、精准的交通局数据，可实现随时搜索与查询交通违法信息，处理异地交通违法；为驾驶人提供在线交流、汽车生活周边服务平台。");
		webPage.setUrl(UrlConstant.appShare());
		// The cast needs the launcher mipmap to load as a BitmapDrawable, or it throws
		// ClassCastException. The bitmap becomes the share thumbnail.
		Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
		Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
		webPage.setBitmap(bmp);
		return webPage;
	}

	/**
	 * 退出当前账户
	 */
	private void appLogout() {
		ApiUser apiUser = new ApiUser();
		// 清空消息设置
		ApiNoticeSetting apiNoticeSetting = new ApiNoticeSetting();
		// Notice settings are cleared locally before the server logout is sent.
		apiNoticeSetting.clearNoticeSetting(this);
		
		// The local sign-out below does not wait for this request. It carries TAG, so onDestroy
		// cancels it if it is still pending after finish().
		apiUser.logout(this, TAG, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// The stored login type decides whether a QQ or Sina session is also ended. This has to
		// run before clearUser, because it reads the stored user.
		if (UserManager.getInstance().getUser(this).getLoginType()
				.equals(LoginType.QQ.value())) {
			ApiQQ apiQQ = new ApiQQ(SettingActivity.this);
			apiQQ.logout(SettingActivity.this);
		} else if (UserManager.getInstance().getUser(this).getLoginType()
				.equals(LoginType.SINA.value())) {
			ApiSina apiSina = new ApiSina(SettingActivity.this);
			apiSina.logout(SettingActivity.this);
		}
		UserManager.getInstance().clearUser(SettingActivity.this);
        CarManager.getInstance().clearCars();
        //清除消息记录
        SharedPreferencesUtils.clearPrefrenceForKey(this,"failed_notice");
        // 清除 SDK 用户记录并退出
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).clearUsers();
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).logout(true, null);
        // 清除极光推送
        JPushInterface.stopPush(getApplicationContext());
        
        // The login screen opens and this activity finishes, so pressing back does not return to
        // settings.
        startActivity(LoginActivity.class);
        finish();
	}
	
    /**
     * onCreate registers this listener with the update agent, and onDestroy unregisters it and
     * nulls the field.
     */
    private UmengUpdateListener updateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// The loading dialog from updateVersion is hidden first, for every status.
			hideLoadingDialog();
			// A status of 0 with a non-null response shows the agent's update dialog, 1 shows a
			// toast saying this is the newest version, and any other status only closes the
			// loading dialog.
			switch (updateStatus) {
			case 0: // has update
				if (updateInfo != null)
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
				break;
			case 1: // has no update
				ToastUtils.showToastShort(SettingActivity.this,R.string.desc_newest_version);
				break;
			default:
				break;
			}
		}
	};
}
