/*
 * Read-only member entry with no setters. Its type is free text, not an enum, so unknown roles
 * pass through unchecked.
 */
package cn.com.renvetra.net.model;

/**
 * 群成员
 */
public class Member {
    private String nickName;
    private String photo;
    private String type;  // creator 群主，manager 管理员，normal 普通成员

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getType() {
        return type;
    }
}
