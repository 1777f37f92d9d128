/*
 * Fetches the car model and badge list synchronously. carType queues a GET whose listener and
 * error listener are both a RequestFuture, then blocks on that future and turns every failure into
 * null.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.CarType;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 车型（车标）列表
 */
public class ApiCarType {
    public static final String TAG = "ApiCarType";
    public ApiCarType() {
    }

    /**
     * 同步获取车型列表，须在工作线程中调用（结果经主线程投递，在主线程调用会阻塞自身）。
     * @return 成功时的车型列表；网络错误、解析失败或 retCode 非 0 时返回 null
     */
    public CarTypeResponse carType(Context context) {
        // The future serves as both success and error listener. A reply completes it with the
        // response, and a VolleyError makes get throw an ExecutionException.
        RequestFuture<CarTypeResponse> future = RequestFuture.newFuture();
        CarTypeRequest request = new CarTypeRequest(Request.Method.GET
                , UrlConstant.getURL_CAR_TYPE()
                , null
                , future
                , future);
        // The fixed TAG lets cancelAll(ApiCarType.TAG) drop this request, and setRequest lets
        // cancelling the future cancel the request too.
        request.setTag(TAG);
        future.setRequest(request);
        YJXApplication.getRequestQueue().add(request);
        try {
            // 结果经主线程投递；等待不超过一次请求连同重试的时长
            CarTypeResponse response = future.get(10, TimeUnit.SECONDS);
            // A reply counts only when it parsed, its retCode equals ResponseCode.STATUS_OK and
            // the list is present. An empty list still passes.
            if (response != null && response.getRetCode() == ResponseCode.STATUS_OK && response.getmListType() != null) {
                return response;
            }
        } catch (Exception e) {
            // A TimeoutException after 10 seconds, an InterruptedException and an
            // ExecutionException all land here and end in null.
            Log.d(TAG, "carType failed: " + e);
        }
        return null;
    }

    /**
     *  获取车型列表
     */
    public static class CarTypeRequest extends ObjectRequest<CarTypeResponse> {

        public CarTypeRequest(int method, String url, String requestData, Response.Listener<CarTypeResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<CarTypeResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                CarTypeResponse result = new Gson().fromJson(jsonString, CarTypeResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  车型列表（车型名与车标地址）
     */
    public static class CarTypeResponse extends BaseResponse {
        /**
         * Gson fills this field from a JSON key with the same name, mListType.
         */
        private List<CarType> mListType;

        public List<CarType> getmListType() {
            return mListType;
        }
    }
}
