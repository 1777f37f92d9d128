/*
 * Queries a driving licence record, either for the bound account or by identity details before
 * binding. Both paths POST a GetDrivingLicenceRequest with the retry values from
 * SpecialRetryPolicyParams, tag it and add it to the shared Volley queue. parseNetworkResponse
 * turns the JSON body into GetDrivingLicenceResponse, whose getDrivingLicence copies the fields
 * into a DrivingLicence model.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.DrivingLicence;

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
public class ApiDrivingLicence {
    public static final String TAG = "ApiDrivingLicence";
    public ApiDrivingLicence() {

    }


    /**
     * 查询登录后驾照（已绑定）
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getDrivingLicenceBundle(Context context, String tag, Response.Listener<GetDrivingLicenceResponse> listener, Response.ErrorListener errorListener){
        // The account is identified only by the BaseParams code substituted into the URL template
        // with String.format; this POST carries no body.
        GetDrivingLicenceRequest request = new GetDrivingLicenceRequest(Request.Method.POST
                , String.format(UrlConstant.getDrivingLicenceBundle(), new BaseParams(context).getCode())
                , null
                , listener
                , errorListener);
        // Timeout, retry count and backoff multiplier come from SpecialRetryPolicyParams rather
        // than Volley's defaults, so changing those constants changes every lookup that uses them.
        request.setRetryPolicy(new DefaultRetryPolicy(
                SpecialRetryPolicyParams.SPECIAL_TIMEOUT_MS,
                SpecialRetryPolicyParams.SPECIAL_MAX_RETRIES,
                SpecialRetryPolicyParams.SPECIAL_BACKOFF_MULT));
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     * 查询登录前驾照（未绑定）
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void getDrivingLicence(Context context, String tag, String xm, String zjhm, String dabh, Response.Listener<GetDrivingLicenceResponse> listener, Response.ErrorListener errorListener){
        // The zjhm argument is stored in the sfzmhm field, and Gson names JSON keys after fields,
        // so the body is {"xm":…,"sfzmhm":…,"dabh":…}; Gson leaves out any field that is null.
        GetDrivingLicenceParams params = new GetDrivingLicenceParams(xm, zjhm, dabh);
        Gson gson = new Gson();
        String requestData = gson.toJson(params);

        // Unlike getDrivingLicenceBundle, this URL takes no code, because the identity travels in
        // the JSON body.
        GetDrivingLicenceRequest request = new GetDrivingLicenceRequest(Request.Method.POST
                , UrlConstant.getDrivingLicence()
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
     * 查询驾照请求
     */
    public static class GetDrivingLicenceRequest extends ObjectRequest<GetDrivingLicenceResponse> {

        public GetDrivingLicenceRequest(int method, String url, String requestData, Response.Listener<GetDrivingLicenceResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetDrivingLicenceResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                GetDrivingLicenceResponse result = gson.fromJson(jsonString, GetDrivingLicenceResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Malformed JSON, or a value of the wrong type such as text in syyxqz, lands here
                // and reaches the error listener as a ParseError.
                return Response.error(new ParseError(e));
            }
        }
    }
    /**
     * 查询驾照结果
     */
    public static class GetDrivingLicenceResponse extends BaseResponse {
        /**
         * Gson fills these from JSON keys with the same names; string fields absent from the body
         * stay null.
         */
        private String xm;	            //姓名
        private String sfzmhm;	        //身份证
        private String sjhm;	        //手机号
        private String dabh;            //档案编号
        private String zjcx;            //准驾车型
        private String ljjf;            //累计记分
        private String zt;              //状态
        private String fzjg;            //发证机关
        /**
         * As primitive longs, syyxqz and cclzrq stay 0 when the body omits them.
         */
        private long syyxqz;            //有效期至
        private long cclzrq;            //初次领证日期

        /**
         * Builds a new DrivingLicence on every call, copying all ten fields, so changes to the
         * returned object do not affect this response.
         */
        public DrivingLicence getDrivingLicence() {
            DrivingLicence drivingLicence = new DrivingLicence();
            drivingLicence.setSfzmhm(sfzmhm);
            drivingLicence.setXm(xm);
            drivingLicence.setSjhm(sjhm);
            drivingLicence.setDabh(dabh);
            drivingLicence.setZjcx(zjcx);
            drivingLicence.setLjjf(ljjf);
            drivingLicence.setZt(zt);
            drivingLicence.setFzjg(fzjg);
            drivingLicence.setSyyxqz(syyxqz);
            drivingLicence.setCclzrq(cclzrq);
            return drivingLicence;
        }
    }
    /**
     * 查询驾照参数
     */
    public static class GetDrivingLicenceParams {
        /**
         * These fields are only serialised by Gson into the request body, which is why there are
         * no getters; renaming a field changes the JSON key sent.
         */
        private String xm;
        private String sfzmhm;
        private String dabh;

        public GetDrivingLicenceParams(String xm, String sfzmhm, String dabh) {
            this.xm = xm;
            this.sfzmhm = sfzmhm;
            this.dabh = dabh;
        }
    }

}
