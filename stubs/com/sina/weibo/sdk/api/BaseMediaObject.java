/* Stand-in for the Sina Weibo SDK's BaseMediaObject: the content shared to Weibo. The stand-in share
   screen posts nowhere, so it reads none of it. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;

    /**
     * The bitmap is dropped here. The Weibo SDK keeps it as the thumbnail of the share.
     */
    public void setThumbImage(Bitmap bitmap) {
    }
}
