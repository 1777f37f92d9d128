/*
 * Hosts a WebView that shows either inline HTML from the "data" argument or the page at "url",
 * with JavaScript on and a progress bar that follows loading. Pages call back through the
 * JsInterface object registered under the name "JsInterface". Each bridge method only packs its
 * arguments into a Message for mHandler, which then opens a popup menu, starts a screen or shows a
 * toast on the handler's thread. A menu choice goes back into the page as a call to its
 * onMenuClick JavaScript function, and a page loaded from a URL is loaded again on each resume.
 */
package com.fenbetor.youjiaxing.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.CommonMenuPopupView;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.activity.ViolationListActivity;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.LogUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.webview.WebViewClientEx;
import com.fenbetor.youjiaxing.widget.webview.WebViewEx;

public class WebViewFragment extends BaseFragment implements OnMenuClickListener
{
	/**
	 * Message codes for mHandler, one per bridge action; onDestroyView removes pending messages of
	 * all three.
	 */
	private static final int MENU_SHOW = 1;
	private static final int ACTIVITY_SHOW = 2;
	private static final int TOAST_SHOW = 3;

	private WebViewEx mWebView;
	private ProgressBar progressBar;
	/**
	 * Set only when the page came from a URL, so reloadContent does nothing for inline HTML;
	 * refreshUI leaves it unchanged.
	 */
	private String mCurrentUrl;
	private CommonMenuPopupView mMenu;


