/*
 * Tracks which group lists need refreshing as a bit mask, held by a lazily created singleton.
 * setFlag(Group) marks the group's type bit together with FLAG_MY_GROUP. refresh tests a set of
 * bits and then clears them, so each mark is used up by one refresh.
 */
package com.fenbetor.youjiaxing.controller;

import android.util.Log;

import cn.com.renvetra.net.model.Group;

public class GroupManager {

    public static final int FLAG_USER_GROUP = 1; // 1<<0
    public static final int FLAG_CITY_GROUP = 2; // 1<<1
    public static final int FLAG_CAR_GROUP = 4;  // 1<<2
    public static final int FLAG_MY_GROUP = 8;   // 1<<3
    /**
     * Combines the user, city and my bits (8+2+1), so the car bit 4 is not part of it.
     */
    public static final int FLAG_ALL_GROUP = 11; // 1<<3 | 1<<1 | 1<<0

    private static GroupManager instance = null;
    private int mFlag = 0;

    private GroupManager() {
    }

    public static GroupManager getInstance() {
        if(instance == null){
            synchronized (GroupManager.class){
                if(instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    public void setFlag(Group group) {
        int flag = 0;
        switch (group.getType()) {
            case "user":
                flag = FLAG_USER_GROUP;
                break;
            case "city":
                flag = FLAG_CITY_GROUP;
                break;
            case "category":
                flag = FLAG_CAR_GROUP;
                break;
            default:
                break;
        }
        // Bits accumulate across calls, and an unknown type only sets FLAG_MY_GROUP. For a "city"
        // group on an empty mask, mFlag becomes 2|8 = 10.
        mFlag = mFlag | flag | FLAG_MY_GROUP;
    }

    /**
     * Replaces the whole mask, dropping any marks already set.
     */
    public void setFlag(int flag) {
        mFlag =  flag;
    }

    public boolean refresh(int flag) {
        Log.d("mmm", "flag--" + flag);
        Log.d("mmm", "mFlag--" + mFlag);
        Log.d("mmm", "(mFlag & flag)--" + (mFlag & flag));
        // True only when every bit of flag is set, and those bits are cleared either way. With
        // mFlag 9 (user and my), refresh(FLAG_ALL_GROUP) tests 9 & 11 = 9, which is not 11, so it
        // returns false and leaves mFlag at 0.
        boolean result = (mFlag & flag) == flag;
        clearFlag(flag);
        return result;
    }

    private void clearFlag(int flag) {
        mFlag =  mFlag & (~flag);
    }
}
