/*
 * Wraps two GET endpoints, the province list and the cities of one province, as Volley requests on
 * the app's shared queue. Each public method builds a typed request, tags it, enqueues it and
 * returns at once. Volley runs parseNetworkResponse off the main thread, where the body is decoded
 * as text and mapped by Gson onto a response class. The listener or the error listener then gets
 * the outcome.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.City;
import cn.com.renvetra.net.model.Province;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * 省份及城市
 */
public class ApiAddress {
    public static final String TAG = "ApiAddress";
    public ApiAddress() {
    }

    /**
     * 获取省份列表
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getProvinces(Context context, String tag, Response.Listener<GetProvincesResponse> listener, Response.ErrorListener errorListener){
        // No body is sent, so requestData is null, and the URL from UrlConstant is used as is.
        GetProvincesRequest request = new GetProvincesRequest(Request.Method.GET
                , UrlConstant.getProvinces()
                , null
                , listener
                , errorListener);
        // The caller's tag lets a screen cancel its own pending requests with the queue's
        // cancelAll(tag), for example when it closes.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 获取某省的城市列表
     * @param tag
     * @param provinceId 省份 id
     * @param listener
     * @param errorListener
     */
    public void getCitys(Context context, String tag, int provinceId, Response.Listener<GetCitysResponse> listener, Response.ErrorListener errorListener){
        // String.format fills provinceId into the URL pattern from UrlConstant. If the pattern has
        // no placeholder, the id is silently dropped and every province gets the same URL.
        GetCitysRequest request = new GetCitysRequest(Request.Method.GET
                , String.format(UrlConstant.getCitys(), provinceId)
                , null
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     *  获取省份列表
     */
    public static class GetProvincesRequest extends ObjectRequest<GetProvincesResponse> {

        public GetProvincesRequest(int method, String url, String requestData, Response.Listener<GetProvincesResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetProvincesResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                // parseCharset takes the charset from the Content-Type header and falls back to
                // UTF-8 when none is given. An unknown charset name throws and ends in the catch
                // below.
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // Gson fills the private list field by name through reflection. A reply without a
                // list key leaves getList() returning null rather than an empty list.
                GetProvincesResponse result = new Gson().fromJson(jsonString, GetProvincesResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, a bad charset or malformed JSON, reaches the error listener as a
                // ParseError wrapping the cause.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  获取城市列表
     */
    public static class GetCitysRequest extends ObjectRequest<GetCitysResponse> {

        public GetCitysRequest(int method, String url, String requestData, Response.Listener<GetCitysResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetCitysResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // Same mapping as the province reply; only the element type of the list differs,
                // so a missing list again yields null.
                GetCitysResponse result = new Gson().fromJson(jsonString, GetCitysResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  省份列表
     */
    public static class GetProvincesResponse extends BaseResponse {
        private List<Province> list;

        public List<Province> getList() {
            return list;
        }
    }

    /**
     *  城市列表
     */
    public static class GetCitysResponse extends BaseResponse {
        private List<City> list;

        public List<City> getList() {
            return list;
        }
    }
}
