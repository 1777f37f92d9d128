/*
 * Reads the user's auth code from UserManager once, at construction; getCode returns that copy,
 * which ApiViolation puts into the pay URL.
 */
package cn.com.renvetra.net.api;

import android.content.Context;

import com.fenbetor.youjiaxing.controller.UserManager;

/**
 * 基础参数
 */
public class BaseParams {
    private String code;

    public BaseParams(Context context) {
        this.code = UserManager.getInstance().getAuthCode(context);
    }

    public String getCode() {
        return code;
    }
}
