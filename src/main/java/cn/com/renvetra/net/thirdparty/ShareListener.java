/*
 * Callback for a share attempt, tagged with the requested share type.
 */
package cn.com.renvetra.net.thirdparty;

public interface ShareListener {
	public void onSuccess(int shareType);
	public void onError(int shareType ,String code, String error);
}
