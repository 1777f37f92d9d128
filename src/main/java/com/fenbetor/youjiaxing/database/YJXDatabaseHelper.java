/*
 * Defines the SQLite schema behind the app's content provider. SQLiteOpenHelper builds three
 * tables (message, car_violation and user) in a single onCreate pass. Nested interfaces hold the
 * table names, column names and content URIs. YJXProvider and its callers build SQL, projection
 * maps and URIs from these same constants. Each content URI is the provider's authority plus a
 * youjiaxing/<table> path, which is the pattern the provider's UriMatcher registers. A
 * synchronized getInstance keeps one lazily built helper, but the public constructor can still
 * create others.
 */
package com.fenbetor.youjiaxing.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Through SQLiteOpenHelper, onCreate runs the first time the file is opened, and onUpgrade runs
 * when the stored version is lower than DATABASE_VERSION.
 */
public class YJXDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Synchronized so two threads can't both see null and build two helpers. Only the Context of
     * the first call is used; later contexts are ignored. YJXProvider does not go through here and
     * builds its own helper with the constructor.
     */
    public static synchronized YJXDatabaseHelper getInstance(Context context) {
        if (sSingleton == null) {
            sSingleton = new YJXDatabaseHelper(context);
        }
        return sSingleton;
    }

    /**
     * Base of each table's CONTENT_URI: the content scheme plus YJXProvider.AUTHORITY. Since the
     * nested interfaces read it when they initialise, the authority here and the one the provider
     * matches against are the same string.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + YJXProvider.AUTHORITY);

    private static YJXDatabaseHelper sSingleton = null;
    private static final String TAG = "YJXDatabaseHelper";
    /**
     * SQLiteOpenHelper stores this in the file. Raising it makes the helper call onUpgrade on
     * existing databases instead of onCreate, so a schema change needs steps in both.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "youjiaxing.db";

    /**
     * Does not open or create the file. That happens on the first getReadableDatabase or
     * getWritableDatabase call, which is also when onCreate may run. The null CursorFactory gives
     * default cursors.
     */
    public YJXDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is new, so an installed database keeps the schema it was made
        // with. _ID is INTEGER PRIMARY KEY and so aliases the rowid, and db.insert returns its
        // value as the new row id. Invite state and status are NOT NULL with default 0. An insert
        // that omits them gets 0, but one that puts an explicit null fails the constraint, and
        // YJXProvider then throws SQLException.
        db.execSQL("CREATE TABLE " + Tables.MESSAGE
                + " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY,"
                + MessageColumns.MESSAGE_ID + " INTEGER,"
                + MessageColumns.MESSAGE_TYPE + " TEXT,"
                + MessageColumns.MESSAGE_ACTION + " TEXT,"
                + MessageColumns.MESSAGE_CONTENT + " TEXT,"
                + MessageColumns.MESSAGE_FROM_ID + " INTEGER,"
                + MessageColumns.MESSAGE_FROM_NAME + " TEXT,"
                + MessageColumns.MESSAGE_TIME + " INTEGER,"
                + MessageColumns.MESSAGE_TO_ID + " INTEGER,"
                + MessageColumns.MESSAGE_TO_NAME + " TEXT,"
                + MessageColumns.MESSAGE_GROUP_ID + " INTEGER,"
                + MessageColumns.MESSAGE_POST_ID + " INTEGER,"
                + MessageColumns.MESSAGE_TOPIC_ID + " INTEGER,"
                + MessageColumns.MESSAGE_TOPIC_NAME + " TEXT,"
                + MessageColumns.MESSAGE_TOPIC_CONTENT + " TEXT,"
                + MessageColumns.MESSAGE_TOPIC_REPLY_LAYER + " INTEGER,"
                + MessageColumns.MESSAGE_GROUP_INVENT_STATE + " INTEGER DEFAULT '0' NOT NULL,"
                + MessageColumns.MESSAGE_STATUS + " INTEGER DEFAULT '0' NOT NULL,"
                + MessageColumns.MESSAGE_GROUP_NAME + " TEXT"
                + ");");
        // WFTS, WFJF and FKJE are TEXT columns, so numbers put in them are stored and compared as
        // strings: sorting on them puts '10' before '9'.
        db.execSQL("CREATE TABLE " + Tables.CAR_VIOLATION + " ("
                + BaseColumns._ID
                + " INTEGER PRIMARY KEY,"
                + CarViolationColumns.USER_ID + " INTEGER,"
                + CarViolationColumns.CAR_NUMBER + " TEXT,"
                + CarViolationColumns.CAR_ENGINE_NUMBER + " TEXT,"
                + CarViolationColumns.WFTS + " TEXT,"
                + CarViolationColumns.WFJF + " TEXT,"
                + CarViolationColumns.FKJE + " TEXT"
                +");");
        // user_id is a plain INTEGER with no UNIQUE constraint. Inserting the same user twice
        // gives two rows that differ only in _id, so callers that want one row per user must
        // update rather than insert.
        db.execSQL("CREATE TABLE " + Tables.USER+ " (" + BaseColumns._ID
                + " INTEGER PRIMARY KEY,"
                + UserColumns.USER_ID + " INTEGER,"
                + UserColumns.USER_NAME + " TEXT,"
                + UserColumns.USER_CARD + " TEXT,"
                + UserColumns.USER_CARS + " TEXT,"
                + UserColumns.USER_AUTH_CODE + " TEXT,"
                + UserColumns.USER_DRIVER_NUMBER + " TEXT,"
                + UserColumns.USER_NICKNAME + " TEXT,"
                + UserColumns.USER_PHOTO + " TEXT,"
                + UserColumns.USER_AREA + " TEXT,"
                + UserColumns.USER_SEX + " TEXT,"
                + UserColumns.USER_MOBILE + " TEXT,"
                + UserColumns.USER_CREATEDGROUPIDS + " TEXT,"
                + UserColumns.USER_GROUPIDS + " TEXT,"
                + UserColumns.USER_POINTS + " INTEGER,"
                + UserColumns.USER_GOLD + " INTEGER,"
                + UserColumns.USER_LEVELNAME + " TEXT,"
                + UserColumns.USER_LEVEL + " INTEGER,"
                + UserColumns.USER_ADDTIME + " INTEGER,"
                + UserColumns.USER_FOCUS_COUNT + " INTEGER,"
                + UserColumns.USER_FOLLOW_COUNT + " INTEGER,"
                + UserColumns.USER_PUBLISH_TOPIC_COUNT + " INTEGER,"
                + UserColumns.USER_REPLY_TOPIC_COUNT + " INTEGER,"
                + UserColumns.USER_COLLECTION_COUNT + " INTEGER,"
                + UserColumns.USER_EM_ID + " TEXT,"
                + UserColumns.USER_LOGIN_TAG + " TEXT"
                + ");");
    }

    /**
     * Called with the stored and new version numbers once DATABASE_VERSION is raised. Any change
     * to the CREATE statements above reaches databases already on disk only through steps added
     * here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Table names shared by the CREATE statements above and YJXProvider's insert, update, delete
     * and query calls. Renaming one changes both sides, but a database that already exists keeps
     * its old table name.
     */
    public interface Tables {
        /** Message rows */
        public static final String MESSAGE = "message";
        /** car_violation rows */
        public static final String CAR_VIOLATION = "car_violation";
        /** User rows */
        public static final String USER = "user";
    }

    public interface MessageColumns extends BaseColumns {
        /**
         * Its path, youjiaxing/message, is the one YJXProvider registers for MESSAGE. The
         * provider's matcher has no row-id pattern, so this table URI, not a row URI, is the one
         * that reaches the table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "youjiaxing/message");
        /** The message id */
        public static final String MESSAGE_ID = "message_id";
        public static final String MESSAGE_FROM_ID = "message_from_id";
        public static final String MESSAGE_FROM_NAME = "message_from_name";
        public static final String MESSAGE_TO_ID = "message_to_id";
        public static final String MESSAGE_TO_NAME = "message_to_name";
        public static final String MESSAGE_ACTION = "message_action";
        public static final String MESSAGE_TYPE = "message_type";
        public static final String MESSAGE_TIME = "message_time";
        public static final String MESSAGE_GROUP_ID = "message_group_id";
        public static final String MESSAGE_GROUP_NAME = "message_group_name";
        public static final String MESSAGE_POST_ID = "message_post_id";
        public static final String MESSAGE_TOPIC_ID = "message_topic_id";
        public static final String MESSAGE_TOPIC_NAME = "message_topic_name";
        public static final String MESSAGE_STATUS = "message_status";
        public static final String MESSAGE_CONTENT = "message_content";
        public static final String MESSAGE_TOPIC_CONTENT = "message_topic_content"; //用于显示话题内容
        public static final String MESSAGE_TOPIC_REPLY_LAYER = "message_topic_reply_layer";
        //群邀请的状态
        public static final String MESSAGE_GROUP_INVENT_STATE = "message_group_invent_state";

        /**
         * Values for MESSAGE_GROUP_INVENT_STATE. Because 0 is also the column default, a message
         * row inserted without this column reads as GROUP_INVENT_NOT_DEAL.
         */
        public static final int GROUP_INVENT_NOT_DEAL = 0;
        public static final int GROUP_INVENT_AGREED = 1;
        public static final int GROUP_INVENT_REFUSED = -1;

    }

    public interface CarViolationColumns extends BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "youjiaxing/car_violation");
        /**
         * Same string as UserColumns.USER_ID, so both the car_violation and user tables have a
         * column named user_id.
         */
        public static final String USER_ID = "user_id";
        public static final String CAR_NUMBER = "car_number";
        public static final String CAR_ENGINE_NUMBER = "car_engine_number";
        public static final String WFTS = "wfts"; //违法条数
        public static final String WFJF = "wfjf"; //违法记分
        public static final String FKJE = "fkje"; //罚款金额
    }

    public interface UserColumns extends BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "youjiaxing/user");
        /** The user id */
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_CARD = "user_card";
        public static final String USER_CARS = "user_cars";
        public static final String USER_AUTH_CODE = "user_auth_code";
        public static final String USER_DRIVER_NUMBER = "user_driver_number";
        public static final String USER_NICKNAME = "user_nickname";
        public static final String USER_PHOTO = "user_photo";
        public static final String USER_AREA = "user_area";
        public static final String USER_SEX = "user_sex";
        public static final String USER_MOBILE = "user_mobile";
        public static final String USER_CREATEDGROUPIDS = "user_createdgroupids";
        /**
         * Spelled with a capital I, unlike every other column name here. SQLite ignores case in
         * column names, but YJXProvider's projection map keys are case-sensitive Java strings, so
         * a query must request this exact spelling.
         */
        public static final String USER_GROUPIDS = "user_groupIds";
        public static final String USER_POINTS = "user_points";
        public static final String USER_GOLD = "user_gold";
        public static final String USER_LEVELNAME = "user_levelname";
        public static final String USER_LEVEL = "user_level";
        public static final String USER_ADDTIME = "user_addtime";
        public static final String USER_FOCUS_COUNT = "user_focus_count";
        public static final String USER_FOLLOW_COUNT = "user_follow_count";
        public static final String USER_PUBLISH_TOPIC_COUNT = "user_publish_topic_count";
        public static final String USER_REPLY_TOPIC_COUNT = "user_reply_topic_count";
        public static final String USER_COLLECTION_COUNT = "user_collection_count";
        public static final String USER_EM_ID = "user_em_id";
        public static final String USER_LOGIN_TAG = "user_login_tag";
    }

}
