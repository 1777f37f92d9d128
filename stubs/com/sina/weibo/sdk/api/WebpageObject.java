/* Stand-in for the Sina Weibo SDK's WebpageObject: a link shared to Weibo. */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
