/*
 * Fetches the list of traffic broadcast stations. getTrafficBroadcastList sends a tagged GET with
 * no body to the shared Volley queue. The nested request decodes the reply using the header
 * charset, with UTF-8 as the default, then Gson into a response holding the station list. Any
 * failure reaches the error listener as a ParseError.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.TrafficBroadcast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * 交通广播
 * 
 */
public class ApiTrafficBroadcast {
    public final static String TAG = "ApiTrafficBroadcast";
    
    /**
     * 获取交通广播站列表
     * @param context
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getTrafficBroadcastList(Context context, String tag,
            Response.Listener<GetTrafficBroadcastListResponse> listener,
            Response.ErrorListener errorListener) {
        // The body is null because this GET sends no parameters. The tag lets callers cancel the
        // request through the queue's cancelAll(tag).
        GetTrafficBroadcastListRequest request = new GetTrafficBroadcastListRequest(
                Request.Method.GET, UrlConstant.getTrafficBroadcastList(), null,
                listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }
    
    
    public static class GetTrafficBroadcastListRequest extends
            ObjectRequest<GetTrafficBroadcastListResponse> {

        /**
         * This constructor takes the body as a String rather than Object, so only a string or null
         * can be passed.
         */
        public GetTrafficBroadcastListRequest(int method, String url,
                String requestBody,
                Response.Listener<GetTrafficBroadcastListResponse> listener,
                Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<GetTrafficBroadcastListResponse> parseNetworkResponse(
                NetworkResponse response) {
            try {
                // Any exception from charset lookup or from Gson becomes a ParseError instead of a
                // success.
                String jsonString = new String(
                        response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "utf-8"));
                Log.d("zzz", "jsonString" + jsonString);
                return Response.success(
                        new Gson().fromJson(jsonString,
                                GetTrafficBroadcastListResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }
    
    /**
     * The list stays null if the reply has no list field.
     */
    public static class GetTrafficBroadcastListResponse extends BaseResponse {
        private List<TrafficBroadcast> list;

        public List<TrafficBroadcast> getList() {
            return list;
        }

        public void setList(List<TrafficBroadcast> list) {
            this.list = list;
        }

    }
    

}
