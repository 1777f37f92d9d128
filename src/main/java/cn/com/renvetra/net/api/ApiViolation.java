/*
 * Issues the vehicle violation requests through Volley: the unpaid and paid violation queries,
 * paying one violation and the pay-time check. Each public method builds one of the nested request
 * classes with a URL from UrlConstant, tags it with the caller's tag and adds it to the
 * application's shared request queue. The method returns at once, and the result arrives later on
 * the listener or the error listener. Each nested request turns the raw response body into its
 * response class with Gson, and any failure there reaches the error listener as a ParseError. The
 * unpaid query and the payment run with the long single-attempt settings from
 * SpecialRetryPolicyParams.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.ViolationPaid;
import cn.com.renvetra.net.model.ViolationUnPaid;
import cn.com.renvetra.net.model.ViolationUnPaidRuled;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 车辆违章查询相关Api
 */
public class ApiViolation {
    public static final String TAG = "ApiViolation";

    /**
     * Posts the plate number and engine number as JSON to the unpaid endpoint and delivers a
     * GetViolationUnPaidResponse holding its two violation lists.
     */
    public void getViolationUnPaid(Context context, String tag,
                                   String carNumber, String carEngineNumber,
                                   Response.Listener<GetViolationUnPaidResponse> listener,
                                   Response.ErrorListener errorListener) {
        // Default Gson serialization turns the two fields into the keys hphm and fdjh and leaves
        // out a null value, so a null engine number sends only hphm.
        GetViolationParams params = new GetViolationParams(carNumber, carEngineNumber);
        String jsonParams = new Gson().toJson(params);
        com.android.volley.Request request = new GetViolationUnPaidRequest(
                com.android.volley.Request.Method.POST,
                UrlConstant.getViolationInfoUnPaid(),
                jsonParams,
                listener,
                errorListener);
        //查询时间较长,延长超时参数
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        // The tag lets the caller cancel every request it started in one step, for example through
        // the queue's cancelAll(tag), when its screen goes away.
        request.setTag(tag);
        // Adding only enqueues the request; once it runs, exactly one of listener or errorListener
        // is called, and neither is called if the request is cancelled first.
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Same JSON body as the unpaid query but sent to the paid endpoint; no retry policy is set
     * here, so the request keeps whatever policy the request class gives it.
     */
    public void getViolationPaid(Context context, String tag,
                                 String carNumber, String carEngineNumber,
                                 Response.Listener<GetViolationPaidResponse> listener,
                                 Response.ErrorListener errorListener) {
        GetViolationParams params = new GetViolationParams(carNumber, carEngineNumber);
        String jsonParams = new Gson().toJson(params);
        com.android.volley.Request request = new GetViolationPaidRequest(
                com.android.volley.Request.Method.POST,
                UrlConstant.getViolationInfoPaid(),
                jsonParams,
                listener,
                errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Pays the violation numbered wfbh with a GET: the auth code and wfbh go into the URL query,
     * and no body is sent.
     */
    public void violationPay(Context context, String tag,
                             String wfbh,
                             Response.Listener<ViolationPayResponse> listener,
                             Response.ErrorListener errorListener) {
        com.android.volley.Request request = new ViolationPayRequest(
                com.android.volley.Request.Method.GET,
                String.format(UrlConstant.violationPay(), new BaseParams(context).getCode(), wfbh),
                null,
                listener,
                errorListener);
        // Payment gets one attempt of up to 40 seconds; with zero retries Volley never resends a
        // pay request after a timeout, and the timeout reaches errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Calls the pay-time check endpoint with no parameters and parses the reply as a plain
     * BaseResponse, so only its base fields are filled.
     */
    public void checkPayTime(Context context, String tag,
                             Response.Listener<BaseResponse> listener,
                             Response.ErrorListener errorListener) {
        com.android.volley.Request request = new CheckPayTimeRequest(
                com.android.volley.Request.Method.GET,
                UrlConstant.checkPayTime(),
                null,
                listener,
                errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * Request body model; the field names are the JSON keys the server reads, so renaming a field
     * changes the request.
     */
    public static class GetViolationParams {
        private String hphm;   // 号牌号码
        private String fdjh;  // 发动机号

        public GetViolationParams(String hphm, String fdjh) {
            this.hphm = hphm;
            this.fdjh = fdjh;
        }
    }

    /**
     * Gson fills list1 and list2 from the JSON keys of the same names; a key missing from the
     * reply leaves its list null, which the total methods treat as empty.
     */
    public static class GetViolationUnPaidResponse extends BaseResponse {
        private List<ViolationUnPaid> list1; // 未处理列表
        private List<ViolationUnPaidRuled> list2; // 已上门列表

        public List<ViolationUnPaid> getList1() {
            return list1;
        }

        public void setList1(List<ViolationUnPaid> list1) {
            this.list1 = list1;
        }

        public List<ViolationUnPaidRuled> getList2() {
            return list2;
        }

        public void setList2(List<ViolationUnPaidRuled> list2) {
            this.list2 = list2;
        }

        /**
         * Counts the items in both lists and returns the count as text: 2 unhandled and 1 handled
         * item give "3", and both lists absent give "0".
         */
        public String getTotalCount() {
            int unpaidCount = list1 == null ? 0 : list1.size();
            int ruledCount = list2 == null ? 0 : list2.size();
            return String.valueOf(unpaidCount + ruledCount);
        }

        /**
         * Adds up the wfjfs value of every item in both lists; items scoring 3 and 6 in list1 and
         * 2 in list2 return "11".
         */
        public String getTotalScore() {
            int unpaidScore = 0;
            if (list1 != null) {
                for (ViolationUnPaid item : list1) {
                    unpaidScore += item.getWfjfs();
                }
            }

            int ruledScore = 0;
            if (list2 != null) {
                for (ViolationUnPaidRuled item : list2) {
                    ruledScore += item.getWfjfs();
                }
            }
            return String.valueOf(unpaidScore + ruledScore);
        }

        /**
         * Sums money exactly in BigDecimal: fkje of each item in list1, plus fkje and znj of each
         * item in list2, and converts to double only for formatting. Example: list1 fkje 200 and
         * list2 fkje 100 with znj 3.5 total 303.5, shown as "303.50".
         */
        public String getTotalFine() {
            BigDecimal unpaidBD = new BigDecimal(0);
            BigDecimal ruledBD = new BigDecimal(0);
            if (list1 != null) {
                for (ViolationUnPaid item : list1) {
                    BigDecimal fkje = new BigDecimal(item.getFkje());
                    unpaidBD = unpaidBD.add(fkje);
                }
            }

            if (list2 != null) {
                for (ViolationUnPaidRuled item : list2) {
                    BigDecimal fkje = new BigDecimal(item.getFkje());
                    ruledBD = ruledBD.add(fkje);
                    BigDecimal znj = new BigDecimal(item.getZnj());
                    ruledBD = ruledBD.add(znj);
                }
            }
            BigDecimal result = unpaidBD.add(ruledBD);
            // DecimalFormat uses the default locale's symbols and HALF_EVEN rounding, and always
            // prints exactly two fraction digits.
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            return df.format(result.doubleValue());
        }
    }

    /**
     * Paid query result; list stays null when the reply carries no list key.
     */
    public static class GetViolationPaidResponse extends BaseResponse {
        private List<ViolationPaid> list;

        public List<ViolationPaid> getList() {
            return list;
        }

        public void setList(List<ViolationPaid> list) {
            this.list = list;
        }
    }

    /**
     * Parses the unpaid query reply; the other three request classes below follow the same steps
     * with a different target class.
     */
    public static class GetViolationUnPaidRequest extends ObjectRequest<GetViolationUnPaidResponse> {

        public GetViolationUnPaidRequest(int method, String url, String jsonRequestParams,
                                         Response.Listener<GetViolationUnPaidResponse> listener,
                                         Response.ErrorListener errorListener) {
            super(method, url, jsonRequestParams, listener, errorListener);
        }

        @Override
        protected Response<GetViolationUnPaidResponse> parseNetworkResponse(NetworkResponse response) {
            Response<GetViolationUnPaidResponse> result;
            try {
                // The body is decoded with the charset from the Content-Type header, or UTF-8 when
                // none is given, before Gson reads it.
                String jsonData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonData);
                // The cache entry comes from the response headers; an empty body makes Gson return
                // null, so the listener then receives null rather than an error.
                result = Response.success(new Gson().fromJson(jsonData, GetViolationUnPaidResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any exception while decoding or parsing, such as malformed JSON, is wrapped so
                // errorListener gets a ParseError and the listener is not called.
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }

    /**
     * Same parsing steps as GetViolationUnPaidRequest, producing a GetViolationPaidResponse.
     */
    public static class GetViolationPaidRequest extends ObjectRequest<GetViolationPaidResponse> {

        public GetViolationPaidRequest(int method, String url, String jsonRequestParams,
                                       Response.Listener<GetViolationPaidResponse> listener,
                                       Response.ErrorListener errorListener) {
            super(method, url, jsonRequestParams, listener, errorListener);
        }

        @Override
        protected Response<GetViolationPaidResponse> parseNetworkResponse(NetworkResponse response) {
            Response<GetViolationPaidResponse> result;
            try {
                String jsonData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonData);
                result = Response.success(new Gson().fromJson(jsonData, GetViolationPaidResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }

    /**
     * Payment reply; Gson fills info from the JSON key info, alongside the base fields.
     */
    public static class ViolationPayResponse extends BaseResponse {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }

    /**
     * Parses the payment reply with the same steps as the query requests.
     */
    public static class ViolationPayRequest extends ObjectRequest<ViolationPayResponse> {

        public ViolationPayRequest(int method, String url, String jsonRequestParams,
                                   Response.Listener<ViolationPayResponse> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, jsonRequestParams, listener, errorListener);
        }

        @Override
        protected Response<ViolationPayResponse> parseNetworkResponse(NetworkResponse response) {
            Response<ViolationPayResponse> result;
            try {
                String jsonData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonData);
                result = Response.success(new Gson().fromJson(jsonData, ViolationPayResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }

    /**
     * Parses into BaseResponse itself; Gson skips any reply keys that have no matching field.
     */
    public static class CheckPayTimeRequest extends ObjectRequest<BaseResponse> {

        public CheckPayTimeRequest(int method, String url, String jsonRequestParams,
                                   Response.Listener<BaseResponse> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, jsonRequestParams, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
            Response<BaseResponse> result;
            try {
                String jsonData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString" + jsonData);
                result = Response.success(new Gson().fromJson(jsonData, BaseResponse.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }
}
