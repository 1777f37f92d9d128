/* Stand-in for the Sina Weibo SDK's BaseRequest: a request the app sends to Weibo. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
