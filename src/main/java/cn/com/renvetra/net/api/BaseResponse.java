package cn.com.renvetra.net.api;

/**
 * 接口返回的公共部分：retCode（0 成功，其他见 ResponseCode）与 retInfo（提示信息）。
 * Every reply is one flat JSON object, so the endpoint's own fields sit beside these two in the
 * subclasses.
 */
public class BaseResponse {
    /**
     * Filled by Gson from the reply; with no setters, callers only read these values.
     */
    private int retCode;
    private String retInfo;

    public int getRetCode() {
        return retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }
}
