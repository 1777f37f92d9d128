/*
 * Common base for the third-party login and share providers. Subclasses implement login, share and
 * logout, and keep the pending listeners, the share type and the LoginInfo they build in these
 * protected fields so that their asynchronous SDK callbacks can report back to the caller.
 */
package cn.com.renvetra.net.thirdparty.api;

import android.app.Activity;

import cn.com.renvetra.net.thirdparty.LoginListener;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.model.LoginInfo;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;

public abstract class ApiBaseThirdParty {
	/**
	 * Share type codes passed to share() and echoed back through ShareListener; each subclass
	 * decides which of them it acts on.
	 */
	public static final  int SHARE_QQ = 1;
	public static final  int SHARE_QZONE = 2;
	public static final  int SHARE_SINA = 3;
	public static final  int SHARE_WECHAT = 4;
	public static final  int SHARE_FRIEND = 5;
	
	protected LoginInfo mLoginInfo;
	protected LoginListener mLoginListener;
	protected ShareListener mShareListener;
	protected int mShareType;
	
	public abstract void login(Activity context, LoginListener listener);
	public abstract void share(Activity context, WebPageMsg webPage, int type, ShareListener listener);
	public abstract void logout(Activity context);
}
