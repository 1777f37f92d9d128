/*
 * Settings for a Volley DefaultRetryPolicy: one 40-second attempt, no retries, no backoff growth.
 */
package cn.com.renvetra.net.api;

public class SpecialRetryPolicyParams {
    public static final int SPECIAL_TIMEOUT_MS = 40000; //由于请求复杂的接口需要等待较长的时间,则延长超时时间
    public static final int SPECIAL_MAX_RETRIES = 0;
    public static final float SPECIAL_BACKOFF_MULT = 1f;
}
