/*
 * Sends user feedback and fetches about-us text through the application's Volley queue. feedback
 * turns the opinion into a JSON string with Gson and POSTs it to a URL formatted with the
 * BaseParams code, and the reply is read as a plain BaseResponse. aboutUs issues a GET with no
 * body and reads the reply as an AboutUsResponse holding an info string. Both methods tag the
 * request with the caller's tag, so the caller can cancel its own requests. Both request classes
 * decode the reply the same way and differ only in the target type.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

public class ApiSetting {

    public static final String TAG = "ApiSetting";

    public ApiSetting () {}

    /**
     * 反馈意见
     * @param context
     * @param opinion 可以为问题以及建议
     */
    public void feedback (Context context, String tag, String opinion, Response.Listener<BaseResponse> listener,
                          Response.ErrorListener errorListener){

        // The body becomes {"feedback":"..."}. By Gson's default, a null opinion is left out,
        // giving "{}".
        FeedbackParams param = new FeedbackParams(opinion);

        String json = new Gson().toJson(param);

        // The URL is the feedback template with the BaseParams code filled in. The body passed on
        // is already a JSON string.
        SettingBaseRequest request = new SettingBaseRequest(Request.Method.POST, String.format(
                UrlConstant.feedback(), new BaseParams(context).getCode()), json, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);

    }

    public void aboutUs(Context context, String tag, Response.Listener<AboutUsResponse> listener,
                        Response.ErrorListener errorListener){

        // A GET with a null body. The about-us URL is used as returned, without a code filled in.
        AboutUsRequest request = new AboutUsRequest(Request.Method.GET, UrlConstant.aboutUs(), null, listener, errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    public static class SettingBaseRequest extends ObjectRequest<BaseResponse> {

        public SettingBaseRequest(int method, String url, String requestBody, Response.Listener<BaseResponse> listener,
                                         Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {

            Response<BaseResponse> result;
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Logs the whole decoded reply at debug level before parsing.
                Log.d("zzz", "jsonString"+jsonString);
                // Gson fills only BaseResponse's fields and ignores any other keys in the reply.
                result = Response.success(new Gson().fromJson(jsonString, BaseResponse.class), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Decoding or JSON errors become a ParseError, which Volley hands to
                // errorListener.
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }


    public static class AboutUsRequest extends ObjectRequest<AboutUsResponse> {

        public AboutUsRequest(int method, String url, String requestBody, Response.Listener<AboutUsResponse> listener,
                                           Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<AboutUsResponse> parseNetworkResponse(NetworkResponse response) {

            Response<AboutUsResponse> result;
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz", "jsonString"+jsonString);
                // Gson fills info from the "info" key. If the key is absent, getInfo returns null.
                result = Response.success(new Gson().fromJson(jsonString, AboutUsResponse.class), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }

    public static class AboutUsResponse extends BaseResponse {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }


    public static class FeedbackParams {

        /**
         * Gson writes this field under the key "feedback".
         */
        private String feedback;


        public FeedbackParams(String feedback){
            this.feedback = feedback;
        }
    }

}
