/*
 * Holds the current user in a lazily created singleton. Login state lives in shared preferences
 * under user_auth_code and user_id, and the user record lives in a UserDao database. addUser and
 * clearUser set and reset those preferences, while updateUser saves only the record. getUser
 * serves the cached user or loads it by the stored id. One registered OnUserClickListener is told
 * after each add, update or clear.
 */
package com.fenbetor.youjiaxing.controller;

import android.content.Context;

import cn.com.renvetra.net.model.User;

import com.fenbetor.youjiaxing.database.dao.UserDao;
import com.fenbetor.youjiaxing.listener.OnUserClickListener;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

public class UserManager {

    private static UserManager instance = null;
    private OnUserClickListener mOnUserClickListener;
    private User mUser;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if(instance == null){
            synchronized (UserManager.class){
                if(instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void registerListener(OnUserClickListener listener) {
        this.mOnUserClickListener = listener;
    }

    /**
     * A null user is ignored: nothing is stored and no callback fires.
     */
    public void addUser(User user, Context context) {
        if(user != null) {
            mUser = user;

            UserDao userDao = new UserDao(context);
            userDao.addUser(user);

            SharedPreferencesUtils.setStringPreference(context, "user_auth_code", user.getAuthCode());
            SharedPreferencesUtils.setLongPreference(context, "user_id", user.getId());

            if(mOnUserClickListener!= null) {
                mOnUserClickListener.onClickUserAdd();
            }
        }
    }

    public void updateUser(Context context, User user) {
        // Unlike addUser, this leaves the preferences alone, so the login state stays as it was.
        mUser = user;

        UserDao userDao = new UserDao(context);
        userDao.updateUser(user);

        if(mOnUserClickListener!= null) {
            mOnUserClickListener.onClickUserUpdate();
        }
    }

    public User getUser(Context context) {
        // The preference check comes first, so no user is returned after clearUser.
        if(!isLogin(context)){
            return null;
        } else {
            if(mUser != null) {
                return mUser;
            } else {
                UserDao userDao = new UserDao(context);
                // The loaded user is not kept in mUser, so until addUser or updateUser sets it,
                // each call reads the DAO again.
                return userDao.getUser(getUserId(context));
            }
        }
    }

    public void clearUser(Context context) {
        mUser = null;
        // A null auth code is what isLogin reads as logged out, and -1 matches the default that
        // getUserId returns.
        SharedPreferencesUtils.setStringPreference(context, "user_auth_code", null);
        SharedPreferencesUtils.setLongPreference(context, "user_id", -1L);

        if(mOnUserClickListener!= null) {
            mOnUserClickListener.onClickUserClear();
        }
    }

    public boolean isLogin(Context context) {
        // Only the auth code decides, and user_id is not checked.
        return SharedPreferencesUtils.getStringPreference(context, "user_auth_code", null) != null;
    }

    public String getAuthCode(Context context) {
        return SharedPreferencesUtils.getStringPreference(context, "user_auth_code", null);
    }

    public long getUserId(Context context) {
        return SharedPreferencesUtils.getLongPreference(context, "user_id", -1L);
    }
}
