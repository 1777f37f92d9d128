/*
 * Sends the app's user account and community profile calls to the server and turns the JSON
 * replies into response objects. Each public method builds a URL from UrlConstant, sometimes adds
 * the value from BaseParams.getCode() to it, and may turn a parameter object into a JSON body with
 * Gson. It then wraps these in one of the nested request classes, tags it, and adds it to the
 * shared queue from YJXApplication. That request class decodes the body with the charset from the
 * response headers and parses it with Gson, and any failure becomes a ParseError for the error
 * listener. Every call returns at once, and results come back only through the two listeners.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.model.UserLevel;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * Holds no fields that change. Each call builds its own Gson instance and request, so calls are
 * independent of one another and can be made repeatedly.
 */
public class ApiUser {
    public static final String TAG = "ApiUser";

    /**
     * Posts the phone number and password as a JSON body to the login URL, and LoginRequest parses
     * the reply into a LoginResponse. The tag is the handle for cancelling this request later.
     */
    public void login(Context context, String tag, String phoneNumber, String psw,
                      Response.Listener<LoginResponse> listener,
                      Response.ErrorListener errorListener) {
        // Gson names each JSON key after a field, so the body looks like
        // {"mobile":"...","password":"..."}. Gson's default settings leave out null fields, so a
        // null psw produces a body without a "password" key.
        String postBody = new Gson().toJson(new LoginParams(phoneNumber, psw));

        LoginRequest request = new LoginRequest(Request.Method.POST,
                UrlConstant.login(), postBody, listener, errorListener);
        // Volley's RequestQueue.cancelAll(tag) matches on this tag, so a caller can drop every
        // pending user request it started by passing the same tag.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Exists only to be serialized. The field names are the JSON keys the server receives, so
     * renaming a field changes the request format.
     */
    public static class LoginParams {
        private String mobile;
        private String password;

        public LoginParams(String username, String passwd) {
            super();
            this.mobile = username;
            this.password = passwd;
        }
    }

    /**
     * Body for the third-party login. Each field name becomes a JSON key, so "tag" and "gender"
     * are the keys sent even though loginThirdParty calls these values type and sex.
     */
    public static class LoginThirdPartyParams {
        private String nickName;
        private String photo;
        private String openId;
        private String tag;
        private String gender;
        private String province;
        private String city;

        public LoginThirdPartyParams(String nickName, String photo, String openId, String tag, String gender, String province, String city) {
            super();
            this.nickName = nickName;
            this.photo = photo;
            this.openId = openId;
            this.tag = tag;
            this.gender = gender;
            this.province = province;
            this.city = city;
        }
    }

    /**
     * Works like login but posts a profile object instead of credentials, and the reply is also
     * parsed as a LoginResponse. The type argument goes out under the JSON key "tag", and sex goes
     * out under "gender".
     */
    public void loginThirdParty(Context context, String tag, String nickName, String photo, String openId, String type, String sex, String province, String city,
                                Response.Listener<LoginResponse> listener,
                                Response.ErrorListener errorListener) {
        // The constructor arguments are positional, so this order must match
        // LoginThirdPartyParams. Swapping two string arguments would compile but send the values
        // under the wrong keys.
        String postBody = new Gson().toJson(new LoginThirdPartyParams(nickName, photo, openId, type, sex, province, city));

        LoginRequest request = new LoginRequest(Request.Method.POST,
                UrlConstant.loginThirdParty(), postBody, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Logout is a GET without a body. The only request data is the code put into the URL, and the
     * reply is parsed as a plain BaseResponse.
     */
    public void logout(Context context, String tag,
                       Response.Listener<BaseResponse> listener,
                       Response.ErrorListener errorListener) {
        // String.format fills the logout template with one argument. A template with more
        // placeholders would throw MissingFormatArgumentException here, before anything is queued.
        UserBaseRequest request = new UserBaseRequest(Request.Method.GET,
                String.format(UrlConstant.logout(), new BaseParams(context).getCode()),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }


    /**
     * Posts only the phone number, as {"mobile":"..."}, to the registerVerify URL. The reply is
     * read as a BaseResponse, so only the shared fields of that type are available to the
     * listener.
     */
    public void registerVerify(Context context, String tag, String phoneNumber,
                               Response.Listener<BaseResponse> listener,
                               Response.ErrorListener errorListener) {
        String postBody = new Gson().toJson(new RegisterVerifyParams(phoneNumber));

        UserBaseRequest request = new UserBaseRequest(Request.Method.POST,
                UrlConstant.registerVerify(), postBody, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    public static class RegisterVerifyParams {
        private String mobile;

        public RegisterVerifyParams(String username) {
            super();
            this.mobile = username;
        }
    }

    /**
     * Registration returns the same LoginResponse as login, so the listener gets a user object in
     * the same way. The parameters arrive in the order phoneNumber, psw, code.
     */
    public void register(Context context, String tag, String phoneNumber, String psw, String code,
                         Response.Listener<LoginResponse> listener,
                         Response.ErrorListener errorListener) {
        // RegisterParams takes the verification code first, so the arguments are reordered here.
        // For example, register(ctx, t, "138...", "pw", "1234", …) sends code "1234", mobile
        // "138...", password "pw".
        String postBody = new Gson().toJson(new RegisterParams(code, phoneNumber, psw));

        LoginRequest request = new LoginRequest(Request.Method.POST,
                UrlConstant.register(), postBody, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Serialized as {"code":...,"mobile":...,"password":...}. The key names come straight from
     * these fields.
     */
    public static class RegisterParams {
        private String code;
        private String mobile;
        private String password;

        public RegisterParams(String verifyCode, String username, String psw) {
            super();
            this.code = verifyCode;
            this.mobile = username;
            this.password = psw;
        }
    }

    /**
     * The new password is sent under the key "password", not a key such as "newPassword", because
     * the JSON key is the field name.
     */
    public static class UpdatePswParams {
        private String oldPassword;
        private String password;

        public UpdatePswParams(String oldPsw, String newPsw) {
            super();
            this.oldPassword = oldPsw;
            this.password = newPsw;
        }
    }

    /**
     * Sends the code in two places: in the URL through String.format, and the old and new
     * passwords in the JSON body.
     */
    public void updatePsw(Context context, String tag, String oldPsw, String newPsw,
                          Response.Listener<BaseResponse> listener,
                          Response.ErrorListener errorListener) {
        String postBody = new Gson().toJson(new UpdatePswParams(oldPsw, newPsw));

        UserBaseRequest request = new UserBaseRequest(Request.Method.POST,
                String.format(UrlConstant.updatePsw(), new BaseParams(context).getCode()),
                postBody, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * The constructor maps userAvatar to the key "photo" and sex to the key "gender". Any null
     * argument is left out of the body by Gson's default settings.
     */
    public static class UpdateBBSUserParams {
        private String photo;
        private String nickName;
        private String gender;
        private String address;

        public UpdateBBSUserParams(String userAvatar, String nickName, String sex, String address) {
            super();
            this.photo = userAvatar;
            this.nickName = nickName;
            this.gender = sex;
            this.address = address;
        }
    }

    /**
     * Posts the edited profile fields with the code in the URL. Arguments left null are not sent
     * at all, not sent as JSON null.
     */
    public void updateBBSUser(Context context, String tag, String userAvatar, String nickName,
                              String sex, String address, Response.Listener<BaseResponse> listener,
                              Response.ErrorListener errorListener) {
        String postBody = new Gson().toJson(new UpdateBBSUserParams(userAvatar, nickName, sex, address));

        UserBaseRequest request = new UserBaseRequest(Request.Method.POST,
                String.format(UrlConstant.updateBBSUser(), new BaseParams(context).getCode()),
                postBody, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }


    /**
     * 获取社区中的User
     */
    public static class GetBBSUserResponse extends BaseResponse {

        private String nickName;
        private String photo;
        /*
        * 手机话号码
        * */
        private String mobile;

        /**
         * 性别
         */
        private String gender;
        private String address;

        /*创建的组*/
        private String createdGroupIds;
        /*加入的组*/
        private String groupIds;

        /*宝币数量*/
        private int points;
        /**
         * 净币币数量
         */
        private int gold;
        /*等级名称*/
        private String levelName;
        /*等级*/
        private int level;
        /*添加时间*/
        private long addTime;
        /**
         * 收藏数
         */
        private int favoriteCount;
        /**
         * 关注数
         */
        private int followCount;
        /**
         * 发帖数
         */
        private int emitPostCount;
        /**
         * 跟帖数
         */
        private int replyPostCount;

        /**
         * 我的收藏数
         */
        private int collectPostCount;

        /**
         * 当前用户是否已经被关注
         */
        private boolean followed;

        /**
         * Filled from the JSON key "emName", the same key that LoginResponse reads.
         * getUserByEasemobId looks users up by this value.
         */
        private String emName;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCreatedGroupIds() {
            return createdGroupIds;
        }

        public void setCreatedGroupIds(String createdGroupIds) {
            this.createdGroupIds = createdGroupIds;
        }

        public String getGroupIds() {
            return groupIds;
        }

        public void setGroupIds(String groupIds) {
            this.groupIds = groupIds;
        }

        public int getPoints() {
            return points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public int getGold() {
            return gold;
        }

        public void setGold(int gold) {
            this.gold = gold;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public int getFavoriteCount() {
            return favoriteCount;
        }

        public void setFavoriteCount(int favoriteCount) {
            this.favoriteCount = favoriteCount;
        }

        public int getFollowCount() {
            return followCount;
        }

        public void setFollowCount(int followCount) {
            this.followCount = followCount;
        }

        public int getEmitPostCount() {
            return emitPostCount;
        }

        public void setEmitPostCount(int emitPostCount) {
            this.emitPostCount = emitPostCount;
        }

        public int getReplyPostCount() {
            return replyPostCount;
        }

        public void setReplyPostCount(int replyPostCount) {
            this.replyPostCount = replyPostCount;
        }

        public int getCollectPostCount() {
            return collectPostCount;
        }

        public void setCollectPostCount(int collectPostCount) {
            this.collectPostCount = collectPostCount;
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public String getEmName() {
            return emName;
        }

        public void setEmName(String emName) {
            this.emName = emName;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        /**
         * Declared after its accessors, but Gson matches by field name and not by position. A JSON
         * number here is read into a long, so large ids are not cut down to int.
         */
        private long userId;

    }

    /**
     * Used for own-profile, other-user and emName lookups, which all share this response type.
     */
    public static class GetBBSUserRequest extends ObjectRequest<GetBBSUserResponse> {
        public GetBBSUserRequest(int method, String url, String requestBody,
                                 Response.Listener<GetBBSUserResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GetBBSUserResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                // parseCharset reads the charset from the Content-Type header and falls back to
                // utf-8 when none is given. An unknown charset name throws, and the catch below
                // handles it.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Writes the whole raw body to the debug log under the tag "zzz" before parsing.
                Log.d("zzz", "jsonString" + jsonString);
                // parseCacheHeaders builds Volley's cache entry from the response headers, so
                // caching follows what the server sends. This method runs on a Volley worker
                // thread, not on the caller's thread.
                return Response.success(new Gson().fromJson(jsonString, GetBBSUserResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                // Malformed JSON, a wrong field type or a bad charset all end here. Volley then
                // passes the ParseError to the errorListener, not to the listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Fetches the current user's own community profile. The only thing that identifies the user is
     * the code in the URL.
     */
    public void getBBSUser(Context context, String tag,
                           Response.Listener<GetBBSUserResponse> listener,
                           Response.ErrorListener errorListener) {
        GetBBSUserRequest request = new GetBBSUserRequest(Request.Method.GET,
                String.format(UrlConstant.getBBSUser(), new BaseParams(context).getCode()), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Chooses between two URL templates. When isLogin is true the code is added after userId, and
     * when it is false only userId is filled in.
     */
    public void getBBSUserOther(Context context, String tag, long userId, boolean isLogin,
                                Response.Listener<GetBBSUserResponse> listener,
                                Response.ErrorListener errorListener) {
        String url;
        // For example, userId 42 with isLogin true formats getBBSUserOtherWithCode() with (42,
        // code). With isLogin false it formats getBBSUserOther() with just 42, so the request
        // carries nothing about the caller.
        if (isLogin) {
            url = String.format(UrlConstant.getBBSUserOtherWithCode(), userId, new BaseParams(context).getCode());
        } else {
            url = String.format(UrlConstant.getBBSUserOther(), userId);
        }
        GetBBSUserRequest request = new GetBBSUserRequest(Request.Method.GET,
                url, null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);

    }

    /**
     * Shared by login, loginThirdParty and register. It parses like the other request classes but
     * does not log the body.
     */
    public static class LoginRequest extends ObjectRequest<LoginResponse> {
        public LoginRequest(int method, String url, String requestBody,
                            Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<LoginResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // The body carries login credentials, so it is not logged
                return Response.success(new Gson().fromJson(jsonString, LoginResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Parses like UserBaseRequest and gives the same BaseResponse, but is kept as its own type for
     * the follow and unfollow calls.
     */
    public static class FollowUserRequest extends ObjectRequest<BaseResponse> {
        public FollowUserRequest(int method, String url, String requestBody,
                                 Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(new Gson().fromJson(jsonString, BaseResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    public void followUser(Context context, String tag, long userId,
                           Response.Listener<BaseResponse> listener,
                           Response.ErrorListener errorListener) {
        // Arguments go in the order userId, then code, so the followUser template must list its
        // placeholders in that order. The POST carries no body, so all data is in the URL.
        FollowUserRequest request = new FollowUserRequest(Request.Method.POST,
                String.format(UrlConstant.followUser(), userId, new BaseParams(context).getCode()), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);

    }

    /**
     * Same shape as followUser, including the POST with no body. Only the URL template is
     * different.
     */
    public void unFollowUser(Context context, String tag, long userId,
                             Response.Listener<BaseResponse> listener,
                             Response.ErrorListener errorListener) {
        FollowUserRequest request = new FollowUserRequest(Request.Method.POST,
                String.format(UrlConstant.unFollowUser(), userId, new BaseParams(context).getCode()), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);

    }

    /**
     * Formats the given emName into the userByEaseMobId template and returns a GetBBSUserResponse.
     * No code is sent, so this lookup does not depend on the caller's login.
     */
    public void getUserByEasemobId(Context context, String tag, String emName,
                                   Response.Listener<GetBBSUserResponse> listener,
                                   Response.ErrorListener errorListener) {
        GetBBSUserRequest getBBSUserRequest = new GetBBSUserRequest(Request.Method.GET, String.format(UrlConstant.userByEaseMobId(), emName),
                null, listener, errorListener);
        getBBSUserRequest.setTag(tag);
        YJXApplication.getRequestQueue().add(getBBSUserRequest);
    }

    /**
     * Reply to login, third-party login and register. It adds to BaseResponse a nested User object
     * built by Gson from the "appUser" object, plus the emName and emPassword strings.
     */
    public static class LoginResponse extends BaseResponse {
        private User appUser;
        private String emName;
        private String emPassword;
        /**
         * Gson's String handling also accepts a JSON number here and keeps its text, so a numeric
         * statusCode still parses.
         */
        private String statusCode;

        public User getAppUser() {
            return appUser;
        }

        public void setAppUser(User appUser) {
            this.appUser = appUser;
        }

        public String getEmName() {
            return emName;
        }

        public void setEmName(String emName) {
            this.emName = emName;
        }

        public String getEmPassword() {
            return emPassword;
        }

        public void setEmPassword(String emPassword) {
            this.emPassword = emPassword;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }
    }

    /**
     * Generic request for calls whose reply holds only BaseResponse fields: logout,
     * registerVerify, updatePsw and updateBBSUser.
     */
    public static class UserBaseRequest extends ObjectRequest<BaseResponse> {
        public UserBaseRequest(int method, String url, String requestBody,
                               Response.Listener<BaseResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(new Gson().fromJson(jsonString, BaseResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }


    /**
     * list stays null when the reply has no "list" key, so callers should check for null before
     * iterating.
     */
    public static class GetUserLevelResponse extends BaseResponse {

        private List<UserLevel> list;

        public List<UserLevel> getList() {
            return list;
        }

        public void setList(List<UserLevel> list) {
            this.list = list;
        }
    }

    /**
     * Same parsing as the other request classes, but the reply is read into GetUserLevelResponse
     * so the level list is kept.
     */
    public static class GetUserLevelRequest extends ObjectRequest<GetUserLevelResponse> {
        public GetUserLevelRequest(int method, String url, String requestBody,
                                   Response.Listener<GetUserLevelResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GetUserLevelResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(new Gson().fromJson(jsonString, GetUserLevelResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

    }


    /**
     * Fetches the level descriptions with a GET. The URL is used exactly as UrlConstant returns
     * it, with no code, so the call does not need a login.
     */
    public void getUserLevelDesc(Context context, String tag,
                                 Response.Listener<GetUserLevelResponse> listener,
                                 Response.ErrorListener errorListener) {
        GetUserLevelRequest request = new GetUserLevelRequest(Request.Method.GET,
                UrlConstant.getUserLevelDesc(), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }
}
