/*
 * Keeps cached user profiles in the content provider's user table, keyed by user_id, and maps User
 * objects to and from 25 columns. addUser is an upsert built on getUser. updateUser and deleteUser
 * address a single user_id. getContactList loads every row into a map keyed by the user's em name.
 */
package com.fenbetor.youjiaxing.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.renvetra.net.model.User;

import com.fenbetor.youjiaxing.database.YJXDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class UserDao {

    /**
     * Used only to reach the ContentResolver.
     */
    private Context mContext;

    public UserDao(Context context) {
        this.mContext = context;
    }

    public void addUser(User user) {
        // getUser returns null both for a missing row and for a failed query, so either case ends
        // in an insert.
        if (getUser(user.getId()) != null) {
            updateUser(user);
        } else {
            mContext.getContentResolver().insert(YJXDatabaseHelper.UserColumns.CONTENT_URI, user2ContentValue(user));
        }
    }

    /**
     * Returns the first row whose user_id matches, or null when none does, the cursor is null or
     * the query throws.
     */
    public User getUser(long userId) {
        User user = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    YJXDatabaseHelper.UserColumns.CONTENT_URI,
                    null,
                    "user_id = ?",
                    new String[]{String.valueOf(userId)},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                user = new User();
                parserCursor2User(cursor, user);
            }
        } catch (Exception e) {
            // a failed query is treated as "not found"
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Overwrites every mapped column of the row with this user's id; no row is created when that
     * id is absent.
     */
    public void updateUser(User user) {
        mContext.getContentResolver().update(
                YJXDatabaseHelper.UserColumns.CONTENT_URI,
                user2ContentValue(user),
                "user_id = ?",
                new String[]{String.valueOf(user.getId())}
        );
    }

    /**
     * Returns the number of rows the provider reports deleted, 0 when no user matched.
     */
    public int deleteUser(long userId) {
        return mContext.getContentResolver().delete(
                YJXDatabaseHelper.UserColumns.CONTENT_URI,
                "user_id = ?",
                new String[]{String.valueOf(userId)}
        );
    }

    /**
     * A null selection deletes every cached user.
     */
    public void deleteUsers() {
        mContext.getContentResolver().delete(
                YJXDatabaseHelper.UserColumns.CONTENT_URI,
                null,
                null
        );
    }

    /**
     * Mirrors user2ContentValue column for column, including renamed pairs such as favoriteCount
     * in user_focus_count, emName in user_em_id and loginType in user_login_tag.
     */
    private void parserCursor2User(Cursor cursor, User user) {
        user.setId(cursor.getLong(cursor.getColumnIndex("user_id")));
        user.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
        user.setCard(cursor.getString(cursor.getColumnIndex("user_card")));
        user.setCars(cursor.getString(cursor.getColumnIndex("user_cars")));
        user.setAuthCode(cursor.getString(cursor.getColumnIndex("user_auth_code")));
        user.setDriverNo(cursor.getString(cursor.getColumnIndex("user_driver_number")));
        user.setNickName(cursor.getString(cursor.getColumnIndex("user_nickname")));
        user.setPhoto(cursor.getString(cursor.getColumnIndex("user_photo")));
        user.setArea(cursor.getString(cursor.getColumnIndex("user_area")));
        user.setSex(cursor.getString(cursor.getColumnIndex("user_sex")));
        user.setMobile(cursor.getString(cursor.getColumnIndex("user_mobile")));
        user.setCreatedGroupIds(cursor.getString(cursor.getColumnIndex("user_createdgroupids")));
        user.setGroupIds(cursor.getString(cursor.getColumnIndex("user_groupIds")));
        user.setPoints(cursor.getInt(cursor.getColumnIndex("user_points")));
        user.setGold(cursor.getInt(cursor.getColumnIndex("user_gold")));
        user.setLevelName(cursor.getString(cursor.getColumnIndex("user_levelname")));
        user.setLevel(cursor.getInt(cursor.getColumnIndex("user_level")));
        user.setAddTime(cursor.getLong(cursor.getColumnIndex("user_addtime")));
        user.setFavoriteCount(cursor.getInt(cursor.getColumnIndex("user_focus_count")));
        user.setFollowCount(cursor.getInt(cursor.getColumnIndex("user_follow_count")));
        user.setPublishTopicCount(cursor.getInt(cursor.getColumnIndex("user_publish_topic_count")));
        user.setReplyTopicCount(cursor.getInt(cursor.getColumnIndex("user_reply_topic_count")));
        user.setCollectionCount(cursor.getInt(cursor.getColumnIndex("user_collection_count")));
        user.setEmName(cursor.getString(cursor.getColumnIndex("user_em_id")));
        user.setLoginType(cursor.getString(cursor.getColumnIndex("user_login_tag")));
    }

    private ContentValues user2ContentValue(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getId());
        values.put("user_name", user.getUserName());
        values.put("user_card", user.getCard());
        // Cars are written in string form via getCarsString, and parserCursor2User hands that
        // string back through setCars.
        values.put("user_cars", user.getCarsString());
        values.put("user_auth_code", user.getAuthCode());
        values.put("user_driver_number", user.getDriverNo());
        values.put("user_nickname", user.getNickName());
        values.put("user_photo", user.getPhoto());
        values.put("user_area", user.getArea());
        values.put("user_sex", user.getSex());
        values.put("user_mobile", user.getMobile());
        values.put("user_createdgroupids", user.getCreatedGroupIds());
        values.put("user_groupIds", user.getGroupIds());
        values.put("user_points", user.getPoints());
        values.put("user_gold", user.getGold());
        values.put("user_levelname", user.getLevelName());
        values.put("user_level", user.getLevel());
        values.put("user_addtime", user.getAddTime());
        values.put("user_focus_count", user.getFavoriteCount());
        values.put("user_follow_count", user.getFollowCount());
        values.put("user_publish_topic_count", user.getPublishTopicCount());
        values.put("user_reply_topic_count", user.getReplyTopicCount());
        values.put("user_collection_count", user.getCollectionCount());
        values.put("user_em_id", user.getEmName());
        values.put("user_login_tag", user.getLoginType());
        return values;
    }

    /**
     * Builds a map from em name to User over every row. When two rows share an em name, the later
     * one in cursor order replaces the earlier, and a null em name becomes the map's null key.
     */
    public Map<String, User> getContactList() {
        Map<String, User> users = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    YJXDatabaseHelper.UserColumns.CONTENT_URI,
                    null,
                    null,
                    null,
                    null
            );
            // If the query returns null, moveToNext throws inside the try and the catch leaves the
            // map empty.
            while (cursor.moveToNext()) {
                User user = new User();
                parserCursor2User(cursor, user);
                users.put(user.getEmName(), user);
            }
        } catch (Exception e) {
            // return whatever was read before the failure
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

}
