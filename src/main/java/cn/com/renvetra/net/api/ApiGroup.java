/*
 * Wraps each forum-group endpoint in a method that builds a typed Volley request, tags it, and
 * adds it to the application's shared request queue; results come back only through the listener
 * or errorListener passed in. Each method picks a URL from UrlConstant, sometimes filled by
 * String.format with ids, URL-encoded text or a user code. Each also picks a body object: none,
 * BaseParams, one of the paging classes, a Group, or UpdateGroupParams. The nested ObjectRequest
 * subclasses differ only in the class they decode: each reads the body in the charset named by the
 * response headers, parses it with Gson and attaches cache headers. The nested response classes
 * are plain Gson targets whose field names must match the JSON keys. ApiGroup holds no instance
 * state, so one instance can serve any number of calls.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.BBSLabel;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Member;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.UserManager;

import java.net.URLEncoder;
import java.util.List;

/**
 * 发现 —— 论坛相关接口
 */
public class ApiGroup {

    public static final String TAG = "ApiGroup";

    /**
     * Paging values for callers; the methods below take pageNumber and pageSize as explicit
     * arguments, so a caller wanting twenty per page passes PAGE_COUNT itself.
     */
    public static final int PAGE_COUNT = 20;
    public static final int PAGE_MIN_COUNT = 4;

    /**
     * 推荐页的最小个数
     */
    public static final int PAGE_RECOMMND_COUNT = 4;