	public static WebViewFragment newInstance(String url, String data)
	{
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_webview, null);
		loadContent(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mHandler.removeMessages(MENU_SHOW);
		mHandler.removeMessages(ACTIVITY_SHOW);
		mHandler.removeMessages(TOAST_SHOW);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// onResume also runs right after the view is created, so a URL page is loaded at that
		// point as well as on each return to the fragment.
		reloadContent();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public void reloadContent()
	{
		if (!TextUtils.isEmpty(mCurrentUrl) && mWebView != null)
		{
			mWebView.loadUrl(mCurrentUrl);
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void loadContent(View rootView)
	{
		mWebView = (WebViewEx) rootView.findViewById(R.id.webview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

		WebSettings webSettings = mWebView.getSettings();
		// Wide viewport and overview mode are applied only above API level 8, fitting wide pages
		// to the screen width.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}

		// 打开JS支持
		webSettings.setJavaScriptEnabled(true);

		//是否允许缩放？
		webSettings.setSupportZoom(true);
		//设置是否显示网页缩放按钮
		webSettings.setBuiltInZoomControls(false);

		//不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDefaultTextEncodingName("UTF-8");    //设置网页编码


		// Pages loaded from file URLs are given no access to other file URLs or to content from
		// any origin.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		mWebView.setWebChromeClient(new MyWebChromeClient());
		// The anonymous client leaves URL handling and request interception to WebViewClientEx and
		// only shows and hides the progress bar.
		mWebView.setWebViewClient(new WebViewClientEx(getActivity())
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Nullable
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url)
			{
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
			}
		});

		String url = getArguments().getString("url");
		String data = getArguments().getString("data");

		// 绑定JS交互接口
		mWebView.addJavascriptInterface(new JsInterface(), "JsInterface");

		// Inline data wins when both are given, and mCurrentUrl then stays unset.
		if (!TextUtils.isEmpty(data))
		{
			mWebView.loadData(data, "text/html", "UTF-8");
		}
		else if (!TextUtils.isEmpty(url))
		{
			LogUtils.info(WebViewFragment.class, "url=" + url);
			mCurrentUrl = url;
			mWebView.loadUrl(url);
		}
	}

	/**
	 * 将 key=value&key=value 形式的参数放入Intent
	 *
	 * @param intent
	 * @param params
	 */
	private void putParams(Intent intent, String params)
	{
		// Example: "id=5&name=x" gives string extras id="5" and name="x". For "a=b=c" only "b" is
		// kept for key a, since split breaks at every '='.
		String[] pairs = params.split("&");
		for (int i = 0; i < pairs.length; i++)
		{
			String[] kv = pairs[i].split("=");
			// 无值的键（"key" 或 "key="）放入空串
			intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
		}
	}

	private void openActiviy(String activityName, String params)
	{
		// Matches the name sent by the page against activity simple class names; a name that
		// matches none of the three is ignored.
		if (TopicDetailActivity.class.getSimpleName().equals(activityName))
		{
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			putParams(intent, params);
			startActivity(intent);
		}
		else if (UserInfoOtherActivity.class.getSimpleName().equals(activityName))
		{
			Intent intent = new Intent(getActivity(), UserInfoOtherActivity.class);
			putParams(intent, params);
			startActivity(intent);
		}
		else if (ViolationListActivity.class.getSimpleName().equals(activityName))
		{
			// For this name nothing is started: the host activity is closed with RESULT_OK so that
			// its caller receives the result.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	}

	/**
	 * 展开菜单
	 *
	 * @param header
	 * @param items
	 */
	private void openMenu(String header, String items)
	{
		// Items are split on commas with no trimming, e.g. "A, B" gives "A" and " B". The array
		// goes into the bundle handed to the menu, and onMenuClick reads it back under the same
		// "menus" key.
		String[] menus = items.split(",");
		Bundle bundle = new Bundle();
		bundle.putStringArray("menus", menus);

		mMenu = new CommonMenuPopupView(getActivity(), header, menus, WebViewFragment.this);
		// 弹出菜单
		mMenu.slideShowMenu(getActivity().getWindow(), bundle);
	}

	@Override
	public void onCancel()
	{

	}

	@Override
	public void onMenuClick(int pos, Bundle bundle)
	{
		String[] menus = bundle.getStringArray("menus");
		// Positions outside the menus array are ignored.
		if (pos >= 0 && pos < menus.length)
		{
			// 转义后放入JS字符串字面量
			String item = menus[pos].replace("\\", "\\\\").replace("'", "\\'");
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again; e.g. it's becomes the call onMenuClick(0, 'it\'s').
			mWebView.loadUrl("javascript:onMenuClick(" + pos + ", '" + item + "')");
		}
	}

	/**
	 * 操作界面
	 *
	 * @param url
	 */
	public void refreshUI(String url)
	{
		// Loads any URL, javascript: ones included, without changing mCurrentUrl, so the next
		// resume goes back to the original page.
		mWebView.loadUrl(url);
	}

	// 网站交互JS接口
	public class JsInterface
	{
		/**
		 * 启动界面
		 *
		 * @param activityName 界面名称
		 * @param params       Activity接收参数，为 key=value 形式
		 */
		@JavascriptInterface
		public void runActivity(String activityName, String params)
		{
			// The WebView calls bridge methods off the main thread, so each one only posts a
			// Message, and the UI work happens in mHandler.
			Message msg = new Message();
			msg.what = ACTIVITY_SHOW;
			Bundle bundle = new Bundle();
			bundle.putString("activityName", activityName);
			bundle.putString("params", params);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		/**
		 * 浮动菜单
		 *
		 * @param header 菜单名称
		 * @param items  菜单项,逗号分隔
		 */
		@JavascriptInterface
		public void onOptionMenu(String header, String items)
		{
			Message msg = new Message();
			msg.what = MENU_SHOW;
			Bundle bundle = new Bundle();
			bundle.putString("header", header);
			bundle.putString("items", items);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		/**
		 * Android Toast
		 *
		 * @param toast toast将要显示的文字
		 */
		@JavascriptInterface
		public void showToast(String toast)
		{
			Message msg = new Message();
			msg.what = TOAST_SHOW;
			Bundle bundle = new Bundle();
			bundle.putString("toast", toast);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void onActionMenu()
		{

		}
	}

	/**
	 * Made with the no-argument constructor during field initialization, so it is bound to the
	 * looper of the thread that constructs the fragment. Each case reads back the bundle keys
	 * written by the matching bridge method.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				case MENU_SHOW:
					Bundle menuBundle = msg.getData();
					String header = menuBundle.getString("header");
					String items = menuBundle.getString("items");
					openMenu(header, items);
					break;
				case ACTIVITY_SHOW:
					Bundle activityBundle = msg.getData();
					String activityName = activityBundle.getString("activityName");
					String params = activityBundle.getString("params");
					openActiviy(activityName, params);
					break;
				case TOAST_SHOW:
					String toast = msg.getData().getString("toast");
					ToastUtils.showToastShort(getActivity(), toast);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Shows the progress bar when a page starts and hides it when the page finishes.
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}

	private class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Progress arrives as 0 to 100 and is passed straight to the bar.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}
}
