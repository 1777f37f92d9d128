/*
 * Handles the information card flow against the server: checking a card number with a phone
 * number, adding the card with a verification code, deleting it and querying it. The verify, add,
 * delete and query calls each build their own request subclass, put the BaseParams code into the
 * URL template, tag the request and add it to the shared Volley queue. The two POST calls first
 * serialise a params object to JSON with Gson. Each request's parseNetworkResponse decodes the
 * body into its own BaseResponse subclass for the listener, or returns a ParseError. Verify, add
 * and query set the special retry policy, while delete leaves the request's existing policy in
 * place.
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
 * 类属性与网络接口相关联
 */
public class ApiInformationCard {
    public static final String TAG = "ApiInformationCard";
    public ApiInformationCard() {

    }


    /**
     * 信息卡申领验证
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void informationCardVerify(Context context, String tag, String kh, String sjh, Response.Listener<InformationCardVerifyResponse> listener, Response.ErrorListener errorListener){
        // Gson names the keys after the fields, so the body is {"kh":…,"sjh":…}; a null argument
        // is left out of the JSON rather than sent as null.
        InformationCardVerifyParams params = new InformationCardVerifyParams(kh, sjh);
        Gson gson = new Gson();
        String requestData = gson.toJson(params);

        // The account is identified only through the code in the URL, while the card details
        // travel in the body.
        InformationCardVerifyRequest request = new InformationCardVerifyRequest(Request.Method.POST
                , String.format(UrlConstant.informationCardVerify(), new BaseParams(context).getCode())
                , requestData
                , listener
                , errorListener);
        // Timeout, retry count and backoff come from SpecialRetryPolicyParams instead of Volley's
        // defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        // The tag lets the caller cancel the pending request through the queue.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 信息卡申领
     */
    public void informationCardApply(){
    }

    /**
     * 信息卡添加
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void informationCardAdd(Context context, String tag, String yzm, Response.Listener<InformationCardAddResponse> listener, Response.ErrorListener errorListener){
        // Only the verification code is sent; the card number and phone passed to
        // informationCardVerify are not repeated in this body.
        InformationCardAddParams params = new InformationCardAddParams(yzm);
        Gson gson = new Gson();
        String requestData = gson.toJson(params);

        InformationCardAddRequest request = new InformationCardAddRequest(Request.Method.POST
                , String.format(UrlConstant.informationCardAdd(), new BaseParams(context).getCode())
                , requestData
                , listener
                , errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 信息卡删除
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void informationCardDelete(Context context, String tag, Response.Listener<InformationCardDeleteResponse> listener, Response.ErrorListener errorListener){

        // A GET with no body; the account is given only by the code in the URL, and there is no
        // card argument to pick which card is removed.
        InformationCardDeleteRequest request = new InformationCardDeleteRequest(Request.Method.GET
                , String.format(UrlConstant.informationCardDelete(), new BaseParams(context).getCode())
                , null
                , listener
                , errorListener);
        // No retry policy is set here, unlike the verify, add and query calls, so whatever policy
        // the request already has stays in effect.
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 信息卡查询
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void informationCardQuery(Context context, String tag, Response.Listener<InformationCardQueryResponse> listener, Response.ErrorListener errorListener){

        // Also a GET keyed only by the code in the URL, with no body.
        InformationCardQueryRequest request = new InformationCardQueryRequest(Request.Method.GET
                , String.format(UrlConstant.informationCardQuery(), new BaseParams(context).getCode())
                , null
                , listener
                , errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 信息卡申领验证请求
     */
    public static class InformationCardVerifyRequest extends ObjectRequest<InformationCardVerifyResponse> {

        public InformationCardVerifyRequest(int method, String url, String requestData, Response.Listener<InformationCardVerifyResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        /**
         * The four request classes differ only in the response type given to Gson; each decodes
         * the body with the Content-Type charset, or UTF-8 when none is given.
         */
        @Override
        protected Response<InformationCardVerifyResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                InformationCardVerifyResponse result = gson.fromJson(jsonString, InformationCardVerifyResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Malformed JSON reaches the error listener as a ParseError; an empty body instead
                // produces a successful null result.
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 信息卡添加请求
     */
    public static class InformationCardAddRequest extends ObjectRequest<InformationCardAddResponse> {

        public InformationCardAddRequest(int method, String url, String requestData, Response.Listener<InformationCardAddResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<InformationCardAddResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                InformationCardAddResponse result = gson.fromJson(jsonString, InformationCardAddResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 信息卡删除
     */
    public static class InformationCardDeleteRequest extends ObjectRequest<InformationCardDeleteResponse> {

        public InformationCardDeleteRequest(int method, String url, String requestData, Response.Listener<InformationCardDeleteResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<InformationCardDeleteResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                InformationCardDeleteResponse result = gson.fromJson(jsonString, InformationCardDeleteResponse.class);

                // parseCacheHeaders builds the cache entry from the response headers, so Volley's
                // caching of this reply follows the headers the server sends.
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 信息卡查询
     */
    public static class InformationCardQueryRequest extends ObjectRequest<InformationCardQueryResponse> {

        public InformationCardQueryRequest(int method, String url, String requestData, Response.Listener<InformationCardQueryResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<InformationCardQueryResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                // Gson fills card, driverNo and driverName from keys with the same names; any
                // missing key leaves its field null.
                InformationCardQueryResponse result = gson.fromJson(jsonString, InformationCardQueryResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     * 信息卡申领验证结果
     */
    public static class InformationCardVerifyResponse extends BaseResponse {
    }
    /**
     * 信息卡添加结果
     */
    public static class InformationCardAddResponse extends BaseResponse {
        /**
         * Filled from the "kh" key of the add response; null if that key is absent.
         */
        private String kh;//卡号
        private String driverNo;//驾驶员档案编号

        public String getKh() {
            return kh;
        }

        public void setKh(String kh) {
            this.kh = kh;
        }

        public String getDriverNo() {
            return driverNo;
        }

        public void setDriverNo(String driverNo) {
            this.driverNo = driverNo;
        }
    }
    /**
     * 信息卡删除
     */
    public static class InformationCardDeleteResponse extends BaseResponse {
    }
    /**
     * 信息卡查询
     */
    public static class InformationCardQueryResponse extends BaseResponse {
        /**
         * Kept as the raw string from the "card" key; this class neither decodes nor renders it.
         */
        private String card;//生成一个二维码

        /**
         * driverNo is also on InformationCardAddResponse under the same key, so both responses
         * expose it through getDriverNo.
         */
        private String driverNo;//驾驶员档案编号
        private String driverName;//驾驶员姓名

        public String getDriverNo() {
            return driverNo;
        }

        public void setDriverNo(String driverNo) {
            this.driverNo = driverNo;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

    }

    /**
     * 信息卡申领验证参数
     */
    public static class InformationCardVerifyParams {
        /**
         * Only Gson serialises these fields, so the field names are the JSON keys the server
         * receives; renaming a field changes the request.
         */
        private String kh;//卡号
        private String sjh;//手机号码

        public InformationCardVerifyParams(String kh, String sjh) {
            this.kh = kh;
            this.sjh = sjh;
        }
    }
    /**
     * 信息卡添加参数
     */
    public static class InformationCardAddParams {
        /**
         * As with the verify parameters, renaming yzm changes the key sent to the server.
         */
        private String yzm;//验证码

        public InformationCardAddParams(String yzm) {
            this.yzm = yzm;
        }
    }
}
