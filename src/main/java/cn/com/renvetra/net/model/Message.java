/*
 * Mutable message record with a getter and setter for every field, so the fields can be copied to
 * and from local storage one by one. Some fields change meaning with the kind of message: postId,
 * for instance, is a reply id for post messages and an invitation id for invitations. The ids and
 * the time are primitive longs, so a missing value reads as 0 rather than null.
 */
package cn.com.renvetra.net.model;

/**
 * 消息（pri 私信通知 / pub 公共通知），同步后保存在本地数据库
 */
public class Message {
    private long id;
    /**
     * Plain strings rather than enums, so values outside the expected set are kept as they are.
     */
    private String type;  // MessageType：pri/pub
    private String action;  // MessageAction
    private String content;
    private String title;  // 主题标题
    private long mainPostId;  // 主题 id
    /**
     * Read this together with the kind of message, since the same number is either a reply id or
     * an invitation id.
     */
    private long postId;  // 回复 id；邀请消息为邀请 id
    /**
     * An int that defaults to 0 when the message concerns no particular floor.
     */
    private int layer;  // 楼层
    private long groupId;
    private String groupName;
    private long sendUserId;
    private String sendUserName;
    private long receiveUserId;
    private String receiveUserName;
    private String postContent;  // 相关帖子内容
    /**
     * Epoch milliseconds, so sorting by this value orders messages by time.
     */
    private long addTime;  // 时间（毫秒）
    /**
     * Defaults to 0, which is also the unhandled state, so a message that never had this set looks
     * unhandled.
     */
    private int groupInventState;  // 群邀请状态：0 未处理，1 同意，-1 拒绝

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getMainPostId() {
        return mainPostId;
    }

    public void setMainPostId(long mainPostId) {
        this.mainPostId = mainPostId;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getGroupInventState() {
        return groupInventState;
    }

    public void setGroupInventState(int groupInventState) {
        this.groupInventState = groupInventState;
    }
}
