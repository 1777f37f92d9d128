/*
 * Shows another user's profile. onCreate reads the userId extra and requests the profile through
 * ApiUser. A successful reply is first copied into mUser by saveUser and then drawn by initView,
 * which also attaches the click handlers. Buttons follow or unfollow the user, open a chat, or
 * open web pages listing follows, fans and topics. The follow calls adjust the fan count kept in
 * mTvUserFans's tag and the logged-in user's stored favorite count, and every request carries TAG
 * so onDestroy can cancel them.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.UserDao;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class UserInfoOtherActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "UserInfoOtherActivity";

    /**
     * Id of the profile shown, or -1 when the intent gave none. It also becomes the id of the User
     * built in saveUser and the first value in every web page URL opened from here.
     */
    private long        mUserId;
    /**
     * Fan counter view. Its tag holds the count as currently shown, so follow and unfollow can
     * change it in place without reloading the profile.
     */
    private TextView    mTvUserFans;
    /**
     * Profile copy built by saveUser, later stored locally and handed to the chat screen by
     * onMessageSend.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_other);
        // Views are only filled in once the reply arrives; until then the layout shows its
        // defaults.
        getUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG also covers the follow and unfollow requests, which pass the same TAG,
        // so no callback runs against this finished screen.
        super.onDestroy();
        // 取消网络请求
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    private void getUserInfo() {
        // The extra is a numeric string; an empty or missing one (a page's key without a value)
        // reads as -1, and nothing is loaded.
        String userId = getIntent().getStringExtra("userId");
        mUserId = TextUtils.isEmpty(userId) ? -1 : Long.valueOf(userId);
        if (mUserId != -1) {
            // Both callbacks below hide this dialog before doing anything else, so it never
            // outlives the request.
            showLoadingDialog(R.string.loading_query, false);
            ApiUser api = new ApiUser();
            // The login flag is sent with the request; initView later reads isFollowed from the
            // reply and only uses it when a viewer is logged in.
            api.getBBSUserOther(this, TAG, mUserId, UserManager.getInstance().isLogin(this),
                    new Response.Listener<ApiUser.GetBBSUserResponse>() {
                        @Override
                        public void onResponse(ApiUser.GetBBSUserResponse response) {
                            hideLoadingDialog();
                            // saveUser must run before initView, because initView attaches the
                            // message button's listener and that handler reads mUser.
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                saveUser(response);
                                initView(response);
                            } else {
                                // Non-OK codes go to the inherited handler together with the
                                // server's message.
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoadingDialog();
                            // Transport failures such as timeouts reach here instead of
                            // onResponse, and no views are filled.
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * Copies the reply into a fresh User, mapping by hand where names differ: address to area,
     * gender to sex, and the emit, reply and collect post counts to the publish, reply and
     * collection counts. The id comes from mUserId, not from the reply.
     */
    private void saveUser(ApiUser.GetBBSUserResponse response) {
        User user = new User();
        user.setId(mUserId);
        user.setNickName(response.getNickName());
        user.setPhoto(response.getPhoto());
        user.setMobile(response.getMobile());
        user.setArea(response.getAddress());
        user.setSex(response.getGender());
        user.setCreatedGroupIds(response.getCreatedGroupIds());
        user.setGroupIds(response.getGroupIds());
        user.setPoints(response.getPoints());
        user.setGold(response.getGold());
        user.setLevelName(response.getLevelName());
        user.setLevel(response.getLevel());
        user.setAddTime(response.getAddTime());
        user.setFavoriteCount(response.getFavoriteCount());
        user.setFollowCount(response.getFollowCount());
        user.setPublishTopicCount(response.getEmitPostCount());
        user.setReplyTopicCount(response.getReplyPostCount());
        user.setCollectionCount(response.getCollectPostCount());
        // EmName is the chat account name that onMessageSend later passes on as the easemobeId
        // extra.
        user.setEmName(response.getEmName());

        mUser = user;
    }

    /**
     * 初始化控件
     */
    public void initView(ApiUser.GetBBSUserResponse response) {
        ((TextView) findViewById(R.id.tv_title_content)).setText(response.getNickName());
        ((TextView) findViewById(R.id.tv_user_points)).setText(response.getLevelName());
        ((TextView) findViewById(R.id.tv_user_gold)).setText(
                String.format(getString(R.string.format_user_gold), response.getGold()));
        ((TextView) findViewById(R.id.tv_user_follow)).setText(
                String.format(getString(R.string.format_user_follow), response.getFavoriteCount()));
        ((TextView) findViewById(R.id.tv_user_publish_topic_count)).setText(
                String.valueOf(response.getEmitPostCount()));
        ((TextView) findViewById(R.id.tv_user_reply_topic_count)).setText(
                String.valueOf(response.getReplyPostCount()));

        // The avatar falls back to the default avatar image when the photo URL is empty or the
        // load fails.
        ImageView avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        ImageLoader.getInstance().displayImage(response.getPhoto(), avatar, getAvatarImageOptions());

        // tv_user_follow, which shows the favorite count, opens the follow list, while dofollow
        // and followed form the follow toggle pair. Listeners are attached only after the data is
        // in place.
        findViewById(R.id.tv_user_follow).setOnClickListener(this);
        findViewById(R.id.tv_user_dofollow).setOnClickListener(this);
        findViewById(R.id.tv_user_followed).setOnClickListener(this);
        findViewById(R.id.tv_user_send_msg).setOnClickListener(this);
        findViewById(R.id.layout_user_publish_topic).setOnClickListener(this);
        findViewById(R.id.layout_user_reply_topic).setOnClickListener(this);
        findViewById(R.id.tv_user_info_update).setVisibility(View.GONE);

        mTvUserFans = ((TextView) findViewById(R.id.tv_user_fans));
        // Example: a follow count of 12 is stored as the tag and shown through format_user_fans. A
        // later successful follow turns it into 13.
        mTvUserFans.setTag(response.getFollowCount());
        mTvUserFans.setText(String.format(getString(R.string.format_user_fans), response.getFollowCount()));
        mTvUserFans.setOnClickListener(this);

        // 自己登陆的情况下,不用做操作
        if (!UserManager.getInstance().isLogin(this)
                || (UserManager.getInstance().isLogin(this) && UserManager.getInstance().getUserId(this) == mUserId)) {
            // Reached both when nobody is logged in and when the logged-in id equals mUserId, so
            // the follow and message actions are hidden in either case.
            findViewById(R.id.layout_user_action).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_user_action).setVisibility(View.VISIBLE);
            // Exactly one of the two buttons is visible: dofollow when the viewer does not follow
            // yet, followed (whose tap unfollows) when isFollowed is true.
            findViewById(R.id.tv_user_dofollow).setVisibility(response.isFollowed() ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_user_followed).setVisibility(response.isFollowed() ? View.VISIBLE : View.GONE);
        }

        // With no saved img_user value the URI is null, so the loader shows the default advert
        // image set in getBackgroundImageOptions.
        String imgUrl = SharedPreferencesUtils.getStringPreference(this, "img_user", null);
        ImageView ivBackground = (ImageView) findViewById(R.id.iv_me_info_background);
        ImageLoader.getInstance().displayImage(imgUrl, ivBackground, getBackgroundImageOptions());
    }

    /**
     * Built fresh on each call. Both the empty-URI and the failure cases use the default avatar,
     * images are cached in memory and on disk, and corners are rounded with a 150-pixel radius.
     */
    private DisplayImageOptions getAvatarImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar)         // resource or drawable
                .showImageOnFail(R.mipmap.bg_default_avatar)              // resource or drawable
                .cacheOnDisk(true).cacheInMemory(true).displayer(new RoundedBitmapDisplayer(150)).build();
    }

    private DisplayImageOptions getBackgroundImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_advert)         // resource or drawable
                .showImageOnFail(R.mipmap.bg_default_advert)              // resource or drawable
                .cacheOnDisk(true).cacheInMemory(true).build();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. Every case here matches a listener attached in initView.
        switch (v.getId()) {
            case R.id.tv_user_dofollow:
                onUserDoFollow();
                break;

            case R.id.tv_user_followed:
                onUserDoUnFollow();
                break;

            case R.id.tv_user_send_msg:
                onMessageSend();
                break;

            case R.id.layout_user_publish_topic: // 发表的话题
                onUserPublishTopic();
                break;

            case R.id.layout_user_reply_topic:   // 回复过的话题
                onUserReplyTopic();
                break;

            case R.id.tv_user_follow:
                onUserFollow();
                break;

            case R.id.tv_user_fans:
                onUserFans();
                break;
        }
    }

    /**
     * Before the chat opens, mUser is written both to the local database and into YJXSDKHelper's
     * memory. The same chat id, name and avatar also travel as extras.
     */
    private void onMessageSend() {
        // 保存数据库
        UserDao dao = new UserDao(this);
        dao.addUser(mUser);
        // 保存内存
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).saveUser(mUser);

        Intent intent = new Intent(this, MessageChatActivity.class);
        intent.putExtra("easemobeId", mUser.getEmName());
        intent.putExtra("userId", mUserId);
        intent.putExtra("userName", mUser.getNickName());
        intent.putExtra("userAvatar", mUser.getPhoto());
        startActivity(intent);
    }

    /**
     * Opens the shown user's follow list in WebViewActivity. The URL template is filled with the
     * shown user's id, the viewer's id from UserManager and the BaseParams code, in that order.
     */
    public void onUserFollow() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.desc_user_follow_list));
        intent.putExtra("url", String.format(UrlConstant.htmlUserFollows(), mUserId,
                UserManager.getInstance().getUserId(this), new BaseParams(this).getCode()));
        startActivity(intent);
    }

    /**
     * Same pattern as onUserFollow, with the fans title and the fans URL template.
     */
    public void onUserFans() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.desc_user_fans_list));
        intent.putExtra("url", String.format(UrlConstant.htmlUserFans(), mUserId,
                UserManager.getInstance().getUserId(this), new BaseParams(this).getCode()));
        startActivity(intent);
    }

    /**
     * On success this swaps the toggle to followed, adds one to the fan count on this page and
     * adds one to the logged-in user's stored favorite count. No loading dialog is shown for this
     * call.
     */
    private void onUserDoFollow() {
        ApiUser api = new ApiUser();
        api.followUser(this, UserInfoOtherActivity.TAG, mUserId, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            ToastUtils.showToastShort(UserInfoOtherActivity.this, R.string.info_user_follow_success);
                            findViewById(R.id.tv_user_dofollow).setVisibility(View.GONE);
                            findViewById(R.id.tv_user_followed).setVisibility(View.VISIBLE);

                            // Example: tag 12 becomes 13 and is stored back and shown again, so a
                            // later unfollow starts from 13.
                            int count = (int) mTvUserFans.getTag() + 1;
                            mTvUserFans.setTag(count);
                            mTvUserFans.setText(String.format(getString(R.string.format_user_fans), count));

                            // 更新本地用户信息
                            User user = UserManager.getInstance().getUser(UserInfoOtherActivity.this);
                            // The local user's favorite count is the same field this screen shows
                            // through format_user_follow, so it stays in step with the follow
                            // action without a refetch.
                            user.setFavoriteCount(user.getFavoriteCount() + 1);
                            UserManager.getInstance().updateUser(UserInfoOtherActivity.this, user);
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * Mirror of onUserDoFollow: on success it shows dofollow again and subtracts one from both the
     * page's fan count and the stored favorite count.
     */
    private void onUserDoUnFollow() {
        ApiUser api = new ApiUser();
        api.unFollowUser(this, UserInfoOtherActivity.TAG, mUserId, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            ToastUtils.showToastShort(UserInfoOtherActivity.this,
                                    R.string.info_user_unfollow_success);
                            findViewById(R.id.tv_user_dofollow).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_user_followed).setVisibility(View.GONE);

                            // Example: after a follow took the tag to 13, unfollowing brings it
                            // back to 12.
                            int count = (int) mTvUserFans.getTag() - 1;
                            mTvUserFans.setTag(count);
                            mTvUserFans.setText(String.format(getString(R.string.format_user_fans), count));

                            // 更新本地用户信息
                            User user = UserManager.getInstance().getUser(UserInfoOtherActivity.this);
                            user.setFavoriteCount(user.getFavoriteCount() - 1);
                            UserManager.getInstance().updateUser(UserInfoOtherActivity.this, user);
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * Topic pages need only the shown user's id; no viewer id or BaseParams code is added to this
     * URL.
     */
    private void onUserPublishTopic() { // 他所发表的话题
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.desc_user_publish_topic));
        intent.putExtra("url", String.format(UrlConstant.htmlTopicPublish(), mUserId));
        startActivity(intent);
    }

    private void onUserReplyTopic() { // 他所回复过的话题
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.desc_user_reply_topic));
        intent.putExtra("url", String.format(UrlConstant.htmlTopicReply(), mUserId));
        startActivity(intent);
    }
}
