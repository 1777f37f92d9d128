package com.fenbetor.youjiaxing.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView, declared in layouts.
 */
public class WebViewEx extends WebView {

	/**
	 * Layout inflation calls this two-argument constructor; the class needs it to be declared in
	 * XML.
	 */
	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
