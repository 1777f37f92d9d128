/*
 * Mutable group record that is Serializable, so Java serialization can write it out whole. Beside
 * the plain group data, it carries the current user's view of the group: whether they joined and
 * what role they hold.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;

/**
 * 群组
 */
public class Group implements Serializable {
    /**
     * Fixed at 1, so serialized data stays readable across compatible field changes; an
     * incompatible change needs a new value.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String pic;  // 群图片
    private String type;  // GroupType 的取值：official/city/user/category
    private String city;
    /**
     * One comma-joined string, not a list, so splitting on ',' gives the single tags.
     */
    private String tags;  // 标签，逗号分隔
    private int userCount;  // 成员数
    private int postCount;  // 主题数
    /**
     * A separate figure from postCount. It has a getter but no setter, so only reflective parsing
     * sets it, and it stays 0 on objects built in code.
     */
    private int postCount2;  // 列表中显示的帖子数
    /**
     * A primitive long, so it is 0 when unset; compare it with the signed-in user's id to find the
     * owner.
     */
    private long creatorId;  // 群主 id
    /**
     * Depends on who is signed in, so the same group id can carry different values for different
     * users.
     */
    private boolean join;  // 当前用户是否已加入
    /**
     * Plain text rather than an enum, so any value outside the three listed roles is kept as it
     * is.
     */
    private String userType;  // 当前用户在群中的角色：creator/manager/normal

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public int getPostCount2() {
        return postCount2;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
