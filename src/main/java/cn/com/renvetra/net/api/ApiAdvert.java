/*
 * Fetches the home-page adverts with one tagged GET on the app's shared Volley queue. The reply is
 * decoded as text on a worker thread and mapped by Gson onto GetAdvertResponse. The listener
 * receives it on success, and the error listener gets a ParseError otherwise.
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
 * 首页广告
 */
public class ApiAdvert {
    public static final String TAG = "ApiAdvert";
    public ApiAdvert() {
    }

    /**
     * 获取广告列表
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getAdvert(Context context, String tag, Response.Listener<GetAdvertResponse> listener, Response.ErrorListener errorListener){
        GetAdvertRequest request = new GetAdvertRequest(Request.Method.GET
                , UrlConstant.getAdvert()
                , null
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     *  获取广告列表
     */
    public static class GetAdvertRequest extends ObjectRequest<GetAdvertResponse> {

        public GetAdvertRequest(int method, String url, String requestData, Response.Listener<GetAdvertResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetAdvertResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // Gson maps the JSON keys list and s onto the private fields of the same names,
                // and ignores keys it does not know.
                GetAdvertResponse result = new Gson().fromJson(jsonString, GetAdvertResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Malformed JSON or an unknown charset ends here and reaches the error listener
                // instead of the success listener.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  广告列表；s 为轮播间隔（毫秒），0 表示不自动轮播
     */
    public static class GetAdvertResponse extends BaseResponse {
        private List<Advert> list;
        /**
         * If the reply has no s key, Gson leaves this at 0, which by the class comment turns
         * automatic rotation off. A value of 3000 would rotate every three seconds.
         */
        private long s;

        public List<Advert> getList() {
            return list;
        }

        public long getS() {
            return s;
        }
    }
}
