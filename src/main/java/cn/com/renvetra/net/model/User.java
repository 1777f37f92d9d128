/*
 * Mutable user record with a getter and setter for every field. The car list is the one field with
 * logic: it is held as JSON text so it fits in one string value, and getCars and setCars convert
 * between that text and a list of CarLicence with Gson. The two setCars overloads differ: the list
 * form encodes its argument, while the String form stores the text exactly as given. Ids, counts
 * and times are primitives, so unset values read as 0.
 */
package cn.com.renvetra.net.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 用户（登录返回的 appUser，本地数据库保存）
 */
public class User {
    private long id;
    private String authCode;  // 登录凭证，请求时作为 code 发送
    private String userName;
    private String mobile;
    private String nickName;
    private String photo;  // 头像
    /**
     * Stored as a string, so comparisons against the codes must use text such as "1", not the
     * number 1.
     */
    private String sex;  // 1 男，2 女，0 未知
    private String area;  // 地区
    private String card;  // 绑定的信息卡号，空为未绑定
    private String driverNo;  // 驾驶证号
    private String emName;  // 环信账号
    private String loginType;  // LoginType 的取值
    private int points;  // 积分
    private int gold;  // 金币
    private int level;  // 等级
    private String levelName;  // 等级称号
    /**
     * Epoch milliseconds; 0 when unset.
     */
    private long addTime;  // 注册时间（毫秒）
    private int favoriteCount;  // 关注数
    private int followCount;  // 粉丝数
    private int publishTopicCount;  // 发帖数
    private int replyTopicCount;  // 回复数
    private int collectionCount;  // 收藏数
    /**
     * Comma-joined ids in one string; split on ',' and parse each part to get single ids.
     */
    private String createdGroupIds;  // 创建的群 id，逗号分隔
    /**
     * Same comma-joined format as createdGroupIds.
     */
    private String groupIds;  // 加入的群 id，逗号分隔
    private String cars;  // 车辆列表（List<CarLicence> 的 JSON）

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(String driverNo) {
        this.driverNo = driverNo;
    }

    public String getEmName() {
        return emName;
    }

    public void setEmName(String emName) {
        this.emName = emName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getPublishTopicCount() {
        return publishTopicCount;
    }

    public void setPublishTopicCount(int publishTopicCount) {
        this.publishTopicCount = publishTopicCount;
    }

    public int getReplyTopicCount() {
        return replyTopicCount;
    }

    public void setReplyTopicCount(int replyTopicCount) {
        this.replyTopicCount = replyTopicCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public String getCreatedGroupIds() {
        return createdGroupIds;
    }

    public void setCreatedGroupIds(String createdGroupIds) {
        this.createdGroupIds = createdGroupIds;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    /**
     * 车辆列表以 JSON 文本保存（数据库列 user_cars 即此文本）
     */
    public List<CarLicence> getCars() {
        // Both null and zero-length text give null rather than an empty list, so callers must
        // check for null.
        if (cars == null || cars.length() == 0) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic type List<CarLicence>, which a plain
        // List.class would lose, so Gson builds CarLicence objects instead of maps. A new list is
        // parsed on every call, so edits to the returned list are not written back.
        return new Gson().fromJson(cars, new TypeToken<List<CarLicence>>() {}.getType());
    }

    public void setCars(List<CarLicence> cars) {
        // Null stays null, so getCars then returns null; an empty list is encoded as "[]", which
        // getCars parses back into an empty list.
        this.cars = cars == null ? null : new Gson().toJson(cars);
    }

    /**
     * Returns the raw JSON text as stored, without parsing it.
     */
    public String getCarsString() {
        return cars;
    }

    /**
     * Takes already-encoded text as it is; malformed JSON is not caught here and only fails later,
     * when getCars makes Gson parse it.
     */
    public void setCars(String cars) {
        this.cars = cars;
    }
}
