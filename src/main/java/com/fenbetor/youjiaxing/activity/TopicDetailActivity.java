/*
 * Shows one forum topic with its replies, 20 per page, and lets the user share, collect, report,
 * reply to and moderate it. initApi reads the topic id and membership flag from the launching
 * intent, resets paging and calls loadTopicContent. On success that call renders the topic header
 * and then starts the group-permission and first-reply-page requests, and checkApi counts those
 * three completions to hide the loading dialog. Every popup gets a Bundle stamped with "menuType"
 * by menuShow or menuShowSecond, and onMenuClick uses that type plus the clicked position to
 * dispatch to an action method. The actions share mTopicDetail, the reply list held by the
 * adapter, mCurPageNum and the permission fields, and report changes to the caller through
 * setResult codes.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ApiTopic;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.TopicDetail;
import cn.com.renvetra.net.model.TopicReply;
import cn.com.renvetra.net.model.User;
import cn.com.renvetra.net.model.UserType;
import cn.com.renvetra.net.thirdparty.ShareListener;
import cn.com.renvetra.net.thirdparty.api.qq.ApiQQ;
import cn.com.renvetra.net.thirdparty.api.sina.ApiSina;
import cn.com.renvetra.net.thirdparty.model.WebPageMsg;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.map.PageMenuPopupView;
import com.fenbetor.youjiaxing.adapter.TopicReplyAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.listener.OnPageSwitchListener;
import com.fenbetor.youjiaxing.util.TimeUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own views, the menu listener for its popups and the
 * page listener for the page picker, so all callbacks come back into these methods.
 */
