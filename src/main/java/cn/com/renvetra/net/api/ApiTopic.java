/*
 * Wraps the forum topic endpoints as Volley requests. Each public method builds a URL from a
 * UrlConstant template, pairs it with a parameter object, and picks a nested request class that
 * decodes the reply into a matching response type. It then tags the request and adds it to the
 * shared queue from YJXApplication. Reads use GET with paging or group parameters. Writes use
 * POST, put the value of BaseParams.getCode() into the URL, and send either a body object or null.
 * Results reach callers only through the listener pair passed in, and the class keeps no state
 * between calls.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Topic;
import cn.com.renvetra.net.model.TopicDetail;
import cn.com.renvetra.net.model.TopicReply;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * 论坛
 * 
 */
public class ApiTopic {
    public final static String TAG = "ApiTopic";
    public final static int PAGE_COUNT = 20;

    /**
     * 帖子搜索
     * 
     * @param context
     * @param tag
     * @param title
     * @param listener
     * @param errorListener
     */
    public void topicSearch(Context context, String tag, String title,
            int startPage, int pageSize,
            Response.Listener<TopicSearchResponse> listener,
            Response.ErrorListener errorListener) {
        // The search title and the paging pair travel in TopicParams. The URL from
        // UrlConstant.topicSearch() is used as returned, without String.format.
        TopicSearchRequest request = new TopicSearchRequest(Request.Method.GET,
                UrlConstant.topicSearch(), new TopicParams(context, title,
                        startPage, pageSize), listener, errorListener);
        // The tag lets callers cancel this request, and any other request sharing the same tag,
        // through the queue's cancelAll(tag).
        request.setTag(tag);
        // Adding the request to the queue is the step that sends it. The method returns at once,
        // and the result arrives later through listener or errorListener.
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取帖子列表-按群组搜索
     * 
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void topicSearchByGroup(Context context, String tag, long id,
            int startPage, int pageSize,
            Response.Listener<TopicResponse> listener,
            Response.ErrorListener errorListener) {
        // The group id is formatted into the URL itself. TopicGroupParams carries only the page
        // number and size on top of what BaseParams builds from the context.
        GetTopicRequest request = new GetTopicRequest(Request.Method.GET,
                String.format(UrlConstant.topicSearchByGroup(), id),
                new TopicGroupParams(context, startPage, pageSize), listener,
                errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取帖子列表-精帖列表
     * 
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void topicGood(Context context, String tag, long id, int startPage,
            int pageSize, Response.Listener<TopicResponse> listener,
            Response.ErrorListener errorListener) {
        // Unlike topicSearchByGroup, the group id goes into the parameter object as gid and the
        // URL is used unformatted. Both calls decode to TopicResponse.
        GetTopicRequest request = new GetTopicRequest(Request.Method.GET,
                UrlConstant.topicGood(), new TopicGoodGroupParams(context, id,
                        startPage, pageSize), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取帖子列表-置顶及重要
     * 
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void topicTop(Context context, String tag, long id,
            Response.Listener<TopicResponse> listener,
            Response.ErrorListener errorListener) {
        // No paging values are sent here: TopicTopParams carries only the group id, so this call
        // has no page to request.
        GetTopicRequest request = new GetTopicRequest(Request.Method.GET,
                UrlConstant.topicTop(), new TopicTopParams(context, id),
                listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取帖子详情
     * 
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void topicContent(Context context, String tag, long id,
            Response.Listener<TopicDetailResponse> listener,
            Response.ErrorListener errorListener) {
        // The topic id is formatted into the URL and a plain BaseParams built from the context is
        // the body. The reply is decoded into TopicDetailResponse, whose post field holds the
        // detail.
        GetTopicDetailRequest request = new GetTopicDetailRequest(
                Request.Method.GET, String.format(UrlConstant.topicContent(), id), new BaseParams(context),
                listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取帖子评论
     * 
     * @param context
     * @param tag
     * @param id
     * @param startPage
     * @param pageSize
     * @param listener
     * @param errorListener
     */
    public void topicReply(Context context, String tag, long id, int startPage,
            int pageSize, Response.Listener<TopicReplyResponse> listener,
            Response.ErrorListener errorListener) {
        // Reuses TopicGroupParams only for its paging fields. The topic id goes into the URL, and
        // the replies decode into TopicReplyResponse.
        GetTopicReplyRequest request = new GetTopicReplyRequest(
                Request.Method.GET, String.format(UrlConstant.topicReply(), id),
                new TopicGroupParams(context, startPage, pageSize), listener,
                errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 发表评论--针对话题或回复
     * 
     * @param context
     * @param tag
     * @param id
     * @param content
     * @param urls
     * @param listener
     * @param errorListener
     */
    public void replyTopic(Context context, String tag, String id,
            String content, String urls,
            Response.Listener<TopicReplyDetailResponse> listener,
            Response.ErrorListener errorListener) {
        // A BaseParams is built only to read getCode(), which fills the URL template. The target
        // id, a String here, travels in the body with the content and resource URLs.
        TopicReplyRequest request = new TopicReplyRequest(Request.Method.POST,
                String.format(UrlConstant.replyTopic(), new BaseParams(context).getCode()),
                new ReplyTopicParams(id, content, urls), listener,
                errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 发布主题
     * 
     * @param context
     * @param tag
     * @param gid
     * @param title
     * @param content
     * @param resourceUrls
     * @param listener
     * @param errorListener
     */
    public void publishTopic(Context context, String tag, long gid,
            String title, String content, String resourceUrls, Response.Listener<TopicDetailResponse> listener,
            Response.ErrorListener errorListener) {
        // Shares GetTopicDetailRequest with topicContent, so a publish reply is decoded the same
        // way as a fetched topic, into TopicDetailResponse.
        GetTopicDetailRequest request = new GetTopicDetailRequest(
                Request.Method.POST,
                String.format(UrlConstant.publishTopic(), new BaseParams(context)
                        .getCode()), new PublishTopicParams(gid, title,
                        content, resourceUrls), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 设置精华帖
     * 
     * @param context
     * @param tag
     * @param id
     * @param setting
     * @param listener
     * @param errorListener
     */
    public void setTopicGood(Context context, String tag, String id,
            boolean setting, Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        // The boolean is sent unchanged next to the id. This method and setTopicTop differ only in
        // the URL template; both use SetTopicTopGoodParams and TopicRequest.
        TopicRequest request = new TopicRequest(
                Request.Method.POST,
                String.format(UrlConstant.setTopicGood(), new BaseParams(context)
                        .getCode()), new SetTopicTopGoodParams(id, setting),
                listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 设置置顶帖
     * 
     * @param context
     * @param tag
     * @param id
     * @param setting
     * @param listener
     * @param errorListener
     */
    public void setTopicTop(Context context, String tag, String id,
            boolean setting, Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        // Same body type as setTopicGood; only the UrlConstant.setTopicTop() template changes, and
        // the reply is decoded as BaseResponse.
        TopicRequest request = new TopicRequest(
                Request.Method.POST,
                String.format(UrlConstant.setTopicTop(), new BaseParams(context)
                        .getCode()), new SetTopicTopGoodParams(id, setting),
                listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 收藏
     * 
     * @param context
     * @param tag
     * @param id
     * @param listener
     * @param errorListener
     */
    public void collectTopic(Context context, String tag, long id,
            Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        // Both values go into the URL: getCode() is the first format argument and id the second,
        // so the template's placeholders must take them in that order. The body is null, leaving
        // body handling to ObjectRequest.
        TopicRequest request = new TopicRequest(Request.Method.POST,
                String.format(
                        UrlConstant.collectTopic(),
                        new BaseParams(context).getCode(), id),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same shape as collectTopic: code and id in the URL, a null body, and the reply decoded as
     * BaseResponse.
     */
    public void reportTopic(Context context, String tag, long id,
            Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        TopicRequest request = new TopicRequest(Request.Method.POST,
                String.format(
                        UrlConstant.reportTopic(),
                        new BaseParams(context).getCode(), id),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same URL-only shape, but the reply decodes to DisableTopicResponse, which adds no fields to
     * BaseResponse. The listener therefore sees the same data in its own type.
     */
    public void disableTopic(Context context, String tag, long id,
            Response.Listener<DisableTopicResponse> listener,
            Response.ErrorListener errorListener) {
        DisableTopicRequest request = new DisableTopicRequest(
                Request.Method.POST,
                String.format(
                        UrlConstant.disableTopic(),
                        new BaseParams(context).getCode(), id),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same as reportTopic apart from the UrlConstant.closeTopic() template.
     */
    public void closeTopic(Context context, String tag, long id,
            Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        TopicRequest request = new TopicRequest(Request.Method.POST,
                String.format(
                        UrlConstant.closeTopic(),
                        new BaseParams(context).getCode(), id),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same pattern with UrlConstant.deleteTopic(). The request only reaches the server; no local
     * list is changed by this class.
     */
    public void deleteTopic(Context context, String tag, long id,
            Response.Listener<BaseResponse> listener,
            Response.ErrorListener errorListener) {
        TopicRequest request = new TopicRequest(Request.Method.POST,
                String.format(
                        UrlConstant.deleteTopic(),
                        new BaseParams(context).getCode(), id),
                null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 更新帖子
     * 
     * @param context
     * @param tag
     * @param id
     * @param listener
     * @param errorListener
     */
    public void topicUpdate(Context context, String tag, long id, String title, String content, String resourceUrls,
            Response.Listener<TopicDetailResponse> listener,
            Response.ErrorListener errorListener) {
        // Unlike topicContent, the topic id goes in the TopicUpdateParams body and the URL carries
        // only getCode(). The reply is decoded as a TopicDetailResponse.
        GetTopicDetailRequest request = new GetTopicDetailRequest(Request.Method.POST,
                String.format(
                        UrlConstant.topicUpdate(),
                        new BaseParams(context).getCode()),
                new TopicUpdateParams(id, title, content, resourceUrls), listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Search parameters: the title plus the page number and size fields inherited from PageParams.
     * The constructor writes those inherited fields directly rather than passing them to a
     * superclass constructor.
     */
    public static class TopicParams extends PageParams {

        private String title;

        public TopicParams(Context context, String title, int startPage,
                int pageSize) {
            this.pageNumber = startPage;
            this.pageSize = pageSize;
            this.title = title;
        }

        /**
         * These overrides read and write the same inherited fields the constructor set, so later
         * changes replace the start page and size.
         */
        @Override
        public int getPageNumber() {
            return pageNumber;
        }

        @Override
        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        @Override
        public int getPageSize() {
            return pageSize;
        }

        @Override
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adds page number and size to BaseParams. It is shared by the group and reply list calls and,
     * through TopicGoodGroupParams, by the good-topic list.
     */
    public static class TopicGroupParams extends BaseParams {

        private int pageNumber;
        private int pageSize;

        public TopicGroupParams(Context context, int startPage, int pageSize) {
            super(context);
            this.pageNumber = startPage;
            this.pageSize = pageSize;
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
     * Extends the paging parameters with the group id, stored as gid, which topicGood needs
     * because its URL carries no id.
     */
    public static class TopicGoodGroupParams extends TopicGroupParams {
        private long gid;

        public TopicGoodGroupParams(Context context, long id, int startPage, int pageSize) {
            super(context, startPage, pageSize);
            this.gid = id;
        }

        public long getGid() {
            return gid;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }
    }

    /**
     * Group id on top of BaseParams, without paging; used by topicTop.
     */
    public static class TopicTopParams extends BaseParams {
        private long gid;

        public TopicTopParams(Context context, long id) {
            super(context);
            this.gid = id;
        }

        public long getGid() {
            return gid;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }

    }

    /**
     * POST body for replyTopic. It neither extends BaseParams nor takes a context, and it has no
     * accessors, so anything turning it into a request body must read the fields directly.
     */
    public static class ReplyTopicParams {
        private String id;
        private String content;
        private String resourceUrls;

        public ReplyTopicParams(String id, String content, String resourceUrls) {
            this.id = id;
            this.content = content;
            this.resourceUrls = resourceUrls;
        }
    }

    /**
     * POST body for publishTopic: group id, title, content and resource URLs, all fixed at
     * construction and without accessors.
     */
    public static class PublishTopicParams {
        private long gid;
        private String title;
        private String content;
        private String resourceUrls;

        public PublishTopicParams(long gid, String title, String content,
                String resourceUrls) {
            this.gid = gid;
            this.title = title;
            this.content = content;
            this.resourceUrls = resourceUrls;
        }
    }

    /**
     * Shared body for setTopicGood and setTopicTop: the id as a String and the flag.
     */
    public static class SetTopicTopGoodParams {
        private String id;
        private boolean setting;

        public SetTopicTopGoodParams(String id, boolean setting) {
            this.id = id;
            this.setting = setting;
        }
    }
    
    /**
     * Body for topicUpdate. Here the topic id is a long, while ReplyTopicParams and
     * SetTopicTopGoodParams hold their ids as Strings.
     */
    public static class TopicUpdateParams {
        private long id;
        private String title;
        private String content;
        private String resourceUrls;

        public TopicUpdateParams(long id, String title, String content,
                String resourceUrls) {
            this.id = id;
            this.title = title;
            this.content = content;
            this.resourceUrls = resourceUrls;
        }
    }

    /**
     * Decodes search replies into TopicSearchResponse. The request classes below repeat this parse
     * and differ only in the target class.
     */
    public static class TopicSearchRequest extends
            ObjectRequest<TopicSearchResponse> {

        public TopicSearchRequest(int method, String url, Object requestBody,
                Response.Listener<TopicSearchResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<TopicSearchResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                // Volley calls this off the main thread. The charset comes from the Content-Type
                // header, and a body without a charset declaration is read as UTF-8.
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                // parseCacheHeaders builds the cache entry from the response headers, so Volley
                // may answer later requests for the same URL from cache as those headers allow.
                return Response.success(
                        new Gson().fromJson(jsonString,
                                TopicSearchResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, such as an unknown charset name or JSON that does not fit the
                // class, becomes a ParseError delivered to the error listener instead of the
                // success listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Search result: a total count next to one page of topics. Gson fills both by field name, and
     * an absent field keeps its default of 0 or null.
     */
    public static class TopicSearchResponse extends BaseResponse {
        private int total;
        private List<Topic> list;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<Topic> getList() {
            return list;
        }

        public void setList(List<Topic> list) {
            this.list = list;
        }

    }

    /**
     * Shared by the group, good and top list calls, all of which decode to TopicResponse.
     */
    public static class GetTopicRequest extends ObjectRequest<TopicResponse> {

        public GetTopicRequest(int method, String url, Object requestBody,
                Response.Listener<TopicResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<TopicResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString, TopicResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Topic list without a total, unlike TopicSearchResponse. The list stays null if the JSON has
     * no list field.
     */
    public static class TopicResponse extends BaseResponse {
        private List<Topic> list;

        public List<Topic> getList() {
            return list;
        }

        public void setList(List<Topic> list) {
            this.list = list;
        }
    }

    /**
     * Shared by topicContent, publishTopic and topicUpdate, so all three listeners receive the
     * same type.
     */
    public static class GetTopicDetailRequest extends
            ObjectRequest<TopicDetailResponse> {

        public GetTopicDetailRequest(int method, String url, Object requestBody,
                Response.Listener<TopicDetailResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<TopicDetailResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString,
                                TopicDetailResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Only this parser in the class logs the exception before wrapping it.
                Log.d("zzz", "e--" + e.toString());
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Detail replies put the topic under the post field.
     */
    public static class TopicDetailResponse extends BaseResponse {
        private TopicDetail post;

        public TopicDetail getPost() {
            return post;
        }

        public void setPost(TopicDetail post) {
            this.post = post;
        }
    }

    /**
     * Decodes the paged reply lists for topicReply.
     */
    public static class GetTopicReplyRequest extends
            ObjectRequest<TopicReplyResponse> {

        public GetTopicReplyRequest(int method, String url, Object requestBody,
                Response.Listener<TopicReplyResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<TopicReplyResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString,
                                TopicReplyResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    public static class TopicReplyResponse extends BaseResponse {
        private List<TopicReply> list;

        public List<TopicReply> getList() {
            return list;
        }

        public void setList(List<TopicReply> list) {
            this.list = list;
        }

    }

    /**
     * Returned by replyTopic, with the reply object under the reply field.
     */
    public static class TopicReplyDetailResponse extends BaseResponse {
        private TopicReply reply;

        public TopicReply getReply() {
            return reply;
        }

        public void setReply(TopicReply reply) {
            this.reply = reply;
        }

    }

    /**
     * Generic action request that decodes only the BaseResponse fields. It is used by the
     * set-good, set-top, collect, report, close and delete calls.
     */
    public static class TopicRequest extends ObjectRequest<BaseResponse> {

        public TopicRequest(int method, String url, Object requestBody,
                Response.Listener<BaseResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString, BaseResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used by replyTopic so its listener receives the reply object.
     */
    public static class TopicReplyRequest extends
            ObjectRequest<TopicReplyDetailResponse> {

        public TopicReplyRequest(int method, String url, Object requestBody,
                Response.Listener<TopicReplyDetailResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<TopicReplyDetailResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString,
                                TopicReplyDetailResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Used only by disableTopic.
     */
    public static class DisableTopicRequest extends
            ObjectRequest<DisableTopicResponse> {

        public DisableTopicRequest(int method, String url, Object requestBody,
                Response.Listener<DisableTopicResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<DisableTopicResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(new Gson().fromJson(jsonString,
                        DisableTopicResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * Adds nothing to BaseResponse; it gives disableTopic its own listener type.
     */
    public static class DisableTopicResponse extends BaseResponse {

    }

}