    /**
     * 获取官方群组列表
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getOfficalGroup(Context context,String tag, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // No body object is passed, so the request carries only the URL; GetGroupRequest decodes
        // the reply into a GroupResponse list.
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, UrlConstant.getOfficalGroup(), null, listener, errorListener);
        // The tag lets the caller cancel every request sharing it through the queue's
        // cancelAll(tag), for example when the screen that issued it closes; the same tag-then-add
        // steps repeat in every method below.
        request.setTag(tag);
        // Adding to the shared queue starts the request asynchronously; the method returns at once
        // and the outcome arrives only through listener or errorListener.
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取已创建的群组
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getCreateGroup(Context context,String tag, String userId, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // The body is a BaseParams built from the context; the URL itself has no per-user part.
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, UrlConstant.getCreateGroup(), new BaseParams(context), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取已加入的群组
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getAttendGroup(Context context,String tag, String userId, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // Same shape as getCreateGroup, differing only in the URL taken from
        // UrlConstant.getAttendGroup().
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, UrlConstant.getAttendGroup(), new BaseParams(context), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 根据用户所在的地理位置获取同城群组
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getCityGroup(Context context,String tag, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // No location argument is taken; the body is the same BaseParams from the context used by
        // the other per-user lists.
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, UrlConstant.getCityGroup(), new BaseParams(context), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 发现页群组列表
     * @param context
     * @param tag
     * @param pageNumber 页码
     * @param pageSize 每页条数
     * @param listener
     * @param errorListener
     */
    public void getOtherGroup(Context context,String tag, int pageNumber, int pageSize, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // GroupParams adds the two paging values to the BaseParams fields, e.g. passing 2 and
        // PAGE_COUNT sends pageNumber 2 and pageSize 20; nothing here remembers the page, so the
        // caller must track it.
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, UrlConstant.getOtherGroup(), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取推荐群组列表
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getRecommendGroup(Context context,String tag, int pageNumber,int pageSize, Listener<GetRecommendGroupResponse> listener, ErrorListener errorListener) {
        // A separate request type is used because this reply decodes into
        // GetRecommendGroupResponse, which also carries total.
        GetRecommendGroupRequest request = new GetRecommendGroupRequest(Request.Method.GET, UrlConstant.getRecommndGroup(), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 发现页 我的群组
     * @param context
     * @param tag
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getGroupMy(Context context,String tag,  int pageNumber, int pageSize, Listener<GroupSearchResponse> listener, ErrorListener errorListener) {
        // Decoded as GroupSearchResponse, so the result includes total alongside the list, the
        // same type the two searches return.
        GroupSearchRequest request = new GroupSearchRequest(Request.Method.GET, UrlConstant.getGroupMy(), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 同车型的聊吧列表
     * @param context
     * @param tag
     * @param carName
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getGroupCar(Context context,String tag, String carName, int pageNumber, int pageSize, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // carName is URL-encoded before it goes into the template, so a name like "A B" becomes
        // "A+B" and characters such as & or / cannot split the URL; a null carName throws
        // NullPointerException before anything is queued.
        GetGroupRequest request = new GetGroupRequest(Request.Method.GET, String.format(UrlConstant.getGroupCar(), URLEncoder.encode(carName)), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取标签列表
     * @param context
     * @param tag
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getGroupLabel(Context context,String tag, int pageNumber, int pageSize, Listener<LabelResponse> listener, ErrorListener errorListener) {
        // LabelParams does not extend BaseParams, so this body carries only the two paging values.
        GetLabelRequest request = new GetLabelRequest(Request.Method.GET, UrlConstant.getGroupLabel(), new LabelParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 创建群组
     * @param context
     * @param tag
     * @param group
     * @param listener
     * @param errorListener
     */
    public void createGroup(Context context, String tag, Group group, Listener<GroupResponse> listener, ErrorListener errorListener) {
        // POST with the Group itself as the body; the auth code is read from UserManager when the
        // call is made and must fill the template's single format specifier.
        GetGroupRequest request = new GetGroupRequest(Request.Method.POST, String.format(UrlConstant.groupCreate(), UserManager.getInstance().getAuthCode(context)), group, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 退出群组
     * @param context
     * @param tag
     * @param id
     * @param listener
     * @param errorListener
     */
    public void exitGroup(Context context, String tag, long id, Listener<ExitGroupResponse> listener, ErrorListener errorListener) {
        // Arguments fill the template in order, group id first and auth code second; changing the
        // template's specifiers without updating this call misroutes the request. This call uses
        // GET with no body.
        ExitGroupRequest request = new ExitGroupRequest(Request.Method.GET, String.format(UrlConstant.groupExit(), id, UserManager.getInstance().getAuthCode(context)), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 加入群组
     * @param context
     * @param tag
     * @param id
     * @param listener
     * @param errorListener
     */
    public void joinGroup(Context context, String tag, long id, Listener<ExitGroupResponse> listener, ErrorListener errorListener) {
        // Shares ExitGroupRequest and ExitGroupResponse with exitGroup and fills the same
        // id-then-auth-code order, but sends POST with a null body.
        ExitGroupRequest request = new ExitGroupRequest(Request.Method.POST, String.format(UrlConstant.groupJoin(), id, UserManager.getInstance().getAuthCode(context)), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 热门搜索词
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getHotWords(Context context, String tag, Listener<LabelResponse> listener, ErrorListener errorListener) {
        // Fixed paging asks for page 0 with ten entries; the reply decodes into LabelResponse just
        // as getGroupLabel's does.
        GetLabelRequest request = new GetLabelRequest(Request.Method.GET, UrlConstant.getHotWord(), new LabelParams(context,0,10), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 标签搜索
     * @param context
     * @param tag
     * @param keyTag
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void tagSearch(Context context, String tag, String keyTag, int pageNumber, int pageSize, Listener<GroupSearchResponse> listener, ErrorListener errorListener) {
        // keyTag is URL-encoded as in getGroupCar; with total in the reply a caller can tell when
        // it has loaded everything, e.g. total 45 with pageSize 20 takes three pages.
        GroupSearchRequest request = new GroupSearchRequest(Request.Method.GET, String.format(UrlConstant.tagSearch(), URLEncoder.encode(keyTag)), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 标题搜索
     * @param context
     * @param tag
     * @param name
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void nameSearch(Context context, String tag, String name, int pageNumber, int pageSize, Listener<GroupSearchResponse> listener, ErrorListener errorListener) {
        // Identical to tagSearch except for the template, so both searches can share the same
        // result handling.
        GroupSearchRequest request = new GroupSearchRequest(Request.Method.GET, String.format(UrlConstant.nameSearch(), URLEncoder.encode(name)), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取群组详情
     * @param context
     * @param tag
     * @param isLogin 已登录时附带用户参数
     * @param groupId
     * @param listener
     * @param errorListener
     */
    public void groupInfo(Context context, String tag, boolean isLogin,  long groupId, Listener<GroupInfoResponse> listener, ErrorListener errorListener) {
        // When isLogin is false the body is null and no BaseParams is built; when true a
        // BaseParams from the context is sent. groupId fills the template's only argument.
        GetGroupInfoRequest request = new GetGroupInfoRequest(Request.Method.GET, String.format(UrlConstant.groupInfo(), groupId), isLogin ? new BaseParams(context) : null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取群成员列表
     * @param context
     * @param tag
     * @param groupId
     * @param pageNumber
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void getGroupMemberList(Context context, String tag,  long groupId, int pageNumber, int pageSize, Listener<GroupMemberListResponse> listener, ErrorListener errorListener) {
        // groupId goes into the URL and paging into the GroupParams body; each page decodes into a
        // GroupMemberListResponse holding Member objects.
        GetGroupMemberListRequest request = new GetGroupMemberListRequest(Request.Method.GET, String.format(UrlConstant.getGroupMemberList(), groupId), new GroupParams(context,pageNumber,pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 删除圈子
     * @param context
     * @param tag
     * @param groupId
     * @param listener
     * @param errorListener
     */
    public void deleteGroup(Context context, String tag,long groupId, Listener<DeleteGroupResponse> listener, ErrorListener errorListener) {
        // POST with no body; groupId then the auth code fill the template, the same order
        // exitGroup uses.
        DeleteGroupRequest request = new DeleteGroupRequest(Request.Method.POST, String.format(UrlConstant.groupDelete(), groupId, UserManager.getInstance().getAuthCode(context)), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Sends new tags, city, picture and category in one POST; the four strings travel in an
     * UpdateGroupParams body while groupId and the auth code fill the URL template in that order.
     */
    public void updateGroup(Context context, String tag,long groupId,String tags,String city,String pic,String category, Listener<UpdateGroupResponse> listener, ErrorListener errorListener) {
        UpdateGroupRequest request = new UpdateGroupRequest(Request.Method.POST, String.format(UrlConstant.groupUpdate(), groupId, UserManager.getInstance().getAuthCode(context)), new UpdateGroupParams(tags,city,pic,category), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Acts on one member of a group. Unlike the methods above, the user code comes from a fresh
     * BaseParams's getCode() rather than UserManager, and it is the first template argument,
     * followed by userId and groupId.
     */
    public void groupUserShutUp(Context context, String tag,long userId,long groupId, Listener<BaseResponse> listener, ErrorListener errorListener) {
        GroupUserRequest request = new GroupUserRequest(Request.Method.POST, String.format(UrlConstant.groupUserShutup(), new BaseParams(context).getCode(), userId, groupId), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same argument order as groupUserShutUp (code, userId, groupId); only the template differs.
     */
    public void groupUserSetManager(Context context, String tag,long userId,long groupId, Listener<BaseResponse> listener, ErrorListener errorListener) {
        GroupUserRequest request = new GroupUserRequest(Request.Method.POST, String.format(UrlConstant.groupUserSetManager(), new BaseParams(context).getCode(), userId, groupId), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same argument order again, so these three calls share GroupUserRequest and one kind of
     * result.
     */
    public void groupUserDelete(Context context, String tag, long userId, long groupId, Listener<BaseResponse> listener, ErrorListener errorListener) {
        GroupUserRequest request = new GroupUserRequest(Request.Method.POST, String.format(UrlConstant.groupUserDelete(), new BaseParams(context).getCode(), userId, groupId), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Here groupId comes first and the code second, the reverse of the member-action calls above,
     * so each template must keep its own order.
     */
    public void groupUserPermission(Context context, String tag,long groupId, Listener<GroupUserPermissionResponse> listener, ErrorListener errorListener) {
        GroupUserPermissionRequest request = new GroupUserPermissionRequest(Request.Method.GET, String.format(UrlConstant.groupUserPermission(), groupId, new BaseParams(context).getCode()), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 邀请回复
     * @param id 邀请的id
     * @param result true表示同意；false表示拒绝
     */
    public void groupReplyInvent(Context context, String tag, long id, boolean result, Listener<BaseResponse> listener, ErrorListener errorListener){
        // The code, invitation id and boolean fill the template in that order; a boolean formatted
        // with %s or %b becomes the text "true" or "false".
        GroupReplyInventRequest request = new GroupReplyInventRequest(Request.Method.POST, String.format(UrlConstant.groupReplyInvent(),
                new BaseParams(context).getCode(), id , result),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Decodes group-list replies; shared by getOfficalGroup, getCreateGroup, getAttendGroup,
     * getCityGroup, getOtherGroup, getGroupCar and createGroup.
     */
    public static class GetGroupRequest extends ObjectRequest<GroupResponse> {

        /**
         * Only forwards to ObjectRequest, which decides how requestBody is sent.
         */
        public GetGroupRequest(int method, String url, Object requestBody, Listener<GroupResponse> listener,
                               ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        /**
         * Volley runs this on a worker thread; its return value decides whether listener or
         * errorListener is called afterwards on the main thread.
         */
        @Override
        protected Response<GroupResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                // Uses the charset named in the Content-Type header, falling back to UTF-8 when
                // none is given; an unsupported charset name throws and lands in the catch below.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                // Gson fills fields by name and leaves any key missing from the JSON at its
                // default (null, 0 or false); an empty body yields null, which is still delivered
                // as a success.
                GroupResponse resJson = new Gson().fromJson(jsonString, GroupResponse.class);
                // The cache entry built from the response headers lets the queue's cache reuse
                // this reply as far as those headers allow.
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, malformed JSON included, is wrapped as a ParseError so the caller's
                // errorListener receives it instead of the listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Decodes search-style pages carrying total; used by getGroupMy, tagSearch and nameSearch,
     * with the same parsing steps as GetGroupRequest.
     */
    public static class GroupSearchRequest extends ObjectRequest<GroupSearchResponse> {

        public GroupSearchRequest(int method, String url, Object requestBody, Listener<GroupSearchResponse> listener,
                               ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GroupSearchResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                // A total missing from the JSON stays 0, so callers cannot tell "no total sent"
                // from "zero results" by this field alone.
                GroupSearchResponse resJson = new Gson().fromJson(jsonString, GroupSearchResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used only by groupInfo; the decoded object holds the group's details directly rather than in
     * a list.
     */
    public static class GetGroupInfoRequest extends ObjectRequest<GroupInfoResponse> {

        public GetGroupInfoRequest(int method, String url, Object requestBody, Listener<GroupInfoResponse> listener,
                               ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GroupInfoResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                GroupInfoResponse resJson = new Gson().fromJson(jsonString, GroupInfoResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by getGroupMemberList to decode each page of members.
     */
    public static class GetGroupMemberListRequest extends ObjectRequest<GroupMemberListResponse> {

        public GetGroupMemberListRequest(int method, String url, Object requestBody, Listener<GroupMemberListResponse> listener,
                                   ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GroupMemberListResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                GroupMemberListResponse resJson = new Gson().fromJson(jsonString,GroupMemberListResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Shared by getGroupLabel and getHotWords, so both decode into LabelResponse.
     */
    public static class GetLabelRequest extends ObjectRequest<LabelResponse> {

        public GetLabelRequest(int method, String url, Object requestBody, Listener<LabelResponse> listener,
                                         ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<LabelResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                LabelResponse resJson = new Gson().fromJson(jsonString, LabelResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Shared by exitGroup and joinGroup; the reply carries the two ids read into
     * ExitGroupResponse.
     */
    public static class ExitGroupRequest extends ObjectRequest<ExitGroupResponse> {

        public ExitGroupRequest(int method, String url, Object requestBody, Listener<ExitGroupResponse> listener,
                                   ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<ExitGroupResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                ExitGroupResponse resJson = new Gson().fromJson(jsonString, ExitGroupResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by deleteGroup; a successful reply carries only BaseResponse fields.
     */
    public static class DeleteGroupRequest extends ObjectRequest<DeleteGroupResponse> {

        public DeleteGroupRequest(int method, String url, Object requestBody, Listener<DeleteGroupResponse> listener,
                                ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<DeleteGroupResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                DeleteGroupResponse resJson = new Gson().fromJson(jsonString, DeleteGroupResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by updateGroup; the reply decodes into a group list.
     */
    public static class UpdateGroupRequest extends ObjectRequest<UpdateGroupResponse> {

        public UpdateGroupRequest(int method, String url, Object requestBody, Listener<UpdateGroupResponse> listener,
                                  ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<UpdateGroupResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                UpdateGroupResponse resJson = new Gson().fromJson(jsonString, UpdateGroupResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by getRecommendGroup.
     */
    public static class GetRecommendGroupRequest extends ObjectRequest<GetRecommendGroupResponse> {

        public GetRecommendGroupRequest(int method, String url, Object requestBody, Listener<GetRecommendGroupResponse> listener,
                                  ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GetRecommendGroupResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                GetRecommendGroupResponse resJson = new Gson().fromJson(jsonString, GetRecommendGroupResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Shared by groupUserShutUp, groupUserSetManager and groupUserDelete, decoding into the plain
     * BaseResponse.
     */
    public static class GroupUserRequest extends ObjectRequest<BaseResponse> {

        public GroupUserRequest(int method, String url, Object requestBody, Listener<BaseResponse> listener,
                                        ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                // BaseResponse is decoded directly, so only the fields it declares are kept and
                // any other keys in the JSON are ignored by Gson.
                BaseResponse resJson = new Gson().fromJson(jsonString, BaseResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by groupUserPermission.
     */
    public static class GroupUserPermissionRequest extends ObjectRequest<GroupUserPermissionResponse> {

        public GroupUserPermissionRequest(int method, String url, Object requestBody, Listener<GroupUserPermissionResponse> listener,
                                ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GroupUserPermissionResponse> parseNetworkResponse(NetworkResponse response) {

            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                GroupUserPermissionResponse resJson = new Gson().fromJson(jsonString, GroupUserPermissionResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Paging body that also carries everything BaseParams holds, since it extends it; the setters
     * allow changing the page on an existing instance, though each method here builds a new one
     * per call.
     */
    public static class GroupParams extends BaseParams {
        private int pageNumber;
        private int pageSize;

        public GroupParams(Context context, int number, int size) {
            // Java requires super(context) first, so the BaseParams part is filled from the
            // context before the paging fields are set.
            super(context);
            pageNumber = number;
            pageSize = size;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /**
     * Paging-only body: it does not extend BaseParams, so label requests send no user fields, and
     * the context argument is not kept.
     */
    public static class LabelParams {
        private int pageNumber;
        private int pageSize;

        public LabelParams(Context context, int number, int size) {
            pageNumber = number;
            pageSize = size;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /**
     * Body for updateGroup. The fields have no accessors, so only reflection-based serialization
     * can read them; any of the four may be null as passed by the caller.
     */
    public static class UpdateGroupParams {
        private String tags;
        private String city;
        private String pic;
        private String category;

        public UpdateGroupParams(String tags, String city, String pic, String category) {
            this.tags = tags;
            this.city = city;
            this.pic = pic;
            this.category = category;
        }
    }

    /**
     * Gson target for group lists; beyond BaseResponse's fields only list is read, and a JSON key
     * named differently leaves it null.
     */
    public static class GroupResponse extends BaseResponse {
        private List<Group> list;

        public List<Group> getList() {
            return list;
        }

        public void setList(List<Group> list) {
            this.list = list;
        }
    }

    /**
     * Like GroupResponse with an extra total read from the JSON key of that name; it is 0 when
     * absent.
     */
    public static class GroupSearchResponse extends BaseResponse {
        private int total;
        private List<Group> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<Group> getList() {
            return list;
        }

        public void setList(List<Group> list) {
            this.list = list;
        }
    }

    /**
     * Gson target for label and hot-word lists, holding BBSLabel items.
     */
    public static class LabelResponse extends BaseResponse {
        private List<BBSLabel> list;

        public List<BBSLabel> getList() {
            return list;
        }

        public void setList(List<BBSLabel> list) {
            this.list = list;
        }
    }

    /**
     * Gson target for groupInfo; each field name must equal its JSON key, and missing keys leave
     * objects null, numbers 0 and booleans false.
     */
    public static class GroupInfoResponse extends BaseResponse {
        private String name;
        private String capitalName;
        private String capitalPic;
        private String city;
        /**
         * A quoted non-numeric value or a number too large for a long makes Gson throw, which the
         * request turns into a ParseError.
         */
        private long addTime;
        private String tags;
        private int totalPeople;
        private String type;
        private int groupPostCount;
        /**
         * Decoded as-is and null when the key is absent, so callers must check before iterating.
         */
        private List<String> memberPics;
        /**
         * Gson matches this field by the name join; the getter is named isJoin, but Gson reads
         * fields, not getters, so renaming the field changes the key.
         */
        private boolean join;
        private long capitalId;
        private String loginRole;

        public String getCapitalName() {
            return capitalName;
        }

        public void setCapitalName(String capitalName) {
            this.capitalName = capitalName;
        }

        public String getCapitalPic() {
            return capitalPic;
        }

        public void setCapitalPic(String capitalPic) {
            this.capitalPic = capitalPic;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public int getTotalPeople() {
            return totalPeople;
        }

        public void setTotalPeople(int totalPeople) {
            this.totalPeople = totalPeople;
        }

        public List<String> getMemberPics() {
            return memberPics;
        }

        public void setMemberPics(List<String> memberPics) {
            this.memberPics = memberPics;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isJoin() {
            return join;
        }

        public void setJoin(boolean join) {
            this.join = join;
        }

        public long getCapitalId() {
            return capitalId;
        }

        public void setCapitalId(long capitalId) {
            this.capitalId = capitalId;
        }

        public int getGroupPostCount() {
            return groupPostCount;
        }

        public void setGroupPostCount(int groupPostCount) {
            this.groupPostCount = groupPostCount;
        }

        public String getLoginRole() {
            return loginRole;
        }

        public void setLoginRole(String loginRole) {
            this.loginRole = loginRole;
        }
    }

    /**
     * Gson target for member pages, holding Member items; list is null if the key is absent.
     */
    public static class GroupMemberListResponse extends BaseResponse {
        private List<Member> list;

        public List<Member> getList() {
            return list;
        }

        public void setList(List<Member> list) {
            this.list = list;
        }
    }

    /**
     * Shared result of join and exit; id and gid come from JSON keys of the same names and are 0
     * when absent.
     */
    public static class ExitGroupResponse extends BaseResponse {
        private long id;
        private long gid;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getGid() {
            return gid;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }
    }

    /**
     * No fields of its own; a delete result exposes only what BaseResponse declares.
     */
    public static class DeleteGroupResponse extends BaseResponse {
    }

    /**
     * Decodes the update result into a group list under the same list key as GroupResponse.
     */
    public static class UpdateGroupResponse extends BaseResponse {
        private List<Group> list;

        public List<Group> getList() {
            return list;
        }

        public void setList(List<Group> list) {
            this.list = list;
        }
    }

    /**
     * Same fields as GroupSearchResponse, kept as a separate class so the recommend request has
     * its own type.
     */
    public static class GetRecommendGroupResponse extends BaseResponse {
        private List<Group> list;
        private int total;

        public List<Group> getList() {
            return list;
        }

        public void setList(List<Group> list) {
            this.list = list;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    /**
     * Gson target for groupUserPermission; shutUp and type come from JSON keys of the same names,
     * and shutUp reads false when the key is omitted.
     */
    public static class GroupUserPermissionResponse extends BaseResponse {
        private long userId;
        private long groupId;
        private String type;
        private boolean shutUp;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isShutUp() {
            return shutUp;
        }

        public void setShutUp(boolean shutUp) {
            this.shutUp = shutUp;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getGroupId() {
            return groupId;
        }

        public void setGroupId(long groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Used by groupReplyInvent; parses into BaseResponse with the same steps as GroupUserRequest,
     * as a distinct class for the reply call.
     */
    public static class GroupReplyInventRequest extends ObjectRequest<BaseResponse> {

        public GroupReplyInventRequest(int method, String url, Object requestBody,
                                       Listener<BaseResponse> listener,
                                       ErrorListener errorListener) {
            super(method,url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString"+jsonString);
                BaseResponse resJson = new Gson().fromJson(jsonString,  BaseResponse.class);
                return Response.success(resJson, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

}
