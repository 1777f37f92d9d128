/*
 * Shared constants: chat list item names, SharedPreferences keys, agreement types, and storage
 * paths built under external storage. It also holds photo file-name patterns and activity request
 * codes for picking, taking and cropping pictures.
 */
package com.fenbetor.youjiaxing.util;

import android.os.Environment;

import java.io.File;

public class Constant {

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";


    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * Key names for values stored in SharedPreferences; every key must stay unique, or two
     * settings would overwrite each other.
     */
    public interface SharedPreferenceKey {
        String USER_ID = "user_id";
        String USER_AUTH_CODE = "user_auth_code";
        String KEY_GUIDE = "key_guide";
        String IMG_URL_USER_BG = "img_user";
        String IMG_URL_GROUP_BG = "img_group";
        String IMG_URL_WEATHER_BG = "img_weather";
        String ZOOM_LEVEL = "zoom_level";
        String LOCATION_LAT = "location_lat";
        String LOCATION_LON = "location_lon";
        String LOCATION_CITY = "location_city";
        String WEATHER = "weather";
        String TOPIC_DRAFT = "topic_draft";
        String FAILED_NOTICE = "failed_notice";
    }

    public interface AgreementType {

        String USER_USE = "user_use";
        String INFORMATION_CARD_BUNDLE = "information_card_bundle";
        String CAR_VIOLATION = "car_violation";
    }

    /**
     * Evaluated once when the class loads, from the external storage directory at that moment, and
     * ends with a slash.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/youjiaxing/";

    public interface SelectPic {

        /**
         * Every photo path below is built from ROOT_DIR, so changing the root moves all of them.
         */
        String TAKE_PHOTO_TEMP = ROOT_DIR + "/Picture/";

        String TEMP_CROPED_PIC_NAME = "temp_croped";

        /**
         * Creating these File objects does not create the directories on disk.
         */
        File FULL_PIC_DIR = new File(TAKE_PHOTO_TEMP + "/full_pic");
        File CROP_PIC_DIR = new File(TAKE_PHOTO_TEMP + "/crop_pic");

        /**
         * Date-format patterns in which quoted parts are literal text: the camera pattern gives
         * "camera_", the date and time digits, and ".jpg". The user, group and topic patterns add
         * no extension.
         */
        String DATA_TEMP_HEADER = "'temp'_yyyyMMdd_HHmmss.'jpg'";
        String DATA_CAMERA_HEADER = "'camera'_yyyyMMdd_HHmmss.'jpg'";
        String DATA_USER_HEADER = "'user'_yyyyMMdd_HHmmss";
        String DATA_GROUP_HEADER = "'group'_yyyyMMdd_HHmmss";
        String DATA_TOPIC_HEADER = "'topic'_yyyyMMdd_HHmmss";

        /**
         * These codes are distinct, so a result handler can tell which picture step returned.
         */
        int REQUEST_CODE_CAPTURE_CAMEIA = 0;  //拍照-系统相机
        int REQUEST_CODE_PICK_IMAGE = 1;  //本地图片
        int REQUEST_CODE_CROP_IMAGE = 2;  //裁剪图片
        int RESULT_CODE_GET_PIC = 3;  //获取图片
    }

    public static final String BAIDU_MAP_LOCAL_PATH = ROOT_DIR + "/baidu_map/";

    /**
     * 聊天语音电话
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * 聊天视频电话
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * 聊天机器人消息类型
     */
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

}
