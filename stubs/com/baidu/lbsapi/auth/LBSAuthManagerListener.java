/* Stand-in for the Baidu LBS auth SDK's LBSAuthManagerListener: told the result of the key check (0 = OK). */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

    void onAuthResult(int status, String msg);
}
