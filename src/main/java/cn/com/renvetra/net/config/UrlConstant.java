/*
 * Table of URL templates for the server API and for local HTML pages. Each server method builds
 * its string at call time from the mutable ROOT_URL, so a root changed by UrlConfigActivity
 * applies to every URL built afterwards. Templates with %s or %d are completed by the caller
 * through String.format in placeholder order, as ApiViolation does for the pay URL. The html
 * methods point at bundled asset pages, and URL_RESOURCE is a fixed constant, so neither depends
 * on ROOT_URL.
 */
package cn.com.renvetra.net.config;

public class UrlConstant {
    // webdav默认权限配置
    public static String WEBDAV_NAME = "WEBDAV_USER";
    public static String WEBDAV_PWD = "WEBDAV_PASSWORD";

    /**
     * Not final, because UrlConfigActivity writes it. It has no trailing slash because every path
     * below begins with "/", so a root ending in "/" would produce a double slash.
     */
    public static String ROOT_URL = "http://203.0.113.10:8090/app";
    /**
     * Same value as ROOT_URL's starting value; the config screen's default handler copies it back
     * into ROOT_URL.
     */
    public static final String DEFAULT_URL = "http://203.0.113.10:8090/app";

    // 车标上传到webdav
    public static final String URL_RESOURCE = "http://203.0.113.11:800/caricon/";

    public static String noticeSwitch(){
        // One %s, the code query value; %s accepts any object and prints its toString form.
        return ROOT_URL + "/api/push/switch/change?code=%s";
    }

    // 启动 --------------------------------------------------------
    // 自定义壁纸
    public static String getUserBg(){
        return ROOT_URL + "/api/loadingPic/user";
    }

    // 群组主题背景
    public static String getGroupBg(){
        return ROOT_URL + "/api/loadingPic/group";
    }

    // 天气背景
    public static String getWeatherBg(){
        return ROOT_URL + "/api/loadingPic/weather";
    }

    // 天气
    public static String getWeather(){
        // String.format inserts the city text exactly as given, with no URL encoding.
        return ROOT_URL + "/api/weather?city=%s";
    }

    // 启动广告
    public static String getAdvert(){
        return ROOT_URL + "/api/adpic";
    }

    // 全部消息
    public static String getTrafficBroadcastList(){
        return ROOT_URL + "/api/topic/system";
    }

    // 热门推荐
    public static String getHotRecommendationList(){
        return ROOT_URL + "/api/recommend";
    }

    public static String getHotRecommendationListWithCode(){
        // Same path as getHotRecommendationList, with the user's code added as a query parameter.
        return ROOT_URL + "/api/recommend?code=%s";
    }

    // 有无行驶证
    public static String getDrivingLicence(){
        return ROOT_URL + "/api/driverLicence";
    }

    // 通过驾驶证接受照片
    public static String getDrivingLicenceBundle(){
        return ROOT_URL + "/api/driverLicence/self?code=%s";
    }

    // 未处理违章及已上门处理列表
    public static String getViolationInfoUnPaid(){
        return ROOT_URL + "/api/violation/unpaid";
    }

    // 已处理列表
    public static String getViolationInfoPaid(){
        return ROOT_URL + "/api/violation/paid";
    }

    // 违章缴费
    public static String violationPay(){
        // Placeholder order is code, then wfbh; ApiViolation.violationPay passes its format
        // arguments in that order, and swapping them would send each value under the other's key.
        return ROOT_URL + "/api/pay?code=%s&wfbh=%s";
    }

    // 缴费时间检测
    public static String checkPayTime(){
        // No placeholders; ApiViolation.checkPayTime uses it as is with a GET.
        return ROOT_URL + "/api/pay/checkpaytime";
    }

    // 信息卡录入检测
    public static String informationCardVerify() {
        return ROOT_URL + "/api/card/input?code=%s";
    }

    // 信息卡添加
    public static String informationCardAdd() {
        return ROOT_URL + "/api/card/validate?code=%s";
    }

    // 信息卡删除
    public static String informationCardDelete() {
        return ROOT_URL + "/api/card/unbind?code=%s";
    }

