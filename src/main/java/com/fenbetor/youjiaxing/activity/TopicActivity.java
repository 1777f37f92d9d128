/*
 * Shows one group's topics: a list header with the group's name, images, post and member counts
 * and a join button, a strip of pinned topics, and a paged topic list with an empty-list footer. A
 * top pull-to-refresh starts four requests (group info, the user's permission in the group, the
 * first topic page and the pinned topics), and every reply, failed or not, reaches checkApi, which
 * bumps mApiCount and, once it reaches API_COUNT, stops the spinner and shows or hides the empty
 * footer. A bottom pull loads only the next page, with mPageNum as the page index. The Group taken
 * from the launching intent is the shared state that replies, header clicks and results from child
 * screens read and change, and changes to it are reported through GroupManager.setFlag.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ApiTopic;
import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;
import cn.com.renvetra.net.model.Topic;
import cn.com.renvetra.net.model.UserType;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.TopicAdapter;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题列表
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Also used as the Volley request tag for every call made here, so onDestroy can cancel all of
     * them at once; API_COUNT below must equal the number of requests a top refresh starts, which
     * is four.
     */
    public static final String TAG = "TopicActivity";
    // 接口总数
    private static final int API_COUNT = 4;
    // 请求码 发表话题
    private static final int REQUEST_CODE_TOPIC_PUBLISH = 1;
    // 请求码 话题详情
    private static final int REQUEST_CODE_TOPIC_DETAIL = 2;
    // 请求码 登陆
    private static final int REQUEST_CODE_LOGIN = 3;
    // 请求码 圈子详情
    private static final int REQUEST_CODE_GROUP_INFO = 4;
    // 请求码 圈子成员详情
    private static final int REQUEST_CODE_GROUP_MEMBER = 5;
    // 接口对象
    private ApiTopic mApiTopic;
    // 置顶话题列表
    private List<Topic> mTopTopics = new ArrayList<>();
    // 话题列表
    private List<Topic> mTopics = new ArrayList<>();
    // 圈子实体
    private Group mGroup;
    // 适配器
    private TopicAdapter mAdapter;
    // 接口返回计数
    private int mApiCount;
    // 当前帖子页号
    private int mPageNum;
    /**
     * Runs the delayed first load and the delayed refresh loads; they touch views and send
     * requests, which is why onDestroy drops whatever is still queued.
     */
    private Handler mHandler = new Handler();

    /**
     * Set only from a permission reply for a member; while true the send icon shows an error toast
     * instead of opening the publish screen.
     */
    private boolean isShutUp = false;

    // UI
    private TextView mTitleView;
    /**
     * Its refresh direction picks the work: TOP reloads everything from page 0, any other
     * direction appends the next page.
     */
    private SwipyRefreshLayout mPullRefreshLayout;
    /**
     * Sits inside the list header and is rebuilt from mTopTopics by addTopTopic.
     */
    private LinearLayout mTopTopicLayout;
    /**
     * Updated from group info replies and by local plus or minus one after joining or leaving.
     */
    private TextView mMemberCountView;
    /**
     * Updated from group info replies and by local plus or minus one after publishing or deleting
     * a topic.
     */
    private TextView mPostCountView;
    private ListView mListView;
    private ImageView mJoinView;
    // 帖子为空
    private TextView mTvTopicNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        // Must run before setupView, which reads mGroup straight away; the intent is therefore
        // expected to carry a Group under the key "group".
        initApi();
        initTitle();

        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged TAG, so no reply listener runs against this destroyed
        // screen.
        YJXApplication.getRequestQueue().cancelAll(TAG);
        // Delayed loads that have not run yet are dropped too.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        mTitleView = (TextView) findViewById(R.id.tv_title_content);
        mTitleView.setText(R.string.text_group_topic);

        ImageView ivTopic = (ImageView) findViewById(R.id.iv_topic_send);
        ivTopic.setImageResource(R.mipmap.ic_topic);
        // A click goes to onClick, which checks login, membership and the shut-up flag before
        // opening the publish screen.
        ivTopic.setOnClickListener(this);
    }

    /**
     * 加载ListView
     */
    private void setupView() {
        mListView = (ListView) findViewById(R.id.listView);
        mPullRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
        mPullRefreshLayout.setOnRefreshListener(this);

        // The header is a separate layout so it scrolls with the list; it holds the group info,
        // the pinned topic strip and the good-topic and member links.
        View header = LayoutInflater.from(this).inflate(R.layout.list_topic_header, null);
        mTopTopicLayout = (LinearLayout) header.findViewById(R.id.ll_topic_top);
        TextView nameView = (TextView) header.findViewById(R.id.tv_group_name);

        TextView tagView = (TextView) header.findViewById(R.id.tv_group_tag);

        mPostCountView = (TextView) header.findViewById(R.id.tv_post_count);
        mMemberCountView = (TextView) header.findViewById(R.id.tv_member_count);
        final ImageView groupHeaderView = (ImageView) header.findViewById(R.id.iv_header);
        ImageView groupBgView = (ImageView) header.findViewById(R.id.ll_group_bg);

        mJoinView = (ImageView) header.findViewById(R.id.iv_group_add);
        // Must come after mJoinView is assigned above, since setJoinView changes its visibility.
        setJoinView();

        View headerLayout = header.findViewById(R.id.ll_group_header);
        headerLayout.setOnClickListener(this);

        TextView goodTopicView = (TextView) header.findViewById(R.id.tv_good);
        goodTopicView.setOnClickListener(this);
        TextView memberView = (TextView) header.findViewById(R.id.tv_member);
        memberView.setOnClickListener(this);

        DisplayImageOptions headerOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_group).showImageOnFail(R.mipmap.bg_default_group)
                .cacheInMemory(true).displayer(new RoundedBitmapDisplayer(150)).build();
        ImageLoader.getInstance().displayImage(mGroup.getPic(), groupHeaderView, headerOptions);

        DisplayImageOptions bgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_advert).showImageOnFail(R.mipmap.bg_default_advert)
                .cacheInMemory(true).displayer(new SimpleBitmapDisplayer()).build();

        // The background image URL is read from shared preferences rather than from the group, so
        // every group shows the same stored background.
        String groupBg = SharedPreferencesUtils.getStringPreference(this, "img_group", "");

        ImageLoader.getInstance().displayImage(mGroup.getPic(), groupHeaderView, headerOptions);
        ImageLoader.getInstance().displayImage(groupBg, groupBgView, bgOptions);

        nameView.setText(mGroup.getName());
        // Only official groups show the tag.
        if (GroupType.OFFICAL.value().equals(mGroup.getType())) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
        mPostCountView.setText(ServerDataMatcher.matchCount(mGroup.getPostCount()));
        mMemberCountView.setText(ServerDataMatcher.matchCount(mGroup.getUserCount()));
        // Passing false marks the header as not selectable; it is added before setAdapter, which
        // older Android releases require for headers and footers.
        mListView.addHeaderView(header, null, false);

        View footer = LayoutInflater.from(this).inflate(R.layout.list_topic_footer, null);
        // This text is shown or hidden by checkApi once all refresh replies are in.
        mTvTopicNull = (TextView) footer.findViewById(R.id.tv_null);
        mListView.addFooterView(footer, null, false);
        mAdapter = new TopicAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // Starts the first load; the same call is reused whenever a child screen reports a change.
        initRefresh();
    }

    /**
     * 设置加入
     */
    private void setJoinView() {
        // Official groups and groups the user has already joined hide the button; the click
        // listener is attached only when the button is shown.
        if (GroupType.OFFICAL.value().equals(mGroup.getType()) || mGroup.isJoin()) {
            mJoinView.setVisibility(View.GONE);
        } else {
            mJoinView.setVisibility(View.VISIBLE);
            mJoinView.setOnClickListener(this);
        }
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        // The spinner is turned on by hand and onRefresh is called directly; with the 500 ms delay
        // inside onRefresh, the first requests go out about 600 ms after this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshLayout.setRefreshing(true);
                onRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        }, 100);
    }

    /**
     * 初始化API
     */
    private void initApi() {
        mApiTopic = new ApiTopic();
        // Page index 0 means the next topic reply replaces the list instead of appending to it.
        mPageNum = 0;
        // 获取传入参数
        mGroup = (Group) getIntent().getSerializableExtra("group");
    }

    /**
     * 创建顶部话题
     */
    private void addTopTopic() {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        mTopTopicLayout.removeAllViews();
        for (Topic topic : mTopTopics) {
            View topTopicView = LayoutInflater.from(this).inflate(R.layout.view_top_topic, null);

            TextView tvTopicName = (TextView) topTopicView.findViewById(R.id.tv_topic_name);
            ImageView ivDing = (ImageView) topTopicView.findViewById(R.id.iv_ding);
            ImageView ivNew = (ImageView) topTopicView.findViewById(R.id.iv_new);
            ImageView ivGood = (ImageView) topTopicView.findViewById(R.id.iv_good);
            ImageView ivImg = (ImageView) topTopicView.findViewById(R.id.iv_img);

            tvTopicName.setText(topic.getTitle());

            // Each of the four flags sets its icon to VISIBLE or GONE explicitly, so a row never
            // depends on the layout's default visibility.
            if (topic.isExcellent()) {
                ivGood.setVisibility(View.VISIBLE);
            } else {
                ivGood.setVisibility(View.GONE);
            }

            if (topic.isNewPost()) {
                ivNew.setVisibility(View.VISIBLE);
            } else {
                ivNew.setVisibility(View.GONE);
            }

            if (topic.isPic()) {
                ivImg.setVisibility(View.VISIBLE);
            } else {
                ivImg.setVisibility(View.GONE);
            }


            if (topic.isTopPost()) {
                ivDing.setVisibility(View.VISIBLE);
            } else {
                ivDing.setVisibility(View.GONE);
            }

            // Each row gets its own listener holding that topic's id.
            topTopicView.setOnClickListener(new OnTopicTopClick(topic.getId()));
            mTopTopicLayout.addView(topTopicView);
        }
    }

    /**
     * 顶贴点击事件
     */
    class OnTopicTopClick implements View.OnClickListener {
        /**
         * The id of the pinned topic this row opens.
         */
        private long mTopicId;

        public OnTopicTopClick(long topicId) {
            mTopicId = topicId;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
            // The id is sent as a String, the same form onItemClick uses for list rows.
            intent.putExtra("topicId", String.valueOf(mTopicId));// 话题Id
            // Passes the current membership so the detail screen can tell whether the user has
            // joined.
            intent.putExtra("isJoin", mGroup.isJoin());
            startActivityForResult(intent, REQUEST_CODE_TOPIC_DETAIL);
        }
    }

    /**
     * 获取置顶话题
     *
     * @param groupId 圈子Id
     */
    private void loadTopTopic(long groupId) {
        mApiTopic.topicTop(this, TAG, groupId, new Response.Listener<ApiTopic.TopicResponse>() {
            @Override
            public void onResponse(ApiTopic.TopicResponse response) {
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // An OK reply with a null list keeps the previous pinned topics yet still
                        // rebuilds the rows from them.
                        if (response.getList() != null) {
                            mTopTopics.clear();
                            mTopTopics.addAll(response.getList());
                        }
                        addTopTopic();
                        break;
                    // No data clears the pinned topics so rows from an earlier refresh disappear.
                    case ResponseCode.STATUS_NO_DATA: // 帖子为空
                        mTopTopics.clear();
                        addTopTopic();
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
                // Reached on every branch, so an error code still counts as one of the four
                // finished requests.
                checkApi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also counts toward the four, otherwise the spinner would never
                // stop.
                checkApi();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 获取话题列表
     *
     * @param groupId 圈子Id
     */
    private void loadTopics(long groupId) {
        // Asks for 20 topics of page mPageNum, a zero-based index.
        mApiTopic.topicSearchByGroup(this, TAG, groupId, mPageNum, 20, new Response.Listener<ApiTopic.TopicResponse>() {
            @Override
            public void onResponse(ApiTopic.TopicResponse response) {
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        if (response.getList() != null && response.getList().size() > 0) {
                            // On page 0 the old rows are cleared only when new rows arrive, so the
                            // list is not blank while the request is running.
                            if (mPageNum == 0) {
                                mAdapter.clearTopics();
                                mTopics.clear();
                            }

                            mTopics.addAll(response.getList());
                            mAdapter.addTopics(response.getList());
                            // The page advances only after a non-empty page: if page 0 returns 20
                            // topics, mPageNum becomes 1 and the next bottom pull asks for page 1;
                            // an empty page leaves it unchanged, so the next pull asks for the
                            // same page again.
                            mPageNum++;
                        }
                        break;
                    case ResponseCode.STATUS_NO_DATA:
                        // No data on page 0 empties the list; on later pages the rows already
                        // loaded stay.
                        if (mPageNum == 0) {
                            mAdapter.clearTopics();
                            mTopics.clear();
                        }
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
                checkApi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkApi();
                volleyResponseHandle(error);
            }
        });
    }

    private void loadGroupUserPermission(long groupId) {
        // A signed-out user has no permission to fetch, so this still counts as one finished
        // request to keep the four-reply count intact.
        if (!UserManager.getInstance().isLogin(this)) {
            checkApi();
            return;
        }

        ApiGroup apiGroup = new ApiGroup();
        apiGroup.groupUserPermission(this, TAG, groupId, new Response.Listener<ApiGroup.GroupUserPermissionResponse>() {
            @Override
            public void onResponse(ApiGroup.GroupUserPermissionResponse response) {
                // Counted before the result is checked, so every branch of this reply counts once.
                checkApi();

                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    // A non-null type other than UNAVAILABLE means the user is a member: the
                    // shut-up flag, role and join state are copied into mGroup and the join button
                    // is hidden.
                    if (response.getType() != null && response.getType() != UserType.UNAVAILABLE.value()) {
                        isShutUp = response.isShutUp();
                        mGroup.setUserType(response.getType());
                        mGroup.setJoin(true);
                        setJoinView();
                    }
                } else {
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkApi();
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 检查调用接口结束返回
     */
    private void checkApi() {
        // During a top refresh the four replies take the count from 0 to 4 and the fourth one
        // finishes the round; replies outside a round, such as a bottom pull or a lone
        // loadGroupInfo, push it to 5 or more, which also passes the test and stops the spinner
        // again.
        mApiCount++;
        if (mApiCount >= API_COUNT) {
            mPullRefreshLayout.setRefreshing(false);

            // 没有相关帖子
            if (mTopTopics.size() == 0 && mTopics.size() == 0) {
                // The empty text appears only when both the pinned list and the normal list are
                // empty.
                mTvTopicNull.setVisibility(View.VISIBLE);
            } else {
                mTvTopicNull.setVisibility(View.GONE);
            }
        }
    }

    public void onClickSend(View v) {
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP means the user pulled down at the top; any other direction loads the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both resets happen inside the delayed task, right before the requests that
                    // depend on them.
                    mApiCount = 0;
                    mPageNum = 0;

                    // These four calls are what API_COUNT counts, and each one reaches checkApi
                    // exactly once.
                    loadGroupInfo(mGroup.getId());
                    loadGroupUserPermission(mGroup.getId());
                    loadTopics(mGroup.getId());
                    loadTopTopic(mGroup.getId());
                }
            }, 500);
        } else {
            // 获取下一页
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses mPageNum as left by the last non-empty reply, so no page is skipped or
                    // fetched twice in a row after a success.
                    loadTopics(mGroup.getId());
                }
            }, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳过头部
        if (position != 0) {
            // Positions include header rows: with one header, a click at position 3 maps to
            // adapter index 2.
            int index = position - mListView.getHeaderViewsCount();
            // The bounds check drops clicks that do not map to a topic, such as the footer, whose
            // position is past the adapter's last index.
            if (mAdapter.getCount() >= 0 && index >= 0 && mAdapter.getCount() > index) {
                Topic topic = (Topic) mAdapter.getItem(index);

                Intent intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("topicId", String.valueOf(topic.getId()));// 话题Id
                intent.putExtra("isJoin", mGroup.isJoin());
                startActivityForResult(intent, REQUEST_CODE_TOPIC_DETAIL);
            }
        }
    }

    @Override
    public void jumpLoginPage() {
        // A successful login comes back through onActivityResult, which then reloads the screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_group_add: // 加入圈子
                // Joining needs a signed-in user; otherwise the login screen opens first.
                if (UserManager.getInstance().isLogin(this)) {
                    groupJoin(mGroup);
                } else {
                    jumpLoginPage();
                }
                break;
            case R.id.iv_topic_send: // 发帖
                if (UserManager.getInstance().isLogin(this)) {
                    // Posting requires, in this order, being signed in, being a member and not
                    // being shut up; each failed check shows its own response.
                    if (mGroup.isJoin()) {
                        if (isShutUp) {
                            ToastUtils.showToastShort(this, R.string.error_user_shutup);
                        } else {
                            Intent intent = new Intent(this, TopicPublishActivity.class);
                            intent.putExtra("groupId", mGroup.getId());
                            startActivityForResult(intent, REQUEST_CODE_TOPIC_PUBLISH);
                        }
                    } else {
                        ToastUtils.showToastShort(this, R.string.error_group_add);
                    }
                } else {
                    jumpLoginPage();
                }
                break;
            case R.id.tv_good:
                Intent topicIntent = new Intent(this, WebViewActivity.class);
                topicIntent.putExtra("title", getString(R.string.text_topic_good));
                // The group id is formatted into the good-topic page URL template and opened in
                // the web view.
                topicIntent.putExtra("url", String.format(UrlConstant.htmlTopicListGood(), mGroup.getId()));
                startActivity(topicIntent);
                break;
            case R.id.tv_member:
                Intent memberIntent = new Intent(this, WebViewActivity.class);
                memberIntent.putExtra("title", getString(R.string.text_group_member));
                if (UserManager.getInstance().isLogin(this)) {
                    long userId = UserManager.getInstance().getUserId(this);
                    // Official, city and car groups use a URL template that also takes the group
                    // type.
                    if (GroupType.OFFICAL.value().equals(mGroup.getType())
                            || GroupType.CITY.value().equals(mGroup.getType())
                            || GroupType.CAR.value().equals(mGroup.getType())) {
                        // The signed-in form adds the user id, the user's role in the group and a
                        // code from BaseParams; signed-out users get the form with only the group
                        // id.
                        memberIntent.putExtra("url", String.format(UrlConstant.htmlGroupMemberListForUserWithGroupType(),
                                mGroup.getId(), userId, mGroup.getUserType(), mGroup.getType(), new BaseParams(this).getCode()));
                    } else {
                        memberIntent.putExtra("url", String.format(UrlConstant.htmlGroupMemberListForUser(),
                                mGroup.getId(), userId, mGroup.getUserType(), new BaseParams(this).getCode()));
                    }
                } else {
                    memberIntent.putExtra("url", String.format(UrlConstant.htmlGroupMemberList(), mGroup.getId()));
                }
                // Whatever happens on the member page, the result leads to a group info reload.
                startActivityForResult(memberIntent, REQUEST_CODE_GROUP_MEMBER);
                break;
            case R.id.ll_group_header:
                Intent groupInfoIntent = new Intent(this, GroupInfoActivity.class);
                groupInfoIntent.putExtra("groupId", mGroup.getId());
                startActivityForResult(groupInfoIntent, REQUEST_CODE_GROUP_INFO);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TOPIC_PUBLISH && resultCode == RESULT_OK) { // 发帖
            // The count is raised locally by one and shown as a plain number, then the list is
            // reloaded and the group is flagged so other screens can pick up the change.
            mGroup.setPostCount(mGroup.getPostCount() + 1);
            mPostCountView.setText(String.valueOf(mGroup.getPostCount()));
            // 刷新列表
            initRefresh();
            // 圈子标记为更新
            GroupManager.getInstance().setFlag(mGroup);
        } else if (requestCode == REQUEST_CODE_TOPIC_DETAIL && resultCode == TopicDetailActivity.RESULT_CODE_OTHER) {
            // 刷新列表
            initRefresh();
        } else if (requestCode == REQUEST_CODE_TOPIC_DETAIL && resultCode == TopicDetailActivity.RESULT_CODE_REPLY) {
            // 刷新列表
            initRefresh();
        } else if (requestCode == REQUEST_CODE_TOPIC_DETAIL && resultCode == TopicDetailActivity.RESULT_CODE_TOPIC_DELETE) { // 话题详情删除
            // RESULT_CODE_TOPIC_DELETE from topic detail means the topic was deleted, so the count
            // goes down by one.
            mGroup.setPostCount(mGroup.getPostCount() - 1);
            mPostCountView.setText(String.valueOf(mGroup.getPostCount()));
            // 刷新列表
            initRefresh();
            // 圈子标记为更新
            GroupManager.getInstance().setFlag(mGroup);
        } else if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) { // 登陆
            // 刷新列表
            initRefresh();
        } else if (requestCode == REQUEST_CODE_GROUP_INFO) {
            // RESULT_CODE_DISSOLVE from group info means the group is gone, so this page is closed.
            // RESULT_CODE_EXIT marks the user as no longer a member and lowers the member count by
            // one.
            if (resultCode == GroupInfoActivity.RESULT_CODE_DISSOLVE) {
                // The group is flagged before this screen closes, so other screens can reload it.
                GroupManager.getInstance().setFlag(mGroup);
                finish();
            } else if (resultCode == GroupInfoActivity.RESULT_CODE_EXIT) {
                GroupManager.getInstance().setFlag(mGroup);
                // Leaving resets the role and the join state, which makes setJoinView show the
                // join button again.
                mGroup.setUserType(UserType.UNAVAILABLE.value());
                mGroup.setJoin(false);
                setJoinView();
                mGroup.setUserCount(mGroup.getUserCount() - 1);
                mMemberCountView.setText(String.valueOf(mGroup.getUserCount()));
            }
        } else if (requestCode == REQUEST_CODE_GROUP_MEMBER) {
            // Runs on its own, outside a refresh round; its checkApi call raises the counter past
            // four and repeats the empty-footer check.
            loadGroupInfo(mGroup.getId());
        }
    }

    /**
     * 加入圈子
     *
     * @param group 圈子
     */
    private void groupJoin(final Group group) {
        // This request is not part of a refresh round, so neither listener calls checkApi.
        ApiGroup apiGroup = new ApiGroup();
        apiGroup.joinGroup(this, TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.ExitGroupResponse response) {
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // On success the button is hidden and the member count is raised by one
                        // locally instead of reloading the group.
                        mJoinView.setVisibility(View.GONE);
                        GroupManager.getInstance().setFlag(group);

                        mGroup.setJoin(true);
                        mGroup.setUserCount(mGroup.getUserCount() + 1);
                        mMemberCountView.setText(String.valueOf(mGroup.getUserCount()));
                        ToastUtils.showToastShort(TopicActivity.this, R.string.info_group_add_success);

                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyResponseHandle(error);
            }
        });
    }

    @Override
    public void onPause() {
        // Stops any running spinner and hides its circle view, so the animation does not stay up
        // while the screen is paused.
        if (mPullRefreshLayout != null) { // 取消加载效果
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }

    /**
     * 加载圈子信息
     * @param groupId 圈子Id
     */
    private void loadGroupInfo(long groupId) {
        ApiGroup apiGroup = new ApiGroup();
        // Passes the login state, so the request can carry the user's role and join state when
        // signed in.
        apiGroup.groupInfo(this, TAG, UserManager.getInstance().isLogin(this), groupId,
                new Response.Listener<ApiGroup.GroupInfoResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GroupInfoResponse response) {
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                // Role and join state from the server overwrite the values in
                                // mGroup, and the join button follows them.
                                mGroup.setUserType(response.getLoginRole());
                                mGroup.setJoin(response.isJoin());
                                setJoinView();

                                int postCount = response.getGroupPostCount();
                                int memberCount = response.getTotalPeople();


                                // The group is flagged only when the server counts differ from the
                                // counts in mGroup; mGroup's own counts are left as they are, and
                                // only the two views show the server numbers.
                                if (postCount != mGroup.getPostCount() || memberCount != mGroup.getUserCount()) {
                                    GroupManager.getInstance().setFlag(mGroup);
                                }
                                mPostCountView.setText(ServerDataMatcher.matchCount(response.getGroupPostCount()));
                                mMemberCountView.setText(ServerDataMatcher.matchCount(response.getTotalPeople()));
                                break;
                            default:
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                        // Counted after the reply is handled, on every branch, like the other
                        // refresh requests.
                        checkApi();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyResponseHandle(error);
                // A failure still counts as a finished request, so the refresh round can complete.
                checkApi();
            }
        });
    }
}
