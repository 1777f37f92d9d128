/* Stand-in for the Sina Weibo SDK's WeiboMultiMessage: what one Weibo share posts. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
