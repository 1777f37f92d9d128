/*
 * Keeps five on/off notification switches in shared preferences and sends them to the server. The
 * getters read each switch with a default of true, and the save and clear methods write or drop
 * keys. noticeSwitch reads all five switches, packs them into a NoticeType, copies that into
 * UpdateNoticeParams as the POST body, and queues a NoticeRequest on the application's Volley
 * queue. NoticeRequest turns the reply JSON into a NoticeResponse that carries the switch state
 * back.
 */
package cn.com.renvetra.net.api;

import android.content.Context;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.NoticeType;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

public class ApiNoticeSetting {

	/**
	 * Tag set on the request noticeSwitch queues, so a caller can cancel it through the queue's
	 * cancelAll(TAG).
	 */
	public static final String TAG = "ApiNoticeSetting";

    /**
     * Preference keys, one per switch. In the server payload, total maps to s1, social to s2,
     * illegal to s3, inspection to s4 and licence to s5.
     */
    public static final String NOTICE_TOTAL = "notice_total";
    public static final String NOTICE_SOCIAL = "notice_social";
    public static final String NOTICE_ILLEGAL = "notice_illegal";
    public static final String NOTICE_INSPECTION = "notice_inspection";
    public static final String NOTICE_LINCENCE = "notice_lincence";

    public ApiNoticeSetting() {
    }

    /**
     * Returns true when no value is stored for the key, so a setting never saved reads as switched
     * on. The four getters below use the same default.
     */
    public boolean getTotalNotice(Context context) {
        return SharedPreferencesUtils.getBooleanPreference(context, NOTICE_TOTAL, true);
    }

    public boolean getSocialNotice(Context context) {
        return SharedPreferencesUtils.getBooleanPreference(context, NOTICE_SOCIAL, true);
    }

    public boolean getIllegalNotice(Context context) {
        return SharedPreferencesUtils.getBooleanPreference(context, NOTICE_ILLEGAL, true);
    }

    public boolean getInspectionNotice(Context context) {
        return SharedPreferencesUtils.getBooleanPreference(context, NOTICE_INSPECTION, true);
    }

    public boolean getLincenceNotice(Context context) {
        return SharedPreferencesUtils.getBooleanPreference(context, NOTICE_LINCENCE, true);
    }


    /**
     * 清除消息设置
     *
     * @param context
     */
    public void clearNoticeSetting(Context context) {
        // Clears each of the five switch keys one by one. A cleared switch reads as true again
        // until a value is saved.
        SharedPreferencesUtils.clearPrefrenceForKey(context, NOTICE_TOTAL);
        SharedPreferencesUtils.clearPrefrenceForKey(context, NOTICE_SOCIAL);
        SharedPreferencesUtils.clearPrefrenceForKey(context, NOTICE_ILLEGAL);
        SharedPreferencesUtils.clearPrefrenceForKey(context, NOTICE_INSPECTION);
        SharedPreferencesUtils.clearPrefrenceForKey(context, NOTICE_LINCENCE);
    }

    /**
     * 保存消息设置
     *
     * @param context
     * @param key     保存是设置，目前是NOTICE_TOTAL/NOTICE_SOCIAL/NOTICE_LINCENCE/NOTICE_ILLEGAL/NOTICE_INSPECTION
     * @param value
     */
    public void saveNoticeSetting(Context context, String key, boolean value) {
        // The key is not checked against the five constants; any string is stored as a boolean
        // preference.
        SharedPreferencesUtils.setBooleanPreference(context, key, value);
    }

    /**
     * 保存消息设置的id的到本地
     *
     * @param context
     * @param key     保存是设置，目前是NOTICE_TOTAL/NOTICE_SOCIAL/NOTICE_LINCENCE/NOTICE_ILLEGAL/NOTICE_INSPECTION
     * @param value
     */
    public void saveNoticeId(Context context, String key, long value) {
        SharedPreferencesUtils.setLongPreference(context, key, value);
    }

    /**
     * 保存消息设置到服务器
     */
    public void noticeSwitch(Context context, Response.Listener<NoticeResponse> listener, Response.ErrorListener errorListener) {

        // Reads the current local state of each switch, so any switch never saved is sent as true.
        boolean totalNotice = getTotalNotice(context);
        boolean illegalNotice = getIllegalNotice(context);
        boolean licenceNotice = getLincenceNotice(context);
        boolean inspectionNotice = getInspectionNotice(context);
        boolean socialNotice = getSocialNotice(context);

        // Assignment order differs from read order. For example, with only social switched off,
        // the body has s1=true, s2=false, and s3, s4 and s5 true.
        NoticeType sw = new NoticeType();
        sw.setS1(totalNotice);
        sw.setS2(socialNotice);
        sw.setS3(illegalNotice);
        sw.setS4(inspectionNotice);
        sw.setS5(licenceNotice);

        // The URL is the UrlConstant noticeSwitch template formatted with the code from
        // BaseParams. The body is built from sw.
        ApiNoticeSetting.NoticeRequest request = new ApiNoticeSetting.NoticeRequest(Request.Method.POST, String.format(UrlConstant.noticeSwitch(), new BaseParams(context).getCode()), new UpdateNoticeParams(sw), listener, errorListener);
        request.setTag(TAG);
        // Volley runs the request off the main thread and reports the outcome to listener or
        // errorListener.
        YJXApplication.getRequestQueue().add(request);
    }

    public static class NoticeResponse extends BaseResponse {

        /**
         * Switch state in the reply, filled by Gson from the "sw" key of the JSON.
         */
        private NoticeType sw;

        public NoticeType getSw() {
            return sw;
        }

        public void setSw(NoticeType sw) {
            this.sw = sw;
        }
    }

    /**
     * Flat copy of a NoticeType's id and five switches, used as the POST body by noticeSwitch.
     */
    public static class UpdateNoticeParams {
        private boolean s1;
        private boolean s2;
        private boolean s3;
        private boolean s4;
        private boolean s5;
        private long id;

        public UpdateNoticeParams(NoticeType sw) {
            this.id = sw.getId();
            this.s1 = sw.isS1();
            this.s2 = sw.isS2();
            this.s3 = sw.isS3();
            this.s4 = sw.isS4();
            this.s5 = sw.isS5();
        }
    }

    public static class NoticeRequest extends ObjectRequest<ApiNoticeSetting.NoticeResponse> {


        public NoticeRequest(int method, String url, Object requestBody, Response.Listener<ApiNoticeSetting.NoticeResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestBody, listener, errorListener);
        }

        @Override
        protected Response<ApiNoticeSetting.NoticeResponse> parseNetworkResponse(NetworkResponse response) {
            Response<ApiNoticeSetting.NoticeResponse> result;
            try {
                // Decodes the body with the charset named in the response headers, or UTF-8 when
                // they name none.
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                // Parses into NoticeResponse and derives the cache entry from the response
                // headers.
                result = Response.success(new Gson().fromJson(jsonString, ApiNoticeSetting.NoticeResponse.class), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any failure, such as malformed JSON or an unsupported charset, becomes a
                // ParseError delivered to errorListener instead of an exception escaping.
                result = Response.error(new ParseError(e));
            }
            return result;
        }
    }


}
