/*
 * Loads the hot-recommendation feed of groups, topics and activities. getHotRecommendationList
 * picks the logged-in or anonymous URL, sends a GET GetHotRecommendationListRequest through the
 * shared Volley queue, and parseNetworkResponse decodes the body into
 * GetHotRecommendationListResponse. getList then merges the three typed lists into one list for
 * display.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Activity;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 类属性与网络接口相关联
 */
public class ApiHotRecommendation {
    public static final String TAG = "ApiHotRecommendation";
    public ApiHotRecommendation() {

    }


    /**
     * 获取热门推荐
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getHotRecommendationList(Context context, String tag, boolean islogin, Response.Listener<GetHotRecommendationListResponse> listener, Response.ErrorListener errorListener){
        // When islogin is true, the BaseParams code is put into the URL template with
        // String.format; otherwise the URL without a code is used. The flag comes from the caller,
        // and nothing here checks the login state itself.
        String url = islogin ? String.format(UrlConstant.getHotRecommendationListWithCode(), new BaseParams(context).getCode())
                : UrlConstant.getHotRecommendationList();

        GetHotRecommendationListRequest request = new GetHotRecommendationListRequest(Request.Method.GET
                , url
                , null
                , listener
                , errorListener);
        // Tagging allows the caller to cancel this request through the queue with the same tag.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取热门推荐
     */
    public static class GetHotRecommendationListRequest extends ObjectRequest<GetHotRecommendationListResponse> {

        public GetHotRecommendationListRequest(int method, String url, String requestData, Response.Listener<GetHotRecommendationListResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetHotRecommendationListResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                GetHotRecommendationListResponse result = gson.fromJson(jsonString, GetHotRecommendationListResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Parse failures, such as malformed JSON or a list element of the wrong shape,
                // reach the error listener as a ParseError.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 获取热门推荐
     */
    public static class GetHotRecommendationListResponse extends BaseResponse {
        /**
         * Gson fills these from the keys list1, list2 and list3, and each list's element type
         * decides how its entries are decoded.
         */
        private List<Group> list1;//热门小组列表
        private List<Topic> list2;//热门话题列表
        private List<Activity> list3;//热门活动列表

        /**
         * Returns a new list on each call, with groups first, then topics, then activities, so
         * callers must check each element's type. For example, 2 groups, no topics key and 1
         * activity give [group, group, activity].
         */
        public List<Object> getList() {
            List<Object> list = new ArrayList<>();
            // A list the server leaves out (e.g. no hot topics) is null after parsing.
            if (list1 != null) {
                list.addAll(list1);
            }
            if (list2 != null) {
                list.addAll(list2);
            }
            if (list3 != null) {
                list.addAll(list3);
            }
            return list;
        }

        public List<Group> getList1() {
            return list1;
        }

        public void setList1(List<Group> list1) {
            this.list1 = list1;
        }

        public List<Topic> getList2() {
            return list2;
        }

        public void setList2(List<Topic> list2) {
            this.list2 = list2;
        }

        public List<Activity> getList3() {
            return list3;
        }

        public void setList3(List<Activity> list3) {
            this.list3 = list3;
        }
    }
}
