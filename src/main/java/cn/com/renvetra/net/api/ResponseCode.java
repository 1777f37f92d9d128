/*
 * Status numbers a reply can carry, named so callers compare against constants. STATUS_OK (0)
 * marks success; every other value names another outcome, such as 20 for no data or 30 for a
 * pay-time problem.
 */
package cn.com.renvetra.net.api;

/**
 * 请求到服务器后返回的Code
 */
public class ResponseCode {
    public static final int STATUS_OK = 0;
    public static final int STATUS_SYSTEM_ERROR = 1;
    public static final int STATUS_NO_DATA = 20;
    public static final int STATUS_PAY_TIME_ERROR = 30;
    public static final int STATUS_API_ERROR = 100;          //服务器无此接口
    public static final int STATUS_PARAMS_ERROR = 120;       //参数错误
    public static final int STATUS_AUTH_CODE_ERROR = 150;    //Token值不正确或过期
    public static final int STATUS_PERMISSION_ERROR = 200;   //该用户不具有使用该接口的权限
    public static final int STATUS_SERVER_ERROR = 300;       //服务器维护中
    public static final int STATUS_INFORMATION_CARD_ERROR = 401;       //卡片输入的信息和系统录入的不一致
}
