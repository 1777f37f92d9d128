/*
 * Sends three car requests to the app's Volley queue: a lookup that also saves the car to the
 * signed-in user, a plain lookup, and a delete. The save and delete URLs carry the code from
 * BaseParams built on the given context; the plain lookup URL does not. Parameters travel as
 * CarParams or its subclass CarAddParams and are handed to ObjectRequest as the request data. Both
 * lookups share CarQueryRequest and a longer retry policy, and replies are mapped by Gson onto
 * CarQueryResponse or CarDeleteResponse.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

/**
 * 车辆添加、查询及删除
 */
public class ApiCar {
    public static final String TAG = "ApiCar";
    public ApiCar() {

    }

    /**
     * 车辆查询并添加到当前用户（需登录）
     * @param tag
     * @param hphm 号牌号码（含省份简称，大写）
     * @param fdjh 发动机号
     * @param carModelPic 车型图标地址
     * @param carModelName 车型名称
     * @param violationNotice 是否开启违章提醒
     * @param inspectionNotice 是否开启年检提醒
     * @param listener
     * @param errorListener
     */
    public void carQueryWithAdd(Context context, String tag, String hphm, String fdjh,
                                String carModelPic, String carModelName,
                                boolean violationNotice, boolean inspectionNotice,
                                Response.Listener<CarQueryResponse> listener, Response.ErrorListener errorListener) {
        // CarAddParams extends CarParams, so this one object carries the plate and engine numbers,
        // the model picture and name, and both reminder flags.
        CarAddParams params = new CarAddParams(hphm, fdjh, carModelPic, carModelName, violationNotice, inspectionNotice);
        // The code from BaseParams is formatted into the add URL; the plain lookup below builds no
        // such code.
        CarQueryRequest request = new CarQueryRequest(Request.Method.POST
                , String.format(UrlConstant.carAdd(), new BaseParams(context).getCode())
                , params
                , listener
                , errorListener);
        //查询时间较长,延长超时参数
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        // The tag is set, like the retry policy, before add(), because once queued the request may
        // be dispatched at once.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 车辆查询（不保存）
     * @param tag
     * @param hphm 号牌号码
     * @param fdjh 发动机号
     * @param listener
     * @param errorListener
     */
    public void carQuery(Context context, String tag, String hphm, String fdjh,
                         Response.Listener<CarQueryResponse> listener, Response.ErrorListener errorListener) {
        // Gets the same reply type as carQueryWithAdd, but only the plate and engine numbers are
        // posted and the URL needs no user code.
        CarQueryRequest request = new CarQueryRequest(Request.Method.POST
                , UrlConstant.carQuery()
                , new CarParams(hphm, fdjh)
                , listener
                , errorListener);
        // DefaultRetryPolicy grows the timeout on each retry by the timeout times the backoff
        // multiplier, so 10000 ms with multiplier 1 becomes 20000 ms on the retry. Without this
        // line the queue's default policy would apply instead of the one used for the add call.
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 删除当前用户的车辆；号牌号码与发动机号作为查询参数发送
     * @param tag
     * @param hphm 号牌号码
     * @param fdjh 发动机号
     * @param listener
     * @param errorListener
     */
    public void carDelete(Context context, String tag, String hphm, String fdjh,
                          Response.Listener<CarDeleteResponse> listener, Response.ErrorListener errorListener) {
        // The DELETE carries CarParams as request data, the same plate and engine pair the lookup
        // posts, and its URL holds the BaseParams code like the add call. No retry policy is set,
        // so Volley's default applies.
        CarDeleteRequest request = new CarDeleteRequest(Request.Method.DELETE
                , String.format(UrlConstant.carDelete(), new BaseParams(context).getCode())
                , new CarParams(hphm, fdjh)
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 车辆参数
     */
    public static class CarParams {
        private String hphm;   // 号牌号码
        private String fdjh;   // 发动机号

        /**
         * The fields have no getters, so the values leave this object only through what
         * ObjectRequest does with the request data.
         */
        public CarParams(String hphm, String fdjh) {
            this.hphm = hphm;
            this.fdjh = fdjh;
        }
    }

    /**
     * 车辆添加参数
     */
    public static class CarAddParams extends CarParams {
        private String carModelPic;         // 车型图标
        private String carModelName;        // 车型名称
        private boolean violationNotice;    // 违章提醒
        private boolean inspectionNotice;   // 年检提醒

        public CarAddParams(String hphm, String fdjh, String carModelPic, String carModelName,
                            boolean violationNotice, boolean inspectionNotice) {
            super(hphm, fdjh);
            this.carModelPic = carModelPic;
            this.carModelName = carModelName;
            this.violationNotice = violationNotice;
            this.inspectionNotice = inspectionNotice;
        }
    }

    /**
     * 车辆查询请求
     */
    public static class CarQueryRequest extends ObjectRequest<CarQueryResponse> {

        /**
         * requestData is typed Object rather than String, so one request class accepts both
         * CarParams and CarAddParams.
         */
        public CarQueryRequest(int method, String url, Object requestData, Response.Listener<CarQueryResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<CarQueryResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // Gson maps carInfo as a nested object. A reply without it leaves getCarInfo()
                // null, so callers must check before reading the status.
                CarQueryResponse result = new Gson().fromJson(jsonString, CarQueryResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 车辆删除请求
     */
    public static class CarDeleteRequest extends ObjectRequest<CarDeleteResponse> {

        public CarDeleteRequest(int method, String url, Object requestData, Response.Listener<CarDeleteResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<CarDeleteResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // The reply class adds no fields, so only what BaseResponse declares is read from
                // the JSON.
                CarDeleteResponse result = new Gson().fromJson(jsonString, CarDeleteResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 车辆查询结果
     */
    public static class CarQueryResponse extends BaseResponse {
        private String hphm;        // 号牌号码
        private String fdjh;        // 发动机号
        private String picUrl;      // 车型图标
        private CarInfo carInfo;    // 车辆信息

        public String getHphm() {
            return hphm;
        }

        public String getFdjh() {
            return fdjh;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public CarInfo getCarInfo() {
            return carInfo;
        }
    }

    /**
     * 车辆删除结果
     */
    public static class CarDeleteResponse extends BaseResponse {
    }

    /**
     * 车辆信息
     */
    public static class CarInfo {
        private String zt;  // 机动车状态

        public String getZt() {
            return zt;
        }
    }
}
