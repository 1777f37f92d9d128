package com.fenbetor.youjiaxing.widget.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http and https pages inside the WebView and hands any other link (tel:, mailto:, sms:...)
 * to the app that handles it.
 */
public class WebViewClientEx extends WebViewClient {

	private Activity mActivity;

	public WebViewClientEx(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return false;
		}
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No app for the link; the page stays as it is.
		}
		// True whether or not an app took the link, so the WebView never tries to load a non-http
		// scheme itself.
		return true;
	}
}
