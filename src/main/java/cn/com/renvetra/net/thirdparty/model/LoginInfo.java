/*
 * Third-party login result: the access token and its expiry as returned, the account's uid and the
 * profile fields. It is a plain mutable bean with no checks, so every field stays null until set.
 * Because it is Serializable, it can be passed whole through a Bundle or Intent extra.
 */
package cn.com.renvetra.net.thirdparty.model;

import java.io.Serializable;

/**
 * 第三方登录结果：授权凭证与用户资料（gender 为 1 男，2 女，0 未知）。
 */
public class LoginInfo implements Serializable {
    /**
     * Fixed so that an instance serialized before a field is added can still be read after the
     * change.
     */
    private static final long serialVersionUID = 1L;

    private String accessToken;
    /**
     * Kept as the string given; nothing here parses it into a time.
     */
    private String expires;
    private String uid;
    private String headerUrl;
    private String nickName;
    private String gender;
    private String province;
    private String city;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
