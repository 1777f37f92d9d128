/*
 * Read-only picture and link; with no setters, only reflective parsing such as Gson fills them.
 */
package cn.com.renvetra.net.model;

/**
 * 广告（首页轮播图片与点击跳转地址）
 */
public class Advert {
    private String pic;  // 图片地址
    private String link;  // 点击打开的网页

    public String getPic() {
        return pic;
    }

    public String getLink() {
        return link;
    }
}
