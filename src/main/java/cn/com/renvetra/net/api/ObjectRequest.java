package cn.com.renvetra.net.api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 带请求参数的 Volley 请求，子类负责解析返回。
 * The request data is a params object (sent as its Gson JSON), a String already in JSON (sent as
 * is) or null. On GET and DELETE, which carry no body, each top-level field of that JSON goes into
 * the URL's query string instead; on POST and PUT it is the JSON body.
 */
public abstract class ObjectRequest<T> extends Request<T> {
    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String PROTOCOL_CONTENT_TYPE =
            String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private final Response.Listener<T> mListener;
    private final String mRequestBody;

    public ObjectRequest(int method, String url, Object requestBody,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Volley fixes the URL in the constructor, so the query must be built here. Any method
        // other than POST and PUT gets the data in the URL instead of a body.
        super(method, hasBody(method) ? url : appendQuery(url, toJson(requestBody)), errorListener);
        mListener = listener;
        mRequestBody = hasBody(method) ? toJson(requestBody) : null;
    }

    private static boolean hasBody(int method) {
        // PATCH, HEAD and OPTIONS count as bodiless here, so their data also goes into the query.
        return method == Method.POST || method == Method.PUT;
    }

    private static String toJson(Object requestBody) {
        if (requestBody == null) {
            return null;
        }
        // A String is taken as ready JSON and sent unchanged. Gson would turn it into a quoted
        // JSON string literal.
        if (requestBody instanceof String) {
            return (String) requestBody;
        }
        return new Gson().toJson(requestBody);
    }

    /**
     * Adds every non-null top-level field of the JSON object as name=value, URL-encoded, after any
     * query the URL already has. Nested objects and arrays are sent as their JSON text.
     */
    private static String appendQuery(String url, String json) {
        if (json == null) {
            return url;
        }
        JsonElement element = JsonParser.parseString(json);
        // A JSON array or primitive has no field names to use as keys, so the URL is left
        // unchanged.
        if (!element.isJsonObject()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Example: "a/b?x=1" plus {"y":2} gives "a/b?x=1&y=2", while "a/b" gives "a/b?y=2".
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        try {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                JsonElement value = entry.getValue();
                if (value == null || value.isJsonNull()) {
                    continue;
                }
                // getAsString drops a JSON string's quotes, so "abc" is sent as abc, and 2 is sent
                // as 2.
                String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                sb.append(separator)
                        .append(URLEncoder.encode(entry.getKey(), PROTOCOL_CHARSET))
                        .append('=')
                        .append(URLEncoder.encode(text, PROTOCOL_CHARSET));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed; the parsed reply is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        // Bodiless methods and null data both send no body.
        if (mRequestBody == null) {
            return null;
        }
        try {
            return mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
