/*
 * Shared base for the app's screens, adding optional status bar tinting, analytics reporting on
 * resume and pause, one loading dialog per activity, and uniform handling of request failures.
 * Subclasses show the loading dialog before a request and hide it in both listeners. Volley errors
 * then go to volleyResponseHandle and non-OK codes to serviceResponseHandle, which shows a toast,
 * opens the login screen or shows a confirm dialog. onDestroy also dismisses the static prompt
 * dialog when this activity owns it.
 */
package com.fenbetor.youjiaxing.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.com.renvetra.net.api.ResponseCode;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.LogUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;

import java.util.Set;

/**
 * 界面公共基类
 * 
 */
public class BaseActivity extends FragmentActivity {

	private static final String TAG = BaseActivity.class.getSimpleName();

	// 加载动画
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Alternative entry for subclasses that want a tinted status bar. Tinting applies only on
	 * KITKAT or later and only when isSupportSystemBarTint is true; otherwise this acts like the
	 * plain onCreate.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean isSupportSystemBarTint) {
		super.onCreate(savedInstanceState);
		
		// 设置状态栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isSupportSystemBarTint) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.bg_status_color);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit, keeping the other window flags, and
		// writes the params back so the change takes effect.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Every subclass inherits this resume and pause pair, so each screen reports to analytics
		// without code of its own.
		MobclickAgent.onResume(this);
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onPause() {

		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * 生命周期
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭本界面弹出的提示框，不留给别的界面再用
		if (PromptDialog.dialog != null && PromptDialog.dialog.getOwnerActivity() == this) {
			PromptDialog.dialog.dismiss();
		}
	}

	/**
	 * 跳转Activity
	 * 
	 * @param pClass
	 */
	public void startActivity(Class<?> pClass) {
		// Both overloads build an explicit Intent for the class with no extras or flags.
		Intent intent = new Intent(this, pClass);
		startActivity(intent);
	}

	/**
	 * 跳转Activity（返回结果）
	 * 
	 * @param pClass
	 */
	public void startActivityForResult(Class<?> pClass, int requestCode) {
		Intent intent = new Intent(this, pClass);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 统一处理返回事件
	 * 
	 * @param v
	 */
	public void onClickBack(View v) {
		// The public (View) signature is the form a layout onClick attribute can call.
		finish();
	}

	/**
	 * 打开GPS定位服务
	 */
	public void setMobileGPS() {
		if (!Utils.isGPSOpen(this)) {
			// Prompts only when GPS is off; the button opens the system location settings as a new
			// task.
			PromptDialog.show(this, "请打开定位服务，以便更加精确的搜索附近", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 转到手机设置界面，用户设置GPS
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 已登录时设置极光推送别名（用户ID）
	 */
	public void setJpushAlias() {

		Log.d(TAG, "[TagAliasCallback], set alias");
		// Nothing is sent when logged out; the alias is the user ID turned into a string.
		if (UserManager.getInstance().isLogin(this)) {
			// 推送已停止时先恢复推送
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			}
			JPushInterface.setAlias(BaseActivity.this, String.valueOf(UserManager.getInstance().getUserId(this)),
					new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							// The callback only logs code, alias and tags; a failing code is not
							// retried here.
							Log.d(TAG, "[TagAliasCallback], code: " + code);
							Log.d(TAG, "[TagAliasCallback], code: " + alias);
							Log.d(TAG, "[TagAliasCallback], code: " + tags);
						}
					});
		}
	}

	/**
	 * 显示加载动画
	 * 
	 * @param message
	 * @param cancelAble
	 */
	public void showLoadingDialog(String message, boolean cancelAble) {
		// Hiding first keeps at most one loading dialog per activity, so a second show replaces
		// the first instead of stacking.
		hideLoadingDialog();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show(message, cancelAble);
	}

	/**
	 * 显示加载动画
	 * 
	 * @param resId
	 * @param cancelAble
	 */
	public void showLoadingDialog(int resId, boolean cancelAble) {
		hideLoadingDialog();
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show(resId, cancelAble);
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoadingDialog() {
		// The field is cleared only when the dialog was showing; with no visible dialog this call
		// changes nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * 显示确认对话框
	 * 
	 * @param resId
	 */
	public void showConfirmDialog(int resId) {

		ConfirmDialog alert = new ConfirmDialog(this);
		alert.show(resId, true);
	}

	public void showConfirmDialog(String message) {

		ConfirmDialog alert = new ConfirmDialog(this);
		alert.show(message, true);
	}
	
	/**
	 * 光标置于末尾
	 * 
	 * @param editText
	 */
	public void focusEditText(EditText editText) {
		editText.requestFocus();
		// Selecting at the text length puts the cursor after the last character, or at position 0
		// for empty text.
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Volley错误处理
	 * 
	 * @param error
	 */
	public void volleyResponseHandle(VolleyError error) {
		// The order of these checks matters. NoConnectionError is a subclass of NetworkError in
		// Volley, so it is checked first.
		if (error instanceof ServerError) {
			// Each branch shows one short toast; an error matching none of the listed types, such
			// as a plain VolleyError, gets the unknown-error text.
			ToastUtils.showToastShort(this, R.string.error_server);
		} else if (error instanceof TimeoutError) {
			ToastUtils.showToastShort(this, R.string.error_timeout);
		} else if (error instanceof ParseError) {
			ToastUtils.showToastShort(this, R.string.error_parse);
		} else if (error instanceof NoConnectionError) {
			ToastUtils.showToastShort(this, R.string.error_noconnection);
		} else if (error instanceof NetworkError) {
			ToastUtils.showToastShort(this, R.string.error_network);
		} else if (error instanceof AuthFailureError) {
			ToastUtils.showToastShort(this, R.string.error_auth);
		} else {
			ToastUtils.showToastShort(this, R.string.error_unknow);
		}
	}

	/**
	 * 错误响应码统一处理
	 * 
	 * @param errorCode
	 * @param errorInfo
	 */
	public void serviceResponseHandle(int errorCode, String errorInfo) {

		switch (errorCode) {

		// 直接提示返回的错误信息
		case ResponseCode.STATUS_SYSTEM_ERROR:
		case ResponseCode.STATUS_NO_DATA:
			ToastUtils.showToastShort(this, errorInfo);
			break;

		// 统一提示服务端错误
		case ResponseCode.STATUS_API_ERROR:
		case ResponseCode.STATUS_PARAMS_ERROR:
		case ResponseCode.STATUS_PERMISSION_ERROR:
		case ResponseCode.STATUS_SERVER_ERROR:
			ToastUtils.showToastShort(this, R.string.error_server);
			break;

		// 未登录，跳转登录页
		case ResponseCode.STATUS_AUTH_CODE_ERROR:
			ToastUtils.showToastShort(this, R.string.error_not_login);
			// The toast shows as the login screen opens, and this activity is not finished, so it
			// stays on the back stack.
			startActivity(LoginActivity.class);
			break;

		// 其余错误弹出确认框
		default:
			// Codes without a case of their own show the server's message in a confirm dialog.
			showConfirmDialog(errorInfo);
			break;
		}
		
		// Logged after the user-facing action for every code, whichever branch ran.
		LogUtils.debug(BaseActivity.class, errorCode + "/" + errorInfo);
	}

	/**
	 * 跳转登录页
	 */
	public void jumpLoginPage() {
		// Same navigation as the auth-code case in serviceResponseHandle, with no toast.
		startActivity(LoginActivity.class);
	}
}