    // 信息卡查询
    public static String informationCardQuery() {
        // Returns the same template as getDrivingLicenceBundle.
        return ROOT_URL + "/api/driverLicence/self?code=%s";
    }

    // 车辆添加
    public static String carAdd() {
        return ROOT_URL + "/api/car?code=%s";
    }

    // 车辆删除
    public static String carDelete() {
        // Identical template to carAdd; the two methods differ here only in name.
        return ROOT_URL + "/api/car?code=%s";
    }

    // 车辆查询 ------------------------------------------------
    public static String carQuery() {
        // Unlike carAdd and carDelete, this template carries no code parameter.
        return ROOT_URL + "/api/car";
    }

    // 登录
    public static String login() {
        return ROOT_URL + "/api/user/login";
    }

    // 关联登录
    public static String loginThirdParty() {
        return ROOT_URL + "/api/user/otherLogin";
    }

    // 登出
    public static String logout() {
        return ROOT_URL + "/api/user/logout?code=%s";
    }

    // 注册验证
    public static String registerVerify() {
        return ROOT_URL + "/api/user/sendAuth";
    }

    // 注册
    public static String register() {
        return ROOT_URL + "/api/user";
    }

    // 更新密码
    public static String updatePsw() {
        return ROOT_URL + "/api/user/modifyPass?code=%s";
    }

    // 更新用户信息
    public static String updateBBSUser() {
        return ROOT_URL + "/api/suser/updateSUserAttrByCode?code=%s";
    }

    // 获取用户信息
    public static String getBBSUser() {
        return ROOT_URL + "/api/suser?code=%s";
    }

    // 获取他人信息
    public static String getBBSUserOther() {
        // %d needs an integral argument such as Integer or Long; passing a String makes
        // String.format throw IllegalFormatConversionException.
        return ROOT_URL + "/api/suser/otherUser/%d";
    }

    public static String getBBSUserOtherWithCode() {
        // Two arguments: the user id in the path first, then the code.
        return ROOT_URL + "/api/suser/otherUser/%d?code=%s";
    }

    //禁言
    public static String groupUserShutup() {
        // Three arguments in order: code (any object), then userId and groupId (both integral);
        // the next two templates use the same order.
        return ROOT_URL + "/api/groupUsers/shutUp?code=%s&userId=%d&groupId=%d";
    }

    //设置管理员
    public static String groupUserSetManager() {
        return ROOT_URL + "/api/groupUsers/setManager?code=%s&userId=%d&groupId=%d";
    }

    //删除
    public static String groupUserDelete() {
        return ROOT_URL + "/api/groupUsers/kick?code=%s&userId=%d&groupId=%d";
    }

    //角色权限
    public static String groupUserPermission() {
        // The integral id sits in the path and comes before code in the argument list.
        return ROOT_URL + "/api/groupUsers/userPermission/%d?code=%s";
    }

    //关注
    public static String followUser() {
        // userId comes before code here, the reverse of the group management templates above, so
        // the argument order must change to match.
        return ROOT_URL + "/api/groupUsers/follow?userId=%d&code=%s";
    }

    //取消关注
    public static String unFollowUser() {
        return ROOT_URL + "/api/groupUsers/unfollow?userId=%d&code=%s";
    }

    // 省份及城市
    public static String getProvinces() {
        return ROOT_URL + "/api/district/province";
    }
    public static String getCitys() {
        // Takes one integral id as a path segment.
        return ROOT_URL + "/api/district/province/city/%d";
    }

    // 意见反馈
    public static String feedback() {
        return ROOT_URL + "/api/feedback?code=%s";
    }

    // 关于我们
    public static String aboutUs() {
        return ROOT_URL + "/api/others/about";
    }

    // 车型列表 ----------------------------------------------------
    public static String getURL_CAR_TYPE() {
        return ROOT_URL + "/api/carLogo";
    }

    // 群组 --------------------------------------------------------
    // 官方群
    public static String getOfficalGroup() {
        return ROOT_URL + "/api/group/official";
    }

    // 加入群
    public static String getAttendGroup() {
        return ROOT_URL + "/api/group/userAttend";
    }

