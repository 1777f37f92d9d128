/*
 * Fetches the hot search words for the search screen. getHotWords adds a GET HotWordRequest with
 * no body to the shared Volley queue. parseNetworkResponse decodes the JSON into HotWordResponse,
 * whose entries are Advert objects, and delivers it to the listener, or delivers a ParseError to
 * the error listener.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Advert;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * 热搜词
 */
public class ApiHotWord {
    public static final String TAG = "ApiHotWord";
    public ApiHotWord() {

    }


    /**
     * 获取热搜词
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getHotWords(Context context, String tag, Response.Listener<HotWordResponse> listener, Response.ErrorListener errorListener){

        // The URL comes from UrlConstant with nothing substituted, so the request is the same
        // whether or not a user is logged in.
        HotWordRequest request = new HotWordRequest(Request.Method.GET
                , UrlConstant.getHotWord()
                , null
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     *  获取热搜词
     */
    public static class HotWordRequest extends ObjectRequest<HotWordResponse> {

        public HotWordRequest(int method, String url, String requestData, Response.Listener<HotWordResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        /**
         * Volley runs this on a worker thread; the returned Response is handed to the listener on
         * the main thread.
         */
        @Override
        protected Response<HotWordResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                // An empty body makes Gson return null, which is then passed to the listener as a
                // successful null result.
                HotWordResponse result = gson.fromJson(jsonString, HotWordResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  获取热搜词
     */
    public static class HotWordResponse extends BaseResponse {
        /**
         * Null when the body has no "list" key.
         */
        private List<Advert> list;
        /**
         * A primitive long, so it is 0 when the body omits "s".
         */
        private long s;

        public List<Advert> getList() {
            return list;
        }

        public void setList(List<Advert> list) {
            this.list = list;
        }

        public long getS() {
            return s;
        }

        public void setS(long s) {
            this.s = s;
        }
    }


}
