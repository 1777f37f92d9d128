/*
 * Topic record that is Serializable, so Java serialization can write it out whole. Most fields are
 * read-only; only the title, the reply count and the image list have setters for changes made in
 * code.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主题帖
 */
public class Topic implements Serializable {
    /**
     * Fixed at 1, so serialized data stays readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long groupId;
    private String groupName;
    private long userId;  // 作者 id
    private String userName;  // 作者昵称
    private String photoUrl;  // 作者头像
    private String title;
    private long addTime;  // 发帖时间（毫秒）
    private int postCount;  // 回复数
    private int viewCount;  // 浏览数
    /**
     * Declared as ArrayList because that class is Serializable, which keeps the whole topic
     * serializable; null until set.
     */
    private ArrayList<String> resourceUrls;  // 图片地址
    private boolean excellent;  // 精华
    private boolean topPost;  // 置顶
    private boolean newPost;  // 新帖
    /**
     * Only a flag; the image addresses live in resourceUrls, and this class does not keep the two
     * in step.
     */
    private boolean pic;  // 是否带图片

    public long getId() {
        return id;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this topic.
     */
    public ArrayList<String> getResourceUrls() {
        return resourceUrls;
    }

    public void setResourceUrls(ArrayList<String> resourceUrls) {
        this.resourceUrls = resourceUrls;
    }

    public boolean isExcellent() {
        return excellent;
    }

    public boolean isTopPost() {
        return topPost;
    }

    public boolean isNewPost() {
        return newPost;
    }

    public boolean isPic() {
        return pic;
    }
}
