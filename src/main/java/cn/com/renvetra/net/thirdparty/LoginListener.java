/*
 * Callback for a login attempt: a filled LoginInfo or an error code and message.
 */
package cn.com.renvetra.net.thirdparty;

import cn.com.renvetra.net.thirdparty.model.LoginInfo;

public interface LoginListener {		
	public void onSuccess(LoginInfo info);
	public void onError(String code, String error);
}
