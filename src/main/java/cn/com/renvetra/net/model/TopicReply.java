/*
 * Carries one reply: its own id, text, author details, time, attachments and moderation flags.
 * Alongside these sits a second, org-prefixed set of the same kinds of fields: name, picture,
 * level, text, attachments, user id, floor, and deleted or disabled flags. Each getter and setter
 * reads or writes exactly one field, with no validation or derived values.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 话题QA
 */
public class TopicReply implements Serializable{
    /**
     * id, userId, postId, postId2 and addTime are longs that stay 0 until set; this class does not
     * fix the unit of addTime.
     */
    private long id;
    private String content;
    private long userId;
    private long postId;
    private long postId2;
    private long addTime;
    private boolean disabled;//回复是否屏蔽
    private boolean closed;//主贴是否关闭
    /**
     * resourceUrls and orgResourceUrls stay null until set, and the setters keep the caller's list
     * itself, so later changes to that list show through the getter.
     */
    private List<String> resourceUrls;
    /**
     * replyName, replyPic and replyLevelName mirror orgPostName, orgPostPic and orgLevelName, one
     * trio per side, and each stays null until set.
     */
    private String replyName;
    private String replyPic;
    private String replyLevelName;
    private boolean shutup;//话题下的回复是否禁言(回复人)
    private String orgPostName;
    private String orgPostPic;
    private String orgLevelName;
    private String orgContent;
    private List<String> orgResourceUrls;
    private long orgUserId;
    /**
     * orgLayer and layer are independent ints that are both 0 until set, so a 0 can mean either
     * floor zero or a value that was never provided.
     */
    private int orgLayer;//楼层
    /**
     * orgDeleted and orgDisabled describe the org side only, while disabled describes this reply
     * itself.
     */
    private boolean orgDeleted;//（原）回复人被删除
    private boolean orgDisabled;//（原）回复人被屏蔽

    private int layer;//楼层
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Returns the stored reference as is, which may be null.
     */
    public List<String> getResourceUrls() {
        return resourceUrls;
    }

    public void setResourceUrls(List<String> resourceUrls) {
        this.resourceUrls = resourceUrls;
    }

    public String getOrgPostName() {
        return orgPostName;
    }

    public void setOrgPostName(String orgPostName) {
        this.orgPostName = orgPostName;
    }

    public String getOrgLevelName() {
        return orgLevelName;
    }

    public void setOrgLevelName(String orgLevelName) {
        this.orgLevelName = orgLevelName;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getOrgPostPic() {
        return orgPostPic;
    }

    public void setOrgPostPic(String orgPostPic) {
        this.orgPostPic = orgPostPic;
    }

    public String getReplyLevelName() {
        return replyLevelName;
    }

    public void setReplyLevelName(String replyLevelName) {
        this.replyLevelName = replyLevelName;
    }

    public String getReplyPic() {
        return replyPic;
    }

    public void setReplyPic(String replyPic) {
        this.replyPic = replyPic;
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

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getOrgContent() {
        return orgContent;
    }

    public void setOrgContent(String orgContent) {
        this.orgContent = orgContent;
    }

    public int getOrgLayer() {
        return orgLayer;
    }

    public void setOrgLayer(int orgLayer) {
        this.orgLayer = orgLayer;
    }

    public boolean isOrgDisabled() {
        return orgDisabled;
    }

    public void setOrgDisabled(boolean orgDisabled) {
        this.orgDisabled = orgDisabled;
    }

    public List<String> getOrgResourceUrls() {
        return orgResourceUrls;
    }

    public void setOrgResourceUrls(List<String> orgResourceUrls) {
        this.orgResourceUrls = orgResourceUrls;
    }

    public long getOrgUserId() {
        return orgUserId;
    }

    public void setOrgUserId(long orgUserId) {
        this.orgUserId = orgUserId;
    }

    public boolean isOrgDeleted() {
        return orgDeleted;
    }

    public void setOrgDeleted(boolean orgDeleted) {
        this.orgDeleted = orgDeleted;
    }

    /**
     * shutup is read through isShutup, following the is-prefix getter used for every boolean flag
     * in this class.
     */
    public boolean isShutup() {
        return shutup;
    }

    public void setShutup(boolean shutup) {
        this.shutup = shutup;
    }
}
