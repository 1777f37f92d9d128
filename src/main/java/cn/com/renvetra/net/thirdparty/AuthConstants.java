package cn.com.renvetra.net.thirdparty;

/**
 * 第三方平台的应用标识与接口地址。The URLs are plain statics so a run can point them elsewhere
 * (for example at a local test server).
 */
public class AuthConstants {
    // QQ 互联应用 id
    public static String APP_ID_QQ = "YOUR_QQ_APP_ID";

    // 微信开放平台应用 id 与密钥
    public static String APP_ID_WECHAT = "YOUR_WECHAT_APP_ID";
    /**
     * Sent with the app id and auth code in the access-token query. Because that request is a GET,
     * it travels in the URL.
     */
    public static String APP_SECRET_WECHAT = "YOUR_WECHAT_APP_SECRET";

    // 新浪微博用户信息（调用方追加 ?uid=&access_token=）
    public static String SINA_AUTH_USER = "https://api.weibo.com/2/users/show.json";

    // 微信：用授权 code 换取 access_token 与 openid
    public static String WECHAT_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";

    // 微信用户信息（?access_token=&openid=）
    public static String WECHAT_USER_INFO = "https://api.weixin.qq.com/sns/userinfo";
}