public class TopicDetailActivity extends BaseActivity implements
        View.OnClickListener, OnMenuClickListener, OnPageSwitchListener {
    /**
     * Number of request completions checkApi waits for before it hides the loading dialog; initApi
     * sets it to 3, for topic content, group permission and the first reply page. It is static, so
     * every instance of this activity shares it.
     */
    private static int API_COUNT = 1;
    public static final String TAG = "TopicDetailActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
     * reply, login and edit screens apart.
     */
    public static final int REQUEST_CODE_TOPIC_REPLY = 1;
    public static final int REQUEST_CODE_LOGIN = 2;
    public static final int REQUEST_CODE_TOPIC_EDIT = 3;

    /**
     * Result codes handed back to whoever started this screen: a reply was added or removed, the
     * topic was deleted, or the topic was pinned or marked good.
     */
    public static final int RESULT_CODE_REPLY = 1;
    public static final int RESULT_CODE_TOPIC_DELETE = 2;
    public static final int RESULT_CODE_OTHER = 3;

    /**
     * 弹出菜单：分享
     */
    public static final int MENU_SHARE = 1;
    /**
     * 弹出菜单：更多
     */
    public static final int MENU_MORE = 2;
    /**
     * 弹出菜单：创建者、管理员对自己的帖子正常
     */
    public static final int MENU_TOPIC_MANAGER = 3;
    /**
     * 弹出菜单：创建者、管理员对自己的帖子已关闭
     */
    public static final int MENU_TOPIC_MANAGER2 = 4;
    /**
     * 弹出菜单：创建者、管理员对自己的帖子已隐藏
     */
    public static final int MENU_TOPIC_MANAGER3 = 5;
    /**
     * 弹出菜单：创建者、管理员对自己的帖子已隐藏且已关闭
     */
    public static final int MENU_TOPIC_MANAGER4 = 6;
    /**
     * 弹出菜单：创建者、管理员对他人的帖子正常
     */
    public static final int MENU_TOPIC_MANAGER5 = 7;
    /**
     * 弹出菜单：创建者、管理员对他人的帖子已关闭
     */
    public static final int MENU_TOPIC_MANAGER6 = 8;
    /**
     * 弹出菜单：创建者、管理员对他人的帖子已隐藏
     */
    public static final int MENU_TOPIC_MANAGER7 = 9;
    /**
     * 弹出菜单：创建者、管理员对他人的帖子已隐藏且已关闭
     */
    public static final int MENU_TOPIC_MANAGER8 = 10;
    /**
     * 弹出菜单：普通成员对自己的帖子正常
     */
    public static final int MENU_TOPIC_MY = 11;
    /**
     * 弹出菜单：普通成员对自己的帖子已隐藏
     */
    public static final int MENU_TOPIC_MY2 = 12;
    /**
     * 弹出菜单：回帖管理
     */
    public static final int MENU_TOPIC_REPLY_MANAGER = 13;
    /**
     * 弹出菜单：回帖管理（二）
     */
    public static final int MENU_TOPIC_REPLY_MANAGER2 = 14;
    /**
     * 弹出菜单：自己的回帖
     */
    public static final int MENU_TOPIC_REPLY_MY = 15;
    /**
     * 弹出菜单：关闭帖子(二级)
     */
    public static final int MENU_TOPIC_CLOSE = 16;
    /**
     * 弹出菜单：删除帖子(二级)
     */
    public static final int MENU_TOPIC_DELETE = 17;

    /**
     * Share popup, opened only for MENU_SHARE.
     */
    private SharePopupView mMenu;
    /**
     * One popup serves every first-level menu. menuShow swaps its title and item array before each
     * display, so the position it reports back indexes whichever array was loaded last.
     */
    private CommonMenuPopupView mCommonMenu;
    /**
     * Second-level popup used only for the close and delete confirmations.
     */
    private CommonMenuPopupView mCommonMenuSecond;
    /**
     * Page picker; it reports the chosen page back through onPageSwitch(int).
     */
    private PageMenuPopupView mPagePopView;
    /**
     * Takes the place of the main layout when loading fails; a click retries only in the
     * generic-failure case, not for a deleted topic.
     */
    private TextView mTextLoadingFailed;
    private TextView mCommentCount;
    private TextView mViewCount;
    /**
     * Holds one ImageView per resource URL; it is emptied and rebuilt on each render.
     */
    private LinearLayout mTopicImgs;
    private TextView mFrom;
    private ImageView mAvatar;
    private TextView mLevelName;
    private TextView mPostUserName;
    private TextView mTopicClock;
    private TextView mTopicContent;
    private RelativeLayout mLayoutMain;
    /**
     * Entry to the manager menu; setTopicManagerUI shows it only to the group creator, a manager
     * or the topic's author.
     */
    private TextView mTopicManager;
    private TextView mTitle;
    private TextView mTopicReply;

    private ListView mListView;
    /**
     * Header with the topic itself. It sits in the list only while page 0 is shown; onPageSwitch
     * removes it for other pages and adds it back for page 0.
     */
    private View mHeaderView;

    /**
     * Shows "current / total" pages, current counted from 1.
     */
    private TextView mPageTextView;

    /**
     * Last reply the user submitted. It is kept until the server accepts it, so a failed reply can
     * be reopened with the same text and images for the same topic.
     */
    private String mDraftTopicId;
    private String mDraftContent;
    private String mDraftUrls;

    /**
     * This is the same list object the adapter was given, so it is always changed in place with
     * clear, addAll, add or remove, never reassigned. It holds at most one page of replies.
     */
    private List<TopicReply> mTopicReplys = new ArrayList<TopicReply>();
    private TopicReplyAdapter mAdapter;
    private ApiTopic mApiTopic;
    private TopicDetail mTopicDetail;

    /**
     * -1 means there is no topic id; each request method then does nothing.
     */
    private long topicId;
    /**
     * Completions counted by checkApi since the last loadTopicContent.
     */
    private int mApiCount;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mTopicOptions;
    /**
     * Group role from the permission response; it stays null until that response arrives or when
     * the user is not logged in, and is compared against UserType.CREATOR and UserType.MANAGER
     * values.
     */
    private String mUserType = null;
    /**
     * Set from the permission response; when true the reply entries are hidden.
     */
    private boolean isShutUp = false;
    /**
     * Starts from the "isJoin" intent extra and is replaced once the permission response arrives.
     */
    private boolean isJoin;
    /**
     * Zero-based page shown now; it changes only after a reply page has loaded, in bindPageView.
     */
    private int mCurPageNum;

    /**
     * Bottom reply button; it follows the same visibility rule as the header's reply entry.
     */
    private TextView mTvReplySupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // initApi already starts the topic request before setupView runs. The views are only
        // touched in response callbacks, which arrive after onCreate has finished.
        initApi();
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request in this class is tagged with TAG, so cancelling by tag stops callbacks
        // from reaching views after the activity is destroyed.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    private void setupView() {
        mLayoutMain = (RelativeLayout) findViewById(R.id.layout_main);
        mTextLoadingFailed = (TextView) findViewById(R.id.tv_loading_failed);
        mPageTextView = (TextView) findViewById(R.id.tv_page_num);

        mListView = (ListView) findViewById(R.id.listView);
        // Inflated with no parent; the ListView sizes it once it is added as a header.
        mHeaderView = View.inflate(TopicDetailActivity.this,
                R.layout.topic_details_header, null);
        mTitle = ((TextView) mHeaderView.findViewById(R.id.tv_title));
        mFrom = ((TextView) mHeaderView.findViewById(R.id.tv_from));
        mCommentCount = ((TextView) mHeaderView.findViewById(R.id.tv_count));
        mViewCount = ((TextView) mHeaderView.findViewById(R.id.tv_view_count));
        mAvatar = ((ImageView) mHeaderView.findViewById(R.id.iv_user_avatar));
        mLevelName = ((TextView) mHeaderView
                .findViewById(R.id.tv_user_level_name));
        mPostUserName = ((TextView) mHeaderView.findViewById(R.id.tv_user_name));
        mTopicClock = ((TextView) mHeaderView.findViewById(R.id.tv_topic_clock));
        mTopicManager = ((TextView) mHeaderView
                .findViewById(R.id.tv_topic_manager));
        mTopicReply = ((TextView) mHeaderView.findViewById(R.id.tv_topic_reply));
        mTopicContent = ((TextView) mHeaderView
                .findViewById(R.id.tv_topic_content));
        mTopicImgs = ((LinearLayout) mHeaderView
                .findViewById(R.id.ll_topic_imgs));

        mListView.addHeaderView(mHeaderView);

        // Avatar options: rounded with radius 150, with the default avatar shown for an empty URL
        // or a failed load, and cached in memory.
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar)
                .showImageOnFail(R.mipmap.bg_default_avatar).cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(150)).build();

        // Topic image options: unlike avatars they are not rounded and honour the EXIF
        // orientation, with their own default image.
        mTopicOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_topic_img)
                .showImageOnFail(R.mipmap.bg_default_topic_img)
                .considerExifParams(true).cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer()).build();

        // The adapter gets mTopicReplys itself, so later in-place changes plus
        // notifyDataSetChanged are enough to refresh the list.
        mAdapter = new TopicReplyAdapter(this, mTopicReplys, mOptions,
                mTopicOptions);
        mListView.setAdapter(mAdapter);
        mMenu = new SharePopupView(this,
                getString(R.string.desc_topic_share), this);
        // The manager array given here is only a starting value; menuShow overwrites title and
        // items before each display.
        mCommonMenu = new CommonMenuPopupView(this,
                getString(R.string.text_topic_manager),
                getResources().getStringArray(R.array.menu_topic_manager), this);
        mCommonMenuSecond = new CommonMenuPopupView(this,
                getString(R.string.text_topic_close),
                getResources().getStringArray(R.array.menu_topic_close), this);
        // Passing this makes onPageSwitch(int) the callback for a picked page.
        mPagePopView = new PageMenuPopupView(this, this);
        mTvReplySupport = (TextView) findViewById(R.id.tv_reply_manager_bottom);
        mTvReplySupport.setOnClickListener(this);
    }

    private void initApi() {
        // 创建Api实例
        mApiTopic = new ApiTopic();

        // The same intent is read again each time initApi runs, on retry and after login as well.
        String topic = getIntent().getStringExtra("topicId");
        // "topicId" is a decimal string in the launching intent; an empty or missing one (a page's
        // key without a value) reads as -1, and nothing is loaded.
        topicId = TextUtils.isEmpty(topic) ? -1 : Long.parseLong(topic);

        // Defaults to false, so reply and manager entries stay hidden until the permission
        // response confirms membership.
        isJoin = getIntent().getBooleanExtra("isJoin", false);

        // Three completions are expected: topic content, group permission (counted at once when
        // logged out) and reply page 0.
        API_COUNT = 3;
        // Paging and the reply list are reset, so a retry or a reload after login starts again at
        // page 0 with no stale replies.
        mCurPageNum = 0;
        mTopicReplys.clear();
        loadTopicContent();
    }

    /**
     * Works out the page count as ceil(postCount / 20) with a minimum of one page. It then records
     * curPage, scrolls to selectionPosition and refreshes both the page label and the picker.
     * Examples: 45 posts give 45/20 = 2 with remainder 5, so 3 pages; 40 give exactly 2; 0 give 1.
     */
    private void bindPageView(int selectionPosition, int curPage) {
        int remain = mTopicDetail.getPostCount() % 20;
        int totalPageCount = mTopicDetail.getPostCount()
                / 20;
        // The totalPageCount == 0 test keeps an empty topic at "1/1" rather than "1/0".
        if (remain != 0 || totalPageCount == 0) {
            totalPageCount++;
        }
        // mCurPageNum is set here, so the page number only moves once content has been bound.
        mCurPageNum = curPage;
        mListView.setSelection(selectionPosition);
        mPageTextView.setText(String.format(
                getString(R.string.text_page_number), mCurPageNum + 1,
                totalPageCount));
        mPagePopView.updatePageView(mCurPageNum, totalPageCount);
    }

    /**
     * Replaces the stored detail, for example with an edited one, and then re-renders everything
     * from it.
     */
    private void setTopicContent(TopicDetail topicDetail) {
        mTopicDetail = topicDetail;
        setTopicContent();
    }

    /**
     * Runs after a reply is added or a reply or the topic is deleted. It shows the raw count,
     * without the formatting ServerDataMatcher gives it in setTopicContent. If the current page no
     * longer exists it switches to the new last page. Example: on page index 1 with 21 posts, one
     * deletion leaves 20, so the total becomes 1 and 1 > 0 triggers onPageSwitch(0).
     */
    private void updateTopicPostCount() {
        mCommentCount.setText(String.valueOf(mTopicDetail.getPostCount()));

        int remain = mTopicDetail.getPostCount() % 20;
        int totalPageCount = mTopicDetail.getPostCount()
                / 20;
        // Unlike bindPageView there is no minimum here; 0 posts give 0 pages, so the check below
        // passes -1, which onPageSwitch's range test rejects.
        if (remain != 0) {
            totalPageCount++;
        }
        if (mCurPageNum > totalPageCount - 1) {
            onPageSwitch(totalPageCount - 1);
        } else {
            mPageTextView.setText(String.format(
                    getString(R.string.text_page_number), mCurPageNum + 1,
                    totalPageCount));
        }
    }

    /**
     * Renders the header from mTopicDetail and finishes with bindPageView(0, 0), so every
     * re-render (after a load, hide, close or edit) resets the page number to 0 and scrolls to the
     * top.
     */
    private void setTopicContent() {
        mTitle.setText(mTopicDetail.getTitle());
        mFrom.setText(String.format(
                getString(R.string.text_topic_from_group),
                mTopicDetail.getGroupName()));
        mCommentCount.setText(ServerDataMatcher.matchCount(mTopicDetail
                .getPostCount()));
        mViewCount.setText(ServerDataMatcher.matchCount(mTopicDetail
                .getViewCount()));
        ImageLoader.getInstance().displayImage(mTopicDetail.getPhotoUrl(),
                mAvatar, mOptions);
        // A tap on the avatar reaches onClick, which opens the poster's profile.
        mAvatar.setOnClickListener(this);
        mLevelName.setText(mTopicDetail.getLevelname());
        mPostUserName.setText(mTopicDetail.getUserName());

        mTopicClock.setText(TimeUtils.getFromatDurationTime(mTopicDetail
                .getAddTime()));

        // A hidden topic shows a placeholder text instead of its content.
        mTopicContent.setText(mTopicDetail.isDisabled() ? getString(R.string.desc_topic_is_disabled) : mTopicDetail.getContent());

        // Old image views are cleared first, so a re-render does not add the images twice.
        mTopicImgs.removeAllViews();
        // No images are shown when there are no URLs or the topic is hidden.
        if (mTopicDetail.getResourceUrls() == null
                || mTopicDetail.getResourceUrls().size() == 0
                || mTopicDetail.isDisabled()) {
            mTopicImgs.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mTopicDetail.getResourceUrls().size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                // Each image has its own params; only the last image gets no bottom margin.
                if (i != mTopicDetail.getResourceUrls().size() - 1) {
                    // Each image has its own LayoutParams. Each image except the last asks for a
                    // 10 px gap below it.
                    layoutParams.bottomMargin = 10;
                }

                ImageView imgView = (ImageView) View.inflate(this,
                        R.layout.view_top_img, null);
                mTopicImgs.addView(imgView, layoutParams);
                ImageLoader.getInstance().displayImage(
                        mTopicDetail.getResourceUrls().get(i), imgView,
                        mTopicOptions);
            }
            mTopicImgs.setVisibility(View.VISIBLE);
        }

        // Both UI helpers read mTopicDetail and the permission fields. Whichever of content or
        // permission arrives last has to run them, so they are called here and again from the
        // permission callback.
        setTopicManagerUI();
        setReplyManagerUI();

        bindPageView(0, 0);
    }

    private void setTopicManagerUI() {
        // The button is shown only when the user is logged in, has joined, and is the group
        // creator, a manager or the topic's author; anyone else gets GONE.
        if (!UserManager.getInstance().isLogin(this) || !isJoin
                || !(UserType.CREATOR.value().equals(mUserType)
                || UserType.MANAGER.value().equals(mUserType) || UserManager
                .getInstance().getUserId(this) == mTopicDetail.getUserId())) {
            mTopicManager.setVisibility(View.GONE);
        } else {
            mTopicManager.setVisibility(View.VISIBLE);
            mTopicManager.setOnClickListener(this);
        }
    }

    private void setReplyManagerUI() {
        // The adapter gets the same role, mute and membership flags, so per-reply menus can follow
        // the same rules.
        mAdapter.setUserPermission(mUserType, isShutUp, isJoin);
        if (mTopicDetail != null) {
            // Replying is offered only to a joined, non-muted member, and only while the topic is
            // neither closed nor hidden. The header entry and the bottom button share this rule.
            mTopicReply.setVisibility(!isJoin || isShutUp || mTopicDetail.isClosed() || mTopicDetail.isDisabled() ? View.GONE : View.VISIBLE);
            mTopicReply.setOnClickListener(this);
            mTvReplySupport.setVisibility(!isJoin || isShutUp || mTopicDetail.isClosed() || mTopicDetail.isDisabled() ? View.GONE : View.VISIBLE);
        } else {
            mTopicReply.setVisibility((!isJoin || isShutUp) || mTopicDetail.isDisabled() ? View.GONE : View.VISIBLE);
            mTvReplySupport.setVisibility(!isJoin || isShutUp || mTopicDetail.isDisabled() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * This counts finished requests toward the loading dialog. The dialog is hidden once the count
     * reaches API_COUNT, or at once when forceStopRefresh is true, which the failure paths use.
     * loadTopicContent resets mApiCount when it shows the dialog.
     */
    private void checkApi(boolean forceStopRefresh) {
        mApiCount++;
        // Example of a normal load: content, permission and reply page 0 bring mApiCount to 1, 2
        // and 3, and the third one hides the dialog. Later page switches also pass through here;
        // mApiCount is then already past API_COUNT, so they just call hideLoadingDialog again.
        if (mApiCount >= API_COUNT || forceStopRefresh) {
            hideLoadingDialog();
        }
    }

    private void loadGroupUserPermission(long groupId) {
        // A logged-out user sends no request, but the call still counts as finished so the dialog
        // can close, and the permission fields keep their earlier values.
        if (!UserManager.getInstance().isLogin(this)) {
            checkApi(false);
        } else {
            ApiGroup apiGroup = new ApiGroup();
            apiGroup.groupUserPermission(this, TAG, groupId,
                    new Response.Listener<ApiGroup.GroupUserPermissionResponse>() {
                        @Override
                        public void onResponse(
                                ApiGroup.GroupUserPermissionResponse response) {
                            // The completion is counted before the result is checked, so the
                            // dialog closes on success and on failure alike.
                            checkApi(false);
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                mUserType = response.getType();
                                isShutUp = response.isShutUp();
                                // Any non-null role counts as membership; this overrides the
                                // "isJoin" intent extra.
                                isJoin = response.getType() != null ? true
                                        : false;
                                setTopicManagerUI();
                                setReplyManagerUI();
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            checkApi(false);
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    private void loadTopicContent() {
        // Every topic request is guarded against -1, which comes from an intent extra of "-1" or
        // an empty or missing one.
        if (topicId != -1) {
            showLoadingDialog(R.string.loading_info, false);
            // The count is reset together with showing the dialog, so a reload (retry, login,
            // un-hide) counts its three requests from zero.
            mApiCount = 0;
            mApiTopic.topicContent(this, TAG, topicId,
                    new Response.Listener<ApiTopic.TopicDetailResponse>() {
                        @Override
                        public void onResponse(
                                ApiTopic.TopicDetailResponse response) {
                            switch (response.getRetCode()) {
                                case ResponseCode.STATUS_OK:
                                    // The content request is counted as done before the follow-up
                                    // requests start.
                                    checkApi(false);
                                    // The header, icons and follow-up requests only happen when
                                    // the response carries a post.
                                    if (response.getPost() != null) {
                                        setTopicContent(response.getPost());
                                        mAdapter.setTopDetail(response.getPost());
                                        // The share and more icons appear only once a topic is
                                        // loaded, because the menus behind them read mTopicDetail.
                                        findViewById(R.id.iv_share)
                                                .setVisibility(View.VISIBLE);
                                        findViewById(R.id.iv_more)
                                                .setVisibility(View.VISIBLE);
                                        mLayoutMain.setVisibility(View.VISIBLE);
                                        mTextLoadingFailed
                                                .setVisibility(View.GONE);
                                        // Permission and reply page 0 are sent together, and their
                                        // responses may arrive in either order; the permission
                                        // callback re-renders the permission-dependent UI for that
                                        // reason.
                                        loadGroupUserPermission(response
                                                .getPost().getGroupId());
                                        // Page 0 with 20 items, the same page size that all the
                                        // page arithmetic in this class uses.
                                        loadTopicReply(0,
                                                20);
                                    }
                                    break;
                                case ResponseCode.STATUS_NO_DATA: //删除的帖子
                                    // A deleted topic stops the dialog at once, since no follow-up
                                    // requests will come.
                                    checkApi(true);
                                    serviceResponseHandle(response.getRetCode(),
                                            response.getRetInfo());
                                    findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
                                    mLayoutMain.setVisibility(View.GONE);
                                    mTextLoadingFailed.setText(R.string.error_topic_deleted);
                                    mTextLoadingFailed.setVisibility(View.VISIBLE);
                                    // A deleted topic cannot be retried, so its failure text is
                                    // not clickable.
                                    mTextLoadingFailed.setOnClickListener(null);
                                    break;
                                default:
                                    checkApi(true);
                                    serviceResponseHandle(response.getRetCode(),
                                            response.getRetInfo());
                                    findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
                                    mLayoutMain.setVisibility(View.GONE);
                                    mTextLoadingFailed.setText(R.string.desc_loading_failed);
                                    mTextLoadingFailed.setVisibility(View.VISIBLE);
                                    // Only the generic failure makes the text clickable; onClick
                                    // then runs initApi again.
                                    mTextLoadingFailed.setOnClickListener(TopicDetailActivity.this);
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error is treated like the generic server failure,
                            // including the clickable retry text.
                            checkApi(true);
                            volleyResponseHandle(error);
                            findViewById(R.id.iv_share).setVisibility(View.INVISIBLE);
                            findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
                            mLayoutMain.setVisibility(View.GONE);
                            mTextLoadingFailed.setText(R.string.desc_loading_failed);
                            mTextLoadingFailed.setVisibility(View.VISIBLE);
                            mTextLoadingFailed.setOnClickListener(TopicDetailActivity.this);
                        }
                    });
        }
    }

    /**
     * uiPage is the zero-based page index and goes to the server together with the page size. On
     * success the whole list is replaced by that page. mCurPageNum is updated only in bindPageView
     * after a response, so a failed request leaves the old page number in place.
     */
    private void loadTopicReply(final int uiPage, int pageCount) {
        if (topicId != -1) {
            mApiTopic.topicReply(this, TAG, topicId, uiPage, pageCount,
                    new Response.Listener<ApiTopic.TopicReplyResponse>() {

                        @Override
                        public void onResponse(
                                ApiTopic.TopicReplyResponse response) {
                            checkApi(false);
                            switch (response.getRetCode()) {
                                case ResponseCode.STATUS_OK:
                                    mTopicReplys.clear();
                                    mTopicReplys.addAll(response.getList());
                                    // The adapter also learns which page it is showing.
                                    mAdapter.setPageIndex(uiPage);
                                    mAdapter.notifyDataSetChanged();
                                    bindPageView(0, uiPage);
                                    break;
                                case ResponseCode.STATUS_NO_DATA:
                                    // An empty answer for page 0 means the topic has no replies,
                                    // so the list is cleared. For any other page the old replies
                                    // stay on screen.
                                    if(uiPage == 0) {
                                        mTopicReplys.clear();
                                        mAdapter.notifyDataSetChanged();
                                        bindPageView(0, uiPage);
                                    }
                                    break;
                                default:
                                    serviceResponseHandle(response.getRetCode(),
                                            response.getRetInfo());
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            checkApi(false);
                            volleyResponseHandle(error);
                        }

                    });
        }
    }

    /**
     * The arguments come from the reply screen's result. They are stored as a draft before the
     * request and cleared only on success, so after a failure onClickTopicReply can prefill the
     * reply screen with them.
     */
    private void replyTopic(String topicId, String content, String resourceUrls) {
        mDraftTopicId = topicId;
        mDraftContent = content;
        mDraftUrls = resourceUrls;

        mApiTopic.replyTopic(this, TAG, topicId, content, resourceUrls,
                new Response.Listener<ApiTopic.TopicReplyDetailResponse>() {
                    @Override
                    public void onResponse(
                            ApiTopic.TopicReplyDetailResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            ToastUtils.showToastShort(
                                    TopicDetailActivity.this,
                                    R.string.info_topic_reply_successed);
                            mDraftTopicId = null;
                            mDraftContent = null;
                            mDraftUrls = null;
                            User user = UserManager.getInstance().getUser(
                                    TopicDetailActivity.this);
                            // The reply count kept for the logged-in user is raised locally rather
                            // than read again from the server.
                            user.setReplyTopicCount(user.getReplyTopicCount() + 1);
                            UserManager.getInstance().updateUser(
                                    TopicDetailActivity.this, user);
                            // The post count goes up first, so updateTopicPostCount and isLastPage
                            // below already use the new total.
                            mTopicDetail.setPostCount(mTopicDetail
                                    .getPostCount() + 1);
                            updateTopicPostCount();

                            // The new reply is appended locally only when the last page is shown
                            // and still has room. Example: 20 posts on page 0 become 21, so there
                            // are now 2 pages and page 0 is not the last; the reply is not added
                            // here and will show on page 2.
                            if (isLastPage() && mTopicReplys.size() < 20) {
                                mTopicReplys.add(response.getReply());
                                // Brings the user names and levels already on screen in line with
                                // those returned with the new reply.
                                updateUserInfo(response.getReply());
                                mAdapter.notifyDataSetChanged();
                                scrollToBottom();
                            }

                            setResult(RESULT_CODE_REPLY);
                        } else {
                            serviceResponseHandle(response.getRetCode(),
                                    response.getRetInfo());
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
     * The reply returned by the server carries the replier's current name and level. These are
     * copied onto the header when the replier is the topic's author, and onto every loaded reply
     * by the same user. The loop also meets the new reply itself, which leaves it unchanged.
     */
    private void updateUserInfo(TopicReply lastTopicReply) {
        if (mTopicDetail.getUserId() == lastTopicReply.getUserId()) {
            mTopicDetail.setLevelname(lastTopicReply.getReplyLevelName());
            mLevelName.setText(mTopicDetail.getLevelname());
        }
        for (TopicReply topicReply : mTopicReplys) {
            if (topicReply.getUserId() == lastTopicReply.getUserId()) {
                topicReply.setReplyName(lastTopicReply.getReplyName());
                topicReply.setReplyLevelName(lastTopicReply.getReplyLevelName());
            }
        }
    }

    /**
     * There is no login check here; the menu handler checks before calling. On success the
     * server's own message is shown as a toast and the local collection count goes up by one.
     */
    public void collectTopic() {
        if (topicId != -1) {
            mApiTopic.collectTopic(this, TAG, topicId,
                    new Response.Listener<BaseResponse>() {

                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                ToastUtils.showToastShort(
                                        TopicDetailActivity.this,
                                        response.getRetInfo());

                                User user = UserManager.getInstance().getUser(
                                        TopicDetailActivity.this);
                                user.setCollectionCount(user
                                        .getCollectionCount() + 1);
                                UserManager.getInstance().updateUser(
                                        TopicDetailActivity.this, user);

                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * As with collecting, the caller checks login; on success the server's message is shown as it
     * is.
     */
    public void reportTopic() {
        if (topicId != -1) {
            mApiTopic.reportTopic(this, TAG, topicId,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                ToastUtils.showToastShort(
                                        TopicDetailActivity.this,
                                        response.getRetInfo());
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * Always sends true with the id as a string, so this screen can only set the flag, never clear
     * it; RESULT_CODE_OTHER tells the caller something changed.
     */
    public void setTopicTop() {
        if (topicId != -1) {
            mApiTopic.setTopicTop(this, TAG, String.valueOf(topicId), true,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                ToastUtils.showToastShort(
                                        TopicDetailActivity.this,
                                        R.string.info_topic_top_success);
                                setResult(RESULT_CODE_OTHER);
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * Same pattern as setTopicTop, for the "good" flag.
     */
    public void setTopicGood() {
        if (topicId != -1) {
            mApiTopic.setTopicGood(this, TAG, String.valueOf(topicId), true,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                ToastUtils.showToastShort(
                                        TopicDetailActivity.this,
                                        R.string.info_topic_good_success);
                                setResult(RESULT_CODE_OTHER);
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * One request serves both hide and show; the local isDisabled state decides which one
     * happened. Showing again reloads the topic, which rebuilds content and images and reruns the
     * three-request load. Hiding only re-renders, which swaps the content for the placeholder.
     */
    public void disableTopic() {
        if (topicId != -1) {
            mApiTopic.disableTopic(this, TAG, topicId,
                    new Response.Listener<ApiTopic.DisableTopicResponse>() {
                        @Override
                        public void onResponse(
                                ApiTopic.DisableTopicResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                if (mTopicDetail.isDisabled()) {
                                    mTopicDetail.setDisabled(false);
                                    ToastUtils.showToastShort(
                                            TopicDetailActivity.this,
                                            R.string.info_topic_show_success);
                                    loadTopicContent();
                                } else {
                                    mTopicDetail.setDisabled(true);
                                    ToastUtils.showToastShort(
                                            TopicDetailActivity.this,
                                            R.string.info_topic_hide_success);
                                    setTopicContent();
                                }
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    public void closeTopic() {
        if (topicId != -1) {
            // A topic already closed just gets the success toast without a request; nothing here
            // reopens a topic.
            if (mTopicDetail.isClosed()) {
                ToastUtils.showToastShort(this,
                        R.string.info_topic_close_success);
            } else {
                mApiTopic.closeTopic(this, TAG, topicId,
                        new Response.Listener<BaseResponse>() {
                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                    // The state is checked again in the callback, so the flag is
                                    // set and the toast shown only once even if two requests were
                                    // in flight.
                                    if (!mTopicDetail.isClosed()) {
                                        mTopicDetail.setClosed(true);
                                        ToastUtils
                                                .showToastShort(
                                                        TopicDetailActivity.this,
                                                        R.string.info_topic_close_success);
                                    }
                                    // The re-render hides the reply entries, because
                                    // setReplyManagerUI checks isClosed; the adapter then gets the
                                    // updated detail as well.
                                    setTopicContent();

                                    mAdapter.setTopDetail(mTopicDetail);
                                } else {
                                    serviceResponseHandle(response.getRetCode(),
                                            response.getRetInfo());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                volleyResponseHandle(error);
                            }
                        });
            }
        }
    }

    /**
     * Sends the whole current detail to the publish screen; the edited detail comes back through
     * onActivityResult under the same "topic" key.
     */
    private void editTopic() {
        Intent intent = new Intent(this, TopicPublishActivity.class);
        intent.putExtra("topic", mTopicDetail);
        startActivityForResult(intent, REQUEST_CODE_TOPIC_EDIT);
    }

    public void deleteTopic() {
        if (topicId != -1) {
            mApiTopic.deleteTopic(this, TAG, topicId,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                User user = UserManager.getInstance().getUser(
                                        TopicDetailActivity.this);
                                // The publish count goes down only when the deleted topic belongs
                                // to the logged-in user.
                                if (mTopicDetail.getUserId() == UserManager.getInstance().getUserId(TopicDetailActivity.this)) {
                                    user.setPublishTopicCount(user
                                            .getPublishTopicCount() - 1);
                                    UserManager.getInstance().updateUser(
                                            TopicDetailActivity.this, user);
                                }

                                mTopicDetail.setPostCount(mTopicDetail
                                        .getPostCount() - 1);
                                updateTopicPostCount();
                                ToastUtils.showToastShort(
                                        TopicDetailActivity.this,
                                        R.string.info_topic_delete_success);
                                // The result is set before finish so the caller receives
                                // RESULT_CODE_TOPIC_DELETE.
                                setResult(RESULT_CODE_TOPIC_DELETE);
                                finish();
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * Uses the same hide/show request as the topic, but with a reply id. getTopicReply only
     * searches the loaded page, so the reply must be on the page shown when the response arrives.
     */
    public void disableTopicReply(final long replyId) {
        if (replyId != -1) {
            mApiTopic.disableTopic(this, TAG, replyId,
                    new Response.Listener<ApiTopic.DisableTopicResponse>() {
                        @Override
                        public void onResponse(
                                ApiTopic.DisableTopicResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                // The reply's state is read before it is flipped, so a hidden
                                // reply becomes shown and a shown one hidden.
                                if (getTopicReply(replyId).isDisabled()) {
                                    ToastUtils
                                            .showToastShort(
                                                    TopicDetailActivity.this,
                                                    R.string.info_topic_reply_show_success);
                                    getTopicReply(replyId).setDisabled(false);
                                } else {
                                    ToastUtils
                                            .showToastShort(
                                                    TopicDetailActivity.this,
                                                    R.string.info_topic_reply_hide_success);
                                    getTopicReply(replyId).setDisabled(true);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    public void closeTopicReply(final long replyId) {
        if (replyId != -1) {
            // As with the topic, an already closed reply only gets the toast.
            if (getTopicReply(replyId).isClosed()) {
                ToastUtils.showToastShort(this,
                        R.string.info_topic_reply_close_success);
            } else {
                // The topic close request is reused with the reply id.
                mApiTopic.closeTopic(this, TAG, replyId,
                        new Response.Listener<BaseResponse>() {
                            @Override
                            public void onResponse(BaseResponse response) {
                                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                    getTopicReply(replyId).setClosed(true);
                                    mAdapter.notifyDataSetChanged();
                                    ToastUtils
                                            .showToastShort(
                                                    TopicDetailActivity.this,
                                                    R.string.info_topic_reply_close_success);
                                } else {
                                    serviceResponseHandle(response.getRetCode(),
                                            response.getRetInfo());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                volleyResponseHandle(error);
                            }
                        });
            }
        }
    }

    public void deleteTopicReply(final long replyId) {
        if (replyId != -1) {
            mApiTopic.deleteTopic(this, TAG, replyId,
                    new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                User user = UserManager.getInstance().getUser(
                                        TopicDetailActivity.this);
                                // The stored reply count of the logged-in user is lowered, as in
                                // replyTopic, when the reply was theirs.
                                if (getTopicReply(replyId) != null && getTopicReply(replyId).getUserId() == UserManager.getInstance().getUserId(TopicDetailActivity.this)) {
                                    user.setReplyTopicCount(user
                                            .getReplyTopicCount() - 1);
                                    UserManager.getInstance().updateUser(
                                            TopicDetailActivity.this, user);
                                }

                                // Removal is by object; when the reply is no longer on the loaded
                                // page, getTopicReply gives null and nothing is removed.
                                mTopicReplys.remove(getTopicReply(replyId));
                                mAdapter.notifyDataSetChanged();

                                // The post count drops, and updateTopicPostCount may then move to
                                // an earlier page. Example: the only reply on page 1, with 21
                                // posts, leaves 20 posts and one page, so the view goes back to
                                // page 0.
                                mTopicDetail.setPostCount(mTopicDetail
                                        .getPostCount() - 1);
                                updateTopicPostCount();
                                ToastUtils
                                        .showToastShort(
                                                TopicDetailActivity.this,
                                                R.string.info_topic_reply_delete_success);

                                setResult(RESULT_CODE_REPLY);
                            } else {
                                serviceResponseHandle(response.getRetCode(),
                                        response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            volleyResponseHandle(error);
                        }
                    });
        }
    }

    /**
     * A linear search through the loaded page only; it returns null for an empty list or an id
     * that is not there.
     */
    public TopicReply getTopicReply(long id) {
        if (mTopicReplys == null || mTopicReplys.size() == 0) {
            return null;
        } else {
            for (TopicReply reply : mTopicReplys) {
                if (reply.getId() == id) {
                    return reply;
                }
            }
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_loading_failed:
                // A retry resets paging and the list and runs the full load again.
                initApi();
                break;
            case R.id.iv_user_avatar:
                onClickUser(mTopicDetail.getUserId());
                break;
            // The bottom button and the header entry (tv_topic_reply) do the same thing: open the
            // reply screen when logged in, otherwise the login screen.
            case R.id.tv_reply_manager_bottom:
                if (UserManager.getInstance().isLogin(TopicDetailActivity.this)) {
                    onClickTopicReply(String.valueOf(topicId),
                            getString(R.string.text_topic_reply_title));
                } else {
                    jumpLoginPage();
                }
                break;
            case R.id.tv_topic_manager:
                if (UserManager.getInstance().isLogin(TopicDetailActivity.this)) {
                    onClickTopicManager();
                } else {
                    jumpLoginPage();
                }
                break;
            case R.id.tv_topic_reply:
                if (UserManager.getInstance().isLogin(TopicDetailActivity.this)) {
                    onClickTopicReply(String.valueOf(topicId),
                            getString(R.string.text_topic_reply_title));
                } else {
                    jumpLoginPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reply screen hands back the topic id, text and image URLs as strings, and the reply
        // is then sent from here.
        if (requestCode == REQUEST_CODE_TOPIC_REPLY
                && resultCode == Activity.RESULT_OK) {
            String topicId = data.getStringExtra("topicId");
            String content = data.getStringExtra("content");
            String urls = data.getStringExtra("urls");
            replyTopic(topicId, content, urls);
        } else if (requestCode == REQUEST_CODE_LOGIN
                && resultCode == Activity.RESULT_OK) {
            // After logging in everything is reloaded, so the permission request runs for the new
            // user.
            initApi();
        } else if (requestCode == REQUEST_CODE_TOPIC_EDIT
                && resultCode == Activity.RESULT_OK) {
            // An edited topic replaces the detail and is re-rendered, which also resets the page
            // view to page 0.
            if (data != null) {
                TopicDetail topic = (TopicDetail) data
                        .getSerializableExtra("topic");
                setTopicContent(topic);
            }
        }
    }

    @Override
    public void onMenuClick(int pos, Bundle menuData) {
        // menuType is the value menuShow or menuShowSecond stamped into this bundle. replyId comes
        // from the same bundle and reads as 0 when it was never put. pos is the index in the item
        // array loaded for that menu, so each case below must follow the order of its R.array.
        int menuType = menuData.getInt("menuType");
        Log.d("test", "menuType = " + menuType + " pos = " + pos);
        long replyId = menuData.getLong("replyId");
        switch (menuType) {
            case MENU_SHARE:
                mMenu.slideHideMenu();
                if (pos == 0) {
                    appShareQQ();
                } else {
                    // The Sina message is built in a background task, because getSinaShareMsg
                    // calls Utils.getBitmap on an image URL; the QQ message only needs the URL.
                    new SinaShareSyncTask().execute();
                }
                break;
            case MENU_MORE:
                if (pos == 0) {
                    if (UserManager.getInstance().isLogin(TopicDetailActivity.this)) {
                        collectTopic();
                    } else {
                        jumpLoginPage();
                    }
                } else if (pos == 1) {
                    if (UserManager.getInstance().isLogin(TopicDetailActivity.this)) {
                        reportTopic();
                    } else {
                        jumpLoginPage();
                    }
                }
                break;
            // The eight manager variants differ only in which items exist, so the same position
            // maps to different actions. Own topics that are not hidden have edit at index 2.
            // Closed variants have no close item, so delete moves up one place; for example delete
            // is 5 here but 4 in MANAGER2.
            case MENU_TOPIC_MANAGER:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    editTopic();
                } else if (pos == 3) {
                    disableTopic();
                } else if (pos == 4) {
                    menuShowSecond(MENU_TOPIC_CLOSE, menuData);
                } else if (pos == 5) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MANAGER2:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    editTopic();
                } else if (pos == 3) {
                    disableTopic();
                } else if (pos == 4) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            // Own hidden topics offer no edit, so the hide/show toggle moves to index 2.
            case MENU_TOPIC_MANAGER3:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_CLOSE, menuData);
                } else if (pos == 4) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MANAGER4:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            // Topics by other users never offer edit; the layout matches MANAGER3.
            case MENU_TOPIC_MANAGER5:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_CLOSE, menuData);
                } else if (pos == 4) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MANAGER6:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MANAGER7:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_CLOSE, menuData);
                } else if (pos == 4) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MANAGER8:
                if (pos == 0) {
                    setTopicTop();
                } else if (pos == 1) {
                    setTopicGood();
                } else if (pos == 2) {
                    disableTopic();
                } else if (pos == 3) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            // A plain member's own topic only offers edit and delete; once hidden, only delete is
            // left.
            case MENU_TOPIC_MY:
                if (pos == 0) {
                    editTopic();
                } else if (pos == 1) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            case MENU_TOPIC_MY2:
                if (pos == 0) {
                    menuShowSecond(MENU_TOPIC_DELETE, menuData);
                }
                break;
            // Both reply manager menus map index 0 to hide/show and index 1 to delete.
            case MENU_TOPIC_REPLY_MANAGER:
                if (pos == 0) {
                    disableTopicReply(replyId);
                } else if (pos == 1) {
                    deleteTopicReply(replyId);
                }
                break;
            case MENU_TOPIC_REPLY_MANAGER2:
                if (pos == 0) {
                    disableTopicReply(replyId);
                } else if (pos == 1) {
                    deleteTopicReply(replyId);
                }
                break;
            case MENU_TOPIC_REPLY_MY:
                if (pos == 0) {
                    deleteTopicReply(replyId);
                }
                break;
            // The confirmation menus act only on index 0.
            case MENU_TOPIC_CLOSE:
                if (pos == 0) {
                    closeTopic();
                }
                break;
            case MENU_TOPIC_DELETE:
                if (pos == 0) {
                    deleteTopic();
                }
                break;
        }
    }

    /**
     * Cancelling a popup needs no action here.
     */
    @Override
    public void onCancel() {
    }

    /**
     * A new Bundle each time, so no replyId from an earlier menu is carried over.
     */
    public void onClickMore(View v) {
        Bundle bundle = new Bundle();
        menuShow(MENU_MORE, bundle);
    }

    public void onClickShare(View v) {
        Bundle bundle = new Bundle();
        menuShow(MENU_SHARE, bundle);
    }

    /**
     * Picks the manager menu variant. For a creator or manager it depends on whether they wrote
     * the topic and on its hidden and closed flags; for example a manager looking at someone
     * else's hidden, open topic gets MENU_TOPIC_MANAGER7. Plain members get a menu only for their
     * own topics, and for others' topics nothing opens.
     */
    private void onClickTopicManager() {
        if (UserType.CREATOR.value().equals(mUserType)
                || UserType.MANAGER.value().equals(mUserType)) {
            if (UserManager.getInstance().getUserId(TopicDetailActivity.this) == mTopicDetail
                    .getUserId()) {
                Bundle bundle = new Bundle();
                menuShow(mTopicDetail.isDisabled() ? (mTopicDetail.isClosed() ? MENU_TOPIC_MANAGER4
                        : MENU_TOPIC_MANAGER3)
                        : (mTopicDetail.isClosed() ? MENU_TOPIC_MANAGER2
                        : MENU_TOPIC_MANAGER), bundle);
            } else {
                Bundle bundle = new Bundle();
                menuShow(mTopicDetail.isDisabled() ? (mTopicDetail.isClosed() ? MENU_TOPIC_MANAGER8
                        : MENU_TOPIC_MANAGER7)
                        : (mTopicDetail.isClosed() ? MENU_TOPIC_MANAGER6
                        : MENU_TOPIC_MANAGER5), bundle);
            }
        } else if (UserManager.getInstance().getUserId(
                TopicDetailActivity.this) == mTopicDetail.getUserId()) {
            Bundle bundle = new Bundle();
            menuShow(mTopicDetail.isDisabled() ? MENU_TOPIC_MY2 : MENU_TOPIC_MY,
                    bundle);
        }
    }

    public void onClickTopicReply(String topicId, String replyTitle) {
        if (UserManager.getInstance().isLogin(this)) {
            // The draft is reused only for the same topic id; otherwise the reply screen opens
            // empty.
            if (mDraftTopicId != null && topicId.equals(mDraftTopicId)) {
                Intent intent = new Intent(this, TopicReplyActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("replyTitle", replyTitle);
                intent.putExtra("tempReplyConent", mDraftContent);
                intent.putExtra("tempReplyUrls", mDraftUrls);
                startActivityForResult(intent, REQUEST_CODE_TOPIC_REPLY);
            } else {
                Intent intent = new Intent(this, TopicReplyActivity.class);
                intent.putExtra("topicId", topicId);
                intent.putExtra("replyTitle", replyTitle);
                startActivityForResult(intent, REQUEST_CODE_TOPIC_REPLY);
            }
        } else {
            jumpLoginPage();
        }
    }

    public void onClickUser(long userId) {
        Intent intent = new Intent(this, UserInfoOtherActivity.class);
        // The user id goes over as a decimal string.
        intent.putExtra("userId", String.valueOf(userId));
        startActivity(intent);
    }

    public void menuShow(final int menuType, final Bundle bundle) {
        // The type is stamped into the caller's bundle, so the popup gives it back to onMenuClick
        // together with any replyId already in that bundle.
        bundle.putInt("menuType", menuType);
        switch (menuType) {
            case MENU_SHARE:
                mMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_MORE:
                // Every first-level menu reuses mCommonMenu and reloads its title and items before
                // showing it.
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(R.array.menu_topic_more));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER2:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager2));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER3:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager3));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER4:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager4));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER5:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager5));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER6:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager6));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER7:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager7));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MANAGER8:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_manager8));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MY:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(R.array.menu_topic_my));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_MY2:
                mCommonMenu.updateMenus(getString(R.string.text_topic_manager),
                        getResources().getStringArray(R.array.menu_topic_my2));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_REPLY_MANAGER:
                mCommonMenu.updateMenus(
                        getString(R.string.text_topic_reply_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_reply_manager));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_REPLY_MANAGER2:
                mCommonMenu.updateMenus(
                        getString(R.string.text_topic_reply_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_reply_manager2));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_REPLY_MY:
                mCommonMenu.updateMenus(
                        getString(R.string.text_topic_reply_manager),
                        getResources().getStringArray(
                                R.array.menu_topic_reply_my));
                mCommonMenu.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_CLOSE:
                mCommonMenuSecond.updateMenus(getString(R.string.text_topic_close),
                        getResources().getStringArray(R.array.menu_topic_close));
                mCommonMenuSecond.slideShowMenu(getWindow(), bundle);
                break;
            case MENU_TOPIC_DELETE:
                mCommonMenuSecond.updateMenus(getString(R.string.text_topic_delete),
                        getResources().getStringArray(R.array.menu_topic_delete));
                mCommonMenuSecond.slideShowMenu(getWindow(), bundle);
                break;
        }
    }

    public void menuShowSecond(final int menuType, final Bundle bundle) {
        // The Handler is created on the thread that calls this, the main thread via onMenuClick,
        // and shows the confirmation 350 ms later. The same bundle is reused, so only menuType is
        // overwritten.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                bundle.putInt("menuType", menuType);
                switch (menuType) {
                    case MENU_TOPIC_CLOSE:
                        mCommonMenuSecond.updateMenus(getString(R.string.text_topic_close),
                                getResources().getStringArray(R.array.menu_topic_close));
                        mCommonMenuSecond.slideShowMenu(getWindow(), bundle);
                        break;
                    case MENU_TOPIC_DELETE:
                        mCommonMenuSecond.updateMenus(getString(R.string.text_topic_delete),
                                getResources().getStringArray(R.array.menu_topic_delete));
                        mCommonMenuSecond.slideShowMenu(getWindow(), bundle);
                        break;
                }
            }
        }, 350);
    }

    /**
     * The result comes back as REQUEST_CODE_LOGIN, and a successful login reloads the screen
     * through initApi.
     */
    @Override
    public void jumpLoginPage() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void onReplyManager(View v) {
        // Uses the loaded topic's own id rather than the topicId field.
        onClickTopicReply(String.valueOf(mTopicDetail.getId()),
                getString(R.string.text_topic_reply_title));
    }

    /**
     * Does nothing before a topic has loaded. The page count has no minimum of one here, so a
     * topic with no replies passes 0 pages to the picker.
     */
    public void onPageSwitch(View v) {
        if (mTopicDetail != null) {
            Bundle page = new Bundle();
            int remain = mTopicDetail.getPostCount() % 20;
            int totalPageCount = mTopicDetail.getPostCount()
                    / 20;
            if (remain != 0) {
                totalPageCount++;
            }
            page.putInt("pageCount", totalPageCount);
            page.putInt("page", mCurPageNum);
            mPagePopView.slideShowMenu(this.getWindow(), page);
        }
    }

    @Override
    public void onPageSwitch(int page) {
        try {
            // The total page count is recomputed from postCount each time, using 20 per page. The
            // switch is accepted only for a different page within 0..total-1, or for page 0 when a
            // failed switch away from it has already taken its header off.
            int remain = mTopicDetail.getPostCount()
                    % 20;
            int totalPageCount = mTopicDetail.getPostCount()
                    / 20;
            if (remain != 0) {
                totalPageCount++;
            }
            if ((mCurPageNum != page || page == 0 && mListView.getHeaderViewsCount() == 0) && page >= 0 && page + 1 <= totalPageCount) {
                // Page 0 gets the header back, and the adapter is set again after adding it. The
                // whole topic is then reloaded, which renders the header and page 0 and sets
                // mCurPageNum through bindPageView.
                if(page == 0) {
                    mCurPageNum = 0;
                    mListView.addHeaderView(mHeaderView);
                    mListView.setAdapter(mAdapter);
                    loadTopicContent();
                } else {
                    // Other pages show only replies, so the header is taken off before the request
                    // for that page.
                    mListView.removeHeaderView(mHeaderView);
                    loadTopicReply(page, 20);
                }
            }
        } catch (Exception e) {
        }
    }

    private void appShareQQ() {
        // QQ gets the first image as a URL.
        new ApiQQ(this).share(this, getQQShareMsg(), ApiQQ.SHARE_QQ, new ShareListener() {
            @Override
            public void onSuccess(int shareType) {
                ToastUtils.showToastShort(TopicDetailActivity.this,
                        R.string.error_share_successed);
            }

            @Override
            public void onError(int shareType, String code, String msg) {
                ToastUtils.showToastShort(TopicDetailActivity.this,
                        R.string.error_share_failed);
            }
        });
    }

    private void appShareSina(WebPageMsg webPageMsg) {
        // Sina gets the message built in SinaShareSyncTask, which includes the bitmap.
        new ApiSina(TopicDetailActivity.this).share(TopicDetailActivity.this, webPageMsg, ApiSina.SHARE_SINA, new ShareListener() {
            @Override
            public void onSuccess(int shareType) {
                ToastUtils.showToastShort(TopicDetailActivity.this,
                        R.string.error_share_successed);
            }

            @Override
            public void onError(int shareType, String code, String msg) {
                ToastUtils.showToastShort(TopicDetailActivity.this,
                        R.string.error_share_failed);
            }
        });
    }

    private WebPageMsg getSinaShareMsg() {
        String topicTitle = mTopicDetail.getTitle();
        String topicContent = mTopicDetail.getContent();

        WebPageMsg webPage = new WebPageMsg();
        webPage.setAppName(getString(R.string.app_name));
        webPage.setTitle(topicTitle);
        webPage.setDesc(topicContent);
        // The share link is UrlConstant.topicShare() formatted with the topic id; the QQ message
        // uses the same link.
        webPage.setUrl(String.format(UrlConstant.topicShare(),
                mTopicDetail.getId()));
        Bitmap bitmap = null;
        // With no images the launcher icon is used as the bitmap; otherwise the first resource URL
        // is fetched through Utils.getBitmap.
        if (mTopicDetail.getResourceUrls() == null
                || mTopicDetail.getResourceUrls().size() == 0) {
            bitmap = ((BitmapDrawable) getResources().getDrawable(
                    R.mipmap.ic_launcher)).getBitmap();
        } else {
            bitmap = Utils.getBitmap(mTopicDetail.getResourceUrls().get(0));
        }
        webPage.setBitmap(bitmap);
        return webPage;
    }

    private WebPageMsg getQQShareMsg() {
        String topicTitle = mTopicDetail.getTitle();
        String topicContent = mTopicDetail.getContent();

        WebPageMsg webPage = new WebPageMsg();
        webPage.setAppName(getString(R.string.app_name));
        webPage.setTitle(topicTitle);
        webPage.setDesc(topicContent);
        webPage.setUrl(String.format(UrlConstant.topicShare(),
                mTopicDetail.getId()));

        String logoPic = null;
        // With no images the image URL stays null.
        if (mTopicDetail.getResourceUrls() != null && mTopicDetail.getResourceUrls().size() != 0) {
            logoPic = mTopicDetail.getResourceUrls().get(0);
        }
        webPage.setImgUrl(logoPic);
        return webPage;
    }

    /**
     * 判断是否到了最后一页
     */
    private boolean isLastPage() {
        // Same page count as elsewhere, with no minimum of one. Example: 45 posts give 3 pages, so
        // this is true only when mCurPageNum is 2; 0 posts give 0 pages, so it is never true.
        int remain = mTopicDetail.getPostCount()
                % 20;
        int totalPageCount = mTopicDetail.getPostCount()
                / 20;
        if (remain != 0) {
            totalPageCount++;
        }

        if ((mCurPageNum + 1) == totalPageCount) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前为最后一页时滚动到底部
     */
    private void scrollToBottom() {
        if(isLastPage()) {
            // Scrolls toward position mAdapter.getCount() of the list.
            mListView.smoothScrollToPosition(mAdapter.getCount());
        }
    }

    /**
     * 新浪分享子线程
     */
    private class SinaShareSyncTask extends
            AsyncTask<Void, Void, WebPageMsg> {
        @Override
        protected WebPageMsg doInBackground(Void... params) {
            // Runs off the main thread, so building the bitmap does not block the UI.
            return getSinaShareMsg();
        }

        @Override
        protected void onPostExecute(WebPageMsg webPageMsg) {
            super.onPostExecute(webPageMsg);
            // onPostExecute runs on the main thread, where the Sina share call is then made.
            appShareSina(webPageMsg);
        }
    }
}
