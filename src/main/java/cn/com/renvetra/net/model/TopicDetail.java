/*
 * Extends Topic with a post body, two post ids, a level name, a floor number and moderation flags.
 * It is Serializable, so instances can be written with Java serialization.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;

/**
 * @Description 帖子详情
 */
public class TopicDetail extends Topic implements Serializable {
    private String content;
    private boolean answered;
    /**
     * postId and postId2 are independent longs, and both stay 0 until they are set.
     */
    private long postId;
    private long postId2;
    private String levelname;
    private boolean disabled;//回复是否被屏蔽
    private boolean closed;//是否关闭
    /**
     * userType is a raw String rather than a UserType; UserType.value() also yields unavailable
     * besides the three values listed here.
     */
    private String userType;//用户类型，creator楼主，manager楼主协管员，normal普通用户
    private int layer;//楼层

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * answered, disabled and closed are primitive booleans, so they read false until they are set.
     */
    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getPostId2() {
        return postId2;
    }

    public void setPostId2(long postId2) {
        this.postId2 = postId2;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }
}
