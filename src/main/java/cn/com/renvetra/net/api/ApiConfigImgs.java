/*
 * Fetches a configured image description from a URL the caller supplies and hands back its url
 * field. getConfigImg builds a GET ConfigImgUrlRequest, tags it and adds it to the application's
 * shared Volley queue. Volley then calls parseNetworkResponse on a worker thread, which decodes
 * the body with Gson into ConfigImgUrlResponse for the listener, or reports a ParseError to the
 * error listener.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

/**
 * 类属性与网络接口相关联
 */
public class ApiConfigImgs {
    public static final String TAG = "ApiConfigImgs";
    public ApiConfigImgs() {

    }


    /**
     * 获取广告
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getConfigImg(Context context, String tag, String url, Response.Listener<ConfigImgUrlResponse> listener, Response.ErrorListener errorListener){
        // Unlike the other endpoints here, the address is not built from UrlConstant; the caller
        // passes the whole URL, and the null body means only the GET itself is sent.
        ConfigImgUrlRequest request = new ConfigImgUrlRequest(Request.Method.GET
                , url
                , null
                , listener
                , errorListener);
        // The tag lets the caller cancel this request later through the queue's cancelAll with the
        // same tag.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取广告
     */
    public static class ConfigImgUrlRequest extends ObjectRequest<ConfigImgUrlResponse> {

        public ConfigImgUrlRequest(int method, String url, Object requestData, Response.Listener<ConfigImgUrlResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<ConfigImgUrlResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, falling back to UTF-8 when the
                // header names none.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                ConfigImgUrlResponse result = gson.fromJson(jsonString, ConfigImgUrlResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure while decoding, including malformed JSON, goes to the error listener
                // as a ParseError instead of escaping the network thread.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 获取广告
     */
    public static class ConfigImgUrlResponse extends BaseResponse {
        /**
         * Filled by Gson from the "url" key; stays null when the body lacks that key.
         */
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
