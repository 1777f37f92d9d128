/*
 * Loads the user's message lists. messages adds to the shared Volley queue a GET MessagesRequest
 * whose URL carries the BaseParams code. parseNetworkResponse decodes the JSON into
 * MessageResponse, which holds the Message lists pri and pub plus an integer total, and delivers
 * it to the listener.
 */
package cn.com.renvetra.net.api;

import android.content.Context;
import android.util.Log;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

/**
 * 类属性与网络接口相关联
 */
public class ApiMessage {
    public static final String TAG = "ApiMessage";
    public ApiMessage() {

    }


    /**
     * 查询消息列表
     * @param tag
     * @param listener
     * @param errorListener
     */
    public void messages(Context context, String tag, Response.Listener<MessageResponse> listener, Response.ErrorListener errorListener){

        // The code in the URL is the only thing identifying the user; the GET has no body and sets
        // no custom retry policy.
        MessagesRequest request = new MessagesRequest(Request.Method.GET
                , String.format(UrlConstant.messages(), new BaseParams(context).getCode())
                , null
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     *  查询消息列表
     */
    public static class MessagesRequest extends ObjectRequest<MessageResponse> {

        /**
         * Takes the body as Object, unlike the String used by most other request classes here;
         * messages passes null.
         */
        public MessagesRequest(int method, String url, Object requestData, Response.Listener<MessageResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<MessageResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                Gson gson = new Gson();
                // Malformed JSON throws here and becomes a ParseError below; an empty body gives a
                // null result that is passed on as success.
                MessageResponse result = gson.fromJson(jsonString, MessageResponse.class);

                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  查询消息列表
     */
    public static class MessageResponse extends BaseResponse {
        /**
         * Gson fills pri and pub from keys with the same names; either stays null when its key is
         * absent, so check before iterating.
         */
        private List<Message> pri;
        private List<Message> pub;
        /**
         * A primitive int, so it is 0 when the body omits it; nothing here compares it with the
         * sizes of the lists.
         */
        private int total;

        public List<Message> getPri() {
            return pri;
        }

        public void setPri(List<Message> pri) {
            this.pri = pri;
        }

        public List<Message> getPub() {
            return pub;
        }

        public void setPub(List<Message> pub) {
            this.pub = pub;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
