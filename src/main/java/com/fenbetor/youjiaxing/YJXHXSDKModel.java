package com.fenbetor.youjiaxing;

import android.content.Context;

import cn.com.renvetra.chat.model.HXSDKModel;
import cn.com.renvetra.net.model.User;

import com.fenbetor.youjiaxing.database.dao.UserDao;

import java.util.Map;

/**
 * The app's chat model: contacts come from the local user table, keyed by chat id.
 */
public class YJXHXSDKModel extends HXSDKModel {

    public YJXHXSDKModel(Context context) {
        super(context);
    }

    /**
     * Nothing is cached here. Each call creates a UserDao and returns the map it produces.
     */
    public Map<String, User> getContactList() {
        return new UserDao(context).getContactList();
    }
}
