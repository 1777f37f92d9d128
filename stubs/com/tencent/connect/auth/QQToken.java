/* Stand-in for the Tencent QQ SDK's QQToken: the credentials of a QQ session. */
package com.tencent.connect.auth;

public class QQToken {
    private final String accessToken;
    private final String openId;

    public QQToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
