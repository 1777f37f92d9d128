/*
 * Fetches the weather for one city by name through a tagged GET on the app's shared Volley queue.
 * The city is URL-encoded and formatted into the UrlConstant pattern, and the body is decoded on a
 * worker thread. Gson maps it onto GetWeatherResponse, whose nested WeatherData and Status lists
 * hold the daily forecast and the living indices.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 天气
 */
public class ApiWeather {
    public static final String TAG = "ApiWeather";
    public ApiWeather() {

    }

    /**
     * 获取城市天气
     * @param tag
     * @param city 城市名（中文，如“西安市”），编码后放入 URL
     * @param listener
     * @param errorListener
     */
    public void getWeather(Context context, String tag, String city, Response.Listener<GetWeatherResponse> listener, Response.ErrorListener errorListener){
        String encodedCity;
        try {
            // Each Chinese character becomes three percent escapes of its UTF-8 bytes, so 西安市
            // turns into nine %XX groups, and a space becomes +. A null city throws here, before
            // any request is built.
            encodedCity = URLEncoder.encode(city, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // name is not expected to run.
            encodedCity = city;
        }
        GetWeatherRequest request = new GetWeatherRequest(Request.Method.GET
                , String.format(UrlConstant.getWeather(), encodedCity)
                , null
                , listener
                , errorListener);
        request.setTag(tag);
        YJXApplication.getRequestQueue().add(request);
    }

    /**
     *  获取城市天气
     */
    public static class GetWeatherRequest extends ObjectRequest<GetWeatherResponse> {

        public GetWeatherRequest(int method, String url, String requestData, Response.Listener<GetWeatherResponse> listener, Response.ErrorListener errorListener) {
            super(method, url, requestData, listener, errorListener);
        }

        @Override
        protected Response<GetWeatherResponse> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                Log.d("zzz","jsonString" + jsonString);

                // Gson fills the nested lists by their element classes. Any key missing from the
                // JSON leaves the matching getter returning null.
                GetWeatherResponse result = new Gson().fromJson(jsonString, GetWeatherResponse.class);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    /**
     *  城市天气：date 为当天日期（yyyy-MM-dd），weatherData 为逐日预报，status 为生活指数（第二项为洗车指数）
     */
    public static class GetWeatherResponse extends BaseResponse {
        private String date;
        private String city;
        private List<WeatherData> weatherData;
        /**
         * The car-wash index sits in the second entry, so getStatus().get(1) needs a list of at
         * least two items and fails on a null or shorter one.
         */
        private List<Status> status;

        public String getDate() {
            return date;
        }

        public String getCity() {
            return city;
        }

        public List<WeatherData> getWeatherData() {
            return weatherData;
        }

        public List<Status> getStatus() {
            return status;
        }
    }

    /**
     *  单日预报，date 如“周一 01月05日”
     */
    public static class WeatherData {
        private String date;
        private String weather;
        private String temperature;
        private String wind;

        public String getDate() {
            return date;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getWind() {
            return wind;
        }
    }

    /**
     *  生活指数
     */
    public static class Status {
        /**
         * Holds the index text itself; nothing else from each status entry is kept.
         */
        private String zs;

        public String getZs() {
            return zs;
        }
    }
}
