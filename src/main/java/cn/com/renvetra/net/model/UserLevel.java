/*
 * Read-only level entry with no setters; its three fields are filled only by reflective parsing
 * such as Gson.
 */
package cn.com.renvetra.net.model;

/**
 * 用户等级说明
 */
public class UserLevel {
    private int userLevel;  // 等级
    private String levelNickName;  // 等级称号
    private int startPoint;  // 起始积分

    public int getUserLevel() {
        return userLevel;
    }

    public String getLevelNickName() {
        return levelNickName;
    }

    public int getStartPoint() {
        return startPoint;
    }
}