    // 创建群
    public static String getCreateGroup() {
        return ROOT_URL + "/api/group/creator";
    }

    // 同城群
    public static String getCityGroup() {
        return ROOT_URL + "/api/group/city";
    }

    // 车型群
    public static String getGroupCar() {
        // The %s value becomes a path segment exactly as passed.
        return ROOT_URL + "/api/group/category/%s";
    }

    // 其他群
    public static String getOtherGroup() {
        return ROOT_URL + "/api/group/other";
    }

    // 运营推荐群
    public static String getRecommndGroup() {
        return ROOT_URL + "/api/group/recommend";
    }

    // 所有我的群
    public static String getGroupMy() {
        return ROOT_URL + "/api/group/allMyGroup";
    }

    // 获得群标签
    public static String getGroupLabel() {
        return ROOT_URL + "/api/label/group";
    }

    // 创建群组
    public static String groupCreate() {
        return ROOT_URL + "/api/group/saveGroup?code=%s";
    }

    //退出群
    public static String groupExit() {
        // gid uses %s here, so it accepts any object, while groupDelete and groupUpdate use %d and
        // require an integral id.
        return ROOT_URL + "/api/groupUsers/quit?gid=%s&code=%s";
    }

    //群成员列表
    public static String getGroupMemberList() {
        return ROOT_URL + "/api/groupUsers/members/%d";
    }

    //申请加入群
    public static String groupJoin() {
        return ROOT_URL + "/api/groupUsers/applyGroup?gid=%s&code=%s";
    }

    // 删除群组
    public static String groupDelete() {
        // Argument order is integral id first, then code.
        return ROOT_URL + "/api/group/deleteGroup?id=%d&code=%s";
    }

    // 编辑群组
    public static String groupUpdate() {
        return ROOT_URL + "/api/group/updateGroup?gid=%d&code=%s";
    }

    // 回复邀请
    public static String groupReplyInvent() {
        // Three arguments: code, an integral id, then agree; a Boolean passed for agree prints as
        // "true" or "false".
        return ROOT_URL + "/api/push/reInvent?code=%s&id=%d&agree=%s";
    }

    // 话题 --------------------------------------------------------
    //获取热词
    public static String getHotWord() {
        return ROOT_URL + "/api/label/hotWord";
    }

    // 根据标签模糊查询群组
    public static String tagSearch() {
        // The search text fills the path segment as passed; nameSearch below works the same way.
        return ROOT_URL + "/api/group/tag/%s";
    }

    // 根据名字模糊查询群组
    public static String nameSearch() {
        return ROOT_URL + "/api/group/name/%s";
    }

    // 搜索帖子
    public static String topicSearch() {
        return ROOT_URL + "/api/post/title";
    }

    // 获取某个圈子的主题帖
    public static String topicSearchByGroup() {
        // The group id is a %s path segment, so a number or a String both format.
        return ROOT_URL + "/api/post/groupId/%s";
    }

    //精华
    public static String topicGood() {
        return ROOT_URL + "/api/post/groupExcellent";
    }

    //置顶
    public static String topicTop() {
        return ROOT_URL + "/api/post/groupTopSet";
    }

    // 获得帖子内容
    public static String topicContent() {
        // Post id as a %s path segment; topicReply below takes its id the same way.
        return ROOT_URL + "/api/post/postId/%s";
    }

    // 回复内容查询
    public static String topicReply() {
        return ROOT_URL + "/api/post/repostId/%s";
    }

    public static String messages() {
        // Only the code is filled in; the path segment userId is fixed text.
        return ROOT_URL + "/api/push/userId?code=%s";
    }
    // 回复信息
    public static String replyTopic() {
        return ROOT_URL + "/api/post/doReply?code=%s";
    }

    // 发布话题
    public static String publishTopic() {
        return ROOT_URL + "/api/post/doPost?code=%s";
    }

    //设置置顶
    public static String setTopicTop() {
        return ROOT_URL + "/api/post/setTop?code=%s";
    }
    //设置精华
    public static String setTopicGood() {
        return ROOT_URL + "/api/post/setExcellent?code=%s";
    }

