/*
 * Read-only: private fields without setters, so only reflective parsing such as Gson can set them.
 */
package cn.com.renvetra.net.model;

/**
 * 热门推荐中的活动
 */
public class Activity {
    private String pic;  // 图片地址
    private String title;  // 标题

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }
}
