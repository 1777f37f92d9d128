/*
 * Content of a web page to share. It is a mutable holder with no checks, so every field starts
 * null and a reader must handle any of them unset. It can also hold both thumbnail forms at once,
 * and nothing here decides which one wins.
 */
package cn.com.renvetra.net.thirdparty.model;

import android.graphics.Bitmap;

/**
 * 分享的网页：标题、描述、链接、应用名，以及缩略图（图片地址或位图）。
 */
public class WebPageMsg {
    private String title;
    private String desc;
    private String url;
    private String appName;
    private String imgUrl;
    /**
     * Holds a live Bitmap reference; unlike LoginInfo, this class is not Serializable.
     */
    private Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