    // 收藏或取消收藏
    public static String collectTopic() {
        // Argument order is code, then an integral post id; reportTopic, disableTopic, closeTopic
        // and deleteTopic use the same order.
        return ROOT_URL + "/api/post/collect?code=%s&pid=%d";
    }

    // 举报信息
    public static String reportTopic() {
        return ROOT_URL + "/api/push/report?code=%s&postId=%d";
    }

    // 屏蔽、取消屏蔽
    public static String disableTopic() {
        return ROOT_URL + "/api/post/disable?code=%s&pid=%d";
    }

    // 关闭帖子
    public static String closeTopic() {
        return ROOT_URL + "/api/post/close?code=%s&pid=%d";
    }

    // 环信id
    public static String userByEaseMobId() {
        // The %s value fills a path segment under /suser/em.
        return ROOT_URL + "/api/suser/em/%s";
    }

    //彻底删除帖子
    public static String deleteTopic() {
        return ROOT_URL + "/api/post/delete?code=%s&pid=%d";
    }

    public static String groupInfo() {
        // One integral group id in the path.
        return ROOT_URL + "/api/groupUsers/groupInfo/%d";
    }

    //帖子编辑更新删除
    public static String topicUpdate() {
        return ROOT_URL + "/api/post/modPost?code=%s";
    }

    public static String topicShare() {
        // Built under /othersb instead of /api, with one integral id.
        return ROOT_URL + "/othersb/share/%d";
    }

    public static String appShare(){
        // Same /othersb base as topicShare, with no placeholder.
        return ROOT_URL + "/othersb/share";
    }
    // 用户等级说明
    public static String getUserLevelDesc(){
        return ROOT_URL + "/api/others/level";
    }

    // html 我的粉丝
    public static String htmlUserFans() {
        // Local asset page, unaffected by ROOT_URL; arguments are userId and loginId (both
        // integral), then code.
        return "file:///android_asset/html/pages/myFans.html?userId=%d&loginId=%d&code=%s";
    }

    public static String htmlUserFansInvite() {
        // Order differs from htmlUserFans: code first, then the integral userId and groupId;
        // invite=yes is fixed text.
        return "file:///android_asset/html/pages/myFans.html?code=%s&userId=%d&groupId=%d&invite=yes";
    }

    // html 我关注的
    public static String htmlUserFollows() {
        // Same argument order as htmlUserFans: two integral ids, then code.
        return "file:///android_asset/html/pages/myWatchs.html?userId=%d&loginId=%d&code=%s";
    }

    public static String htmlUserFollowsInvite() {
        // Same argument order as htmlUserFansInvite: code, then userId and groupId.
        return "file:///android_asset/html/pages/myWatchs.html?code=%s&userId=%d&groupId=%d&invite=yes";
    }

    // html 我的主题
    public static String htmlTopicPublish() {
        return "file:///android_asset/html/pages/topicMy.html?userId=%d";
    }

    // html 我的回复
    public static String htmlTopicReply() {
        return "file:///android_asset/html/pages/topicMyReply.html?userId=%d";
    }

    // html 我的收藏
    public static String htmlTopicCollection() {
        // Integral userId first, then code.
        return "file:///android_asset/html/pages/myFavorate.html?userId=%d&code=%s";
    }

    // html 精华
    public static String htmlTopicListGood() {
        return "file:///android_asset/html/pages/topicEssense.html?groupId=%d";
    }

    // html 群成员列表
    public static String htmlGroupMemberList() {
        return "file:///android_asset/html/pages/memberList.html?groupId=%d";
    }

    // html 群成员列表
    public static String htmlGroupMemberListForUser() {
        // Four arguments: integral groupId and userId, then userType and code as %s values.
        return "file:///android_asset/html/pages/memberList.html?groupId=%d&userId=%d&userType=%s&code=%s";
    }

    // html 群成员列表
    public static String htmlGroupMemberListForUserWithGroupType() {
        // Five arguments; groupType is inserted between userType and code, so callers of the
        // four-argument form cannot be reused unchanged.
        return "file:///android_asset/html/pages/memberList.html?groupId=%d&userId=%d&userType=%s&groupType=%s&code=%s";
    }
}
