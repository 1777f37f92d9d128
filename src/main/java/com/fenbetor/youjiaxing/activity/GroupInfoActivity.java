/*
 * Shows the details of one group, identified by the "groupId" intent extra, and lets the logged-in
 * user act on it. onCreate loads the group through ApiGroup, and the success handler fills the
 * shared mGroup and binds the views. Binding turns the address, label, dissolve, exit and
 * invitation rows on or off by login state, membership, group type and whether the user is the
 * creator. Address and label editing fetch their option lists lazily on first use, cache them in
 * fields, then reopen a popup whose callbacks send updateGroup. Dissolve and exit go through a
 * confirmation menu and finish with a result code. Every request is tagged with TAG so that
 * onDestroy can cancel them together.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiAddress;
import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.BBSLabel;
import cn.com.renvetra.net.model.City;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;
import cn.com.renvetra.net.model.Province;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.OnAddressSelectListener;
import com.fenbetor.youjiaxing.listener.OnLabelMenuClickListener;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.TimeUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 群信息
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener, OnAddressSelectListener,
        OnMenuClickListener, OnLabelMenuClickListener {

    /**
     * Request tag attached to every call this screen makes; onDestroy cancels all requests
     * carrying it.
     */
    public static final String TAG = "GroupInfoActivity";

    /**
     * Result codes set just before finishing after a successful dissolve (2) or exit (3), so the
     * calling screen can tell the two outcomes apart.
     */
    public static final int RESULT_CODE_DISSOLVE = 2;
    public static final int RESULT_CODE_EXIT = 3;

    /**
     * Values stored under "menu_type" in the bundle handed to the confirmation menu; onMenuClick
     * reads them back to choose between exitGroup and deleteGroup.
     */
    private static final int MENU_TYPE_GROUP_EXIT = 1;
    private static final int MENU_TYPE_GROUP_DISSOLVE = 2;

    /**
     * These two views are toggled as a pair: content visible and message hidden on a successful
     * load, the reverse on any failure.
     */
    private LinearLayout mLayoutMain;
    private TextView mTextLoadingFailed;

    //标签
    private FlowLayout mFlowLayout;
    //群成员
    private RelativeLayout mLayoutGroupMembers;

    /**
     * Container that receives one inflated avatar per member picture URL in initGroupMembers.
     */
    private LinearLayout mGroupMemberHeaderLayout;

    /**
     * City names cached after the first successful city request; while null, onUpdateAddress
     * starts from the province request instead of opening the popup.
     */
    private String[] citys;

    /**
     * Created lazily in loadGroupInfo, which onCreate always runs for a valid id, so updateGroup,
     * deleteGroup and exitGroup use it without creating it.
     */
    private ApiGroup mApiGroup;
    /**
     * Local copy of the group: onCreate sets the id, bindData copies the server fields in, and
     * updateGroup refreshes its tags; it is passed to GroupManager after each successful change.
     */
    private Group mGroup;

    /**
     * Built once in setupView and shared by the owner avatar and every member avatar.
     */
    private DisplayImageOptions mOptions;

    /**
     * Holds the most recently opened dissolve or exit confirmation menu.
     */
    private CommonMenuPopupView mMenu;

    /**
     * Label names cached by loadLabel; null means not fetched yet, which makes onUpdateLabels load
     * them first.
     */
    private List<String> mLabels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);

        // -1 is returned when the extra is absent; in that case the screen closes at once instead
        // of loading.
        long groupId = getIntent().getLongExtra("groupId", -1);
        if (groupId == -1) {
            finish();
        } else {
            // Views must be looked up before loadGroupInfo, because its callbacks use mLayoutMain
            // and mTextLoadingFailed.
            setupView();
            // On a fresh create mGroup is null, so a new Group holds just the id until the
            // response fills the rest.
            if (mGroup == null) {
                mGroup = new Group();
            }
            mGroup.setId(groupId);
            loadGroupInfo(mGroup.getId());
        }
    }

    /**
     * Caches the views reused across reloads and sets label spacing and avatar display options;
     * the other views are looked up again on each bind.
     */
    private void setupView() {
        mLayoutMain = (LinearLayout) findViewById(R.id.layout_main);
        mTextLoadingFailed = (TextView) findViewById(R.id.tv_loading_failed);

        mLayoutGroupMembers = (RelativeLayout) findViewById(R.id.rl_group_members);
        mGroupMemberHeaderLayout = (LinearLayout) findViewById(R.id.layout_group_members_header);

        mFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        mFlowLayout.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_horizontal));
        mFlowLayout.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_vertical));

        //图像加载配置类
        mOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar) // 空地址时显示默认头像
                .showImageOnFail(R.mipmap.bg_default_avatar) // 加载失败显示默认头像
                .cacheInMemory(true) // 开启内存缓存
                .displayer(new RoundedBitmapDisplayer(150)) // 显示圆形
                .build();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by TAG after super means queued Volley responses are not delivered to this
        // screen once it is gone.
        super.onDestroy();
        //取消网络请求
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * Copies the response into mGroup first, because the permission checks further down read the
     * type, creator id and join state from mGroup, not from the response.
     */
    private void bindData(ApiGroup.GroupInfoResponse response) {
        mGroup.setJoin(response.isJoin());
        mGroup.setUserType(response.getLoginRole());
        mGroup.setUserCount(response.getTotalPeople());
        mGroup.setPostCount(response.getGroupPostCount());
        mGroup.setCreatorId(response.getCapitalId());
        mGroup.setType(response.getType());
        mGroup.setName(response.getName());

        //标题
        TextView titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText(mGroup.getName());

        //地址
        TextView areaView = (TextView) findViewById(R.id.tv_address);
        areaView.setText(response.getCity());

        //日期
        TextView dateView = (TextView) findViewById(R.id.tv_date);
        // The add time arrives in milliseconds and is formatted by TimeUtils.
        dateView.setText(TimeUtils.millisToString(response.getAddTime()));

        //头像
        ImageView headerView = (ImageView) findViewById(R.id.iv_user_avatar);
        //异步取头像
        ImageLoader.getInstance().displayImage(response.getCapitalPic(), headerView, mOptions);
        // The creator id travels on the avatar's tag; onClick casts it back to long, and
        // onUserInfo opens a profile only when it is positive.
        headerView.setTag(response.getCapitalId());
        headerView.setOnClickListener(this);

        //群主用户名
        TextView userNameView = (TextView) findViewById(R.id.tv_user_name);
        userNameView.setText(response.getCapitalName());

        //标签
        mGroup.setTags(response.getTags());
        initLabelView(response.getTags());

        //群成员头像
        List<String> groupMemberHeaders = response.getMemberPics();
        initGroupMembers(groupMemberHeaders);

        //登录用户是群组成员
        if (UserManager.getInstance().isLogin(this) && mGroup.isJoin()) {
            //官方群、同城群、车友群
            if (GroupType.OFFICAL.value().equals(mGroup.getType()) || GroupType.CITY.value().equals(mGroup.getType()) || GroupType.CAR.value().equals(mGroup.getType())) {
                // For official, city and car groups the address is never editable here, even by
                // the creator: the arrow is removed and the row loses its listener.
                areaView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//取消箭头
                findViewById(R.id.layout_update_address).setOnClickListener(null);

                //同城群、车友群,只允许圈主编辑标签
                if ((GroupType.CITY.value().equals(mGroup.getType()) || GroupType.CAR.value().equals(mGroup.getType()))
                        && mGroup.getCreatorId() == UserManager.getInstance().getUserId(this)) {
                    // Within this three-type branch, an official group always falls to the else
                    // side, even for its creator, so its labels are never editable here.
                    findViewById(R.id.tv_group_label_update).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_group_label_update).setOnClickListener(this);
                } else {
                    //官方群 或 （同城群或车友群，但登录用户不是圈主）
                    findViewById(R.id.tv_group_label_update).setVisibility(View.GONE);
                    findViewById(R.id.tv_group_label_update).setOnClickListener(null);
                }

                // Dissolving is not offered for any of these three types, whoever the user is.
                findViewById(R.id.layout_dissolve).setOnClickListener(null);
                findViewById(R.id.layout_dissolve).setVisibility(View.GONE);
                findViewById(R.id.divider_dissolve).setVisibility(View.GONE);

                //官方群 或 （同城群或车友群，是圈主）
                if (GroupType.OFFICAL.value().equals(mGroup.getType())
                        || ((GroupType.CITY.value().equals(mGroup.getType()) || GroupType.CAR.value().equals(mGroup.getType())) && mGroup.getCreatorId() == UserManager.getInstance().getUserId(this))) {
                    // Exit is hidden for official groups and for the creator of a city or car
                    // group, so only non-creator members of city or car groups see it here.
                    findViewById(R.id.layout_exit).setOnClickListener(null);
                    findViewById(R.id.layout_exit).setVisibility(View.GONE);
                    findViewById(R.id.divider_exit).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.layout_exit).setOnClickListener(this);
                    findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_exit).setVisibility(View.VISIBLE);
                }
            } else {
                //非官方群、同城群、车友群
                //圈主
                if (mGroup.getCreatorId() == UserManager.getInstance().getUserId(this)) {
                    // For any other type the creator may edit the address and labels and may
                    // dissolve the group, but gets no exit row.
                    areaView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ic_right_arrow_2), null);
                    findViewById(R.id.layout_update_address).setOnClickListener(this);

                    findViewById(R.id.tv_group_label_update).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_group_label_update).setOnClickListener(this);

                    findViewById(R.id.layout_dissolve).setOnClickListener(this);
                    findViewById(R.id.layout_dissolve).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_dissolve).setVisibility(View.VISIBLE);

                    findViewById(R.id.layout_exit).setOnClickListener(null);
                    findViewById(R.id.layout_exit).setVisibility(View.GONE);
                    findViewById(R.id.divider_exit).setVisibility(View.GONE);
                } else {
                    //非圈主
                    areaView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//无箭头
                    // A non-creator member of any other type keeps only the exit row among these
                    // actions.
                    findViewById(R.id.layout_update_address).setOnClickListener(null);

                    findViewById(R.id.tv_group_label_update).setVisibility(View.GONE);
                    findViewById(R.id.tv_group_label_update).setOnClickListener(null);

                    findViewById(R.id.layout_dissolve).setOnClickListener(null);
                    findViewById(R.id.layout_dissolve).setVisibility(View.GONE);
                    findViewById(R.id.divider_dissolve).setVisibility(View.GONE);

                    findViewById(R.id.layout_exit).setOnClickListener(this);
                    findViewById(R.id.layout_exit).setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_exit).setVisibility(View.VISIBLE);
                }
            }

            // Runs for every logged-in member whether or not they created the group, so any member
            // of a non-official group, creator or not, can open the invitation screen.
            if (GroupType.OFFICAL.value().equals(mGroup.getType())) {
                //官方群不能邀请
                findViewById(R.id.layout_invitation).setOnClickListener(null);
                findViewById(R.id.layout_invitation).setVisibility(View.GONE);
                findViewById(R.id.divider_invitation).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_invitation).setOnClickListener(this);
                findViewById(R.id.layout_invitation).setVisibility(View.VISIBLE);
                findViewById(R.id.divider_invitation).setVisibility(View.VISIBLE);
            }
        } else {
            //未登录用户或非群成员
            areaView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//无箭头
            // Guests and non-members get no edit or membership actions: every action row is hidden
            // and its listener cleared.
            findViewById(R.id.layout_update_address).setOnClickListener(null);

            findViewById(R.id.tv_group_label_update).setVisibility(View.GONE);
            findViewById(R.id.tv_group_label_update).setOnClickListener(null);

            findViewById(R.id.layout_dissolve).setOnClickListener(null);
            findViewById(R.id.layout_dissolve).setVisibility(View.GONE);
            findViewById(R.id.divider_dissolve).setVisibility(View.GONE);

            findViewById(R.id.layout_exit).setOnClickListener(null);
            findViewById(R.id.layout_exit).setVisibility(View.GONE);
            findViewById(R.id.divider_exit).setVisibility(View.GONE);

            findViewById(R.id.layout_invitation).setOnClickListener(null);
            findViewById(R.id.layout_invitation).setVisibility(View.GONE);
            findViewById(R.id.divider_invitation).setVisibility(View.GONE);
        }

        // The member rows stay clickable in every case; onGroupMembers chooses the URL by login
        // state.
        findViewById(R.id.layout_group_members).setOnClickListener(this);
        findViewById(R.id.layout_group_members_header).setOnClickListener(this);
    }

    /**
     * A null or empty picture list hides the avatar row and shows a count of 0 rather than
     * mGroup's user count.
     */
    private void initGroupMembers(List<String> groupMembers) {
        TextView textMemberCount = (TextView) findViewById(R.id.tv_member_count);
        if (groupMembers == null || groupMembers.size() == 0) {
            mLayoutGroupMembers.setVisibility(View.GONE);
            textMemberCount.setText(String.format(getString(R.string.format_group_members), ServerDataMatcher.matchCount(0)));
            return;
        }

        mLayoutGroupMembers.setVisibility(View.VISIBLE);
        // With pictures present, the count shown is the server's total member number, not the size
        // of the picture list.
        textMemberCount.setText(String.format(getString(R.string.format_group_members), ServerDataMatcher.matchCount(mGroup.getUserCount())));
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < groupMembers.size(); i++) {
            // Inflated without a parent, so the LayoutParams built below fully decide each
            // avatar's size and margin.
            ImageView childView = (ImageView) layoutInflater.inflate(R.layout.view_group_member_header, null);
            ImageLoader.getInstance().displayImage(groupMembers.get(i), childView, mOptions);

            int width = getResources().getDimensionPixelSize(R.dimen.group_member_header_size);
            int height = getResources().getDimensionPixelSize(R.dimen.group_member_header_size);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // Example: with 3 pictures, indices 0 and 1 get the margin and index 2 gets none; with
            // 8 pictures, indices 5 and 7 get none and the rest keep the margin.
            if (i == groupMembers.size() - 1 || i == 5) {
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.group_member_header_margin);
            }

            mGroupMemberHeaderLayout.addView(childView, layoutParams);
        }
    }


    /**
     * Rebuilds the label chips from a comma-separated string, and a null or empty string just
     * clears them. Example: "a,b" gives chips "a" and "b"; split drops trailing empty strings, so
     * "a,b," also gives two, while "a,,b" gives three with an empty middle one.
     */
    private void initLabelView(String tagStr) {
        if (TextUtils.isEmpty(tagStr)) {
            mFlowLayout.removeAllViews();
            return;
        }

        String[] tags = tagStr.split(",");

        mFlowLayout.removeAllViews();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                View childView = layoutInflater.inflate(R.layout.grid_bbs_label, null);
                CheckedTextView checkedTextView = (CheckedTextView) childView.findViewById(R.id.tv_item);
                checkedTextView.setText(tags[i]);
                mFlowLayout.addView(checkedTextView);
            }
        } else {
            mFlowLayout.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the views that bindData or the load failure handler bound to
        // this listener reach here.
        switch (v.getId()) {
            case R.id.layout_update_address: {
                onUpdateAddress();
            }
            break;

            case R.id.tv_loading_failed: {
                // Retry after a failed load; the failure text gets this listener only for errors
                // other than STATUS_NO_DATA.
                loadGroupInfo(mGroup.getId());
            }
            break;

            case R.id.iv_user_avatar: {
                // The cast depends on the long tag set in bindData.
                long userId = (long) v.getTag();
                onUserInfo(userId);
            }
            break;

            case R.id.tv_group_label_update: {
                onUpdateLabels();
            }
            break;

            case R.id.layout_group_members:
            case R.id.layout_group_members_header: {
                onGroupMembers();
            }
            break;

            case R.id.layout_invitation: {
                onGroupInviation();
            }
            break;

            case R.id.layout_dissolve: {
                onGroupDissolve();
            }
            break;

            case R.id.layout_exit: {
                onGroupExit();
            }
            break;
        }
    }

    /**
     * 选择标签
     */
    @Override
    public void onLabelOk(List<String> labels) {
        // Joins the chosen labels with commas, e.g. ["a","b","c"] gives "a,b,c"; an empty list
        // gives "", which clears the chips and is sent as the new tags.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < labels.size(); i++) {
            sb.append(labels.get(i));
            if (i != labels.size() - 1) {
                sb.append(",");
            }
        }

        // Chips change immediately, before the server answers; mGroup's cached tags change only on
        // a successful reply in updateGroup.
        initLabelView(sb.toString());
        updateGroup(sb.toString(), null, null, null);
    }

    /**
     * Cancelling the label popup leaves the chips and the server data unchanged.
     */
    @Override
    public void onCancel() {
    }

    /**
     * 群组操作菜单点击
     */
    @Override
    public void onMenuClick(int pos, Bundle bundle) {
        // Reads the type stored by onGroupDissolve or onGroupExit; the clicked position is not
        // consulted, so the action depends only on the type.
        int menuType = bundle.getInt("menu_type");
        if (MENU_TYPE_GROUP_DISSOLVE == menuType) {
            deleteGroup();
        } else if (MENU_TYPE_GROUP_EXIT == menuType) {
            exitGroup();
        }
    }

    /**
     * 更新地址
     */
    @Override
    public void selectAddress(String province, String city) {
        // Only the city is shown and sent; the province argument is not used.
        TextView areaView = (TextView) findViewById(R.id.tv_address);
        areaView.setText(city);

        // Null tags make updateGroup leave mGroup's cached tags untouched on success.
        updateGroup(null, city, null, null);
    }

    /**
     * 加载详情
     */
    private void loadGroupInfo(long groupId) {
        // Reused across reloads and by the later update, delete and exit calls.
        if (mApiGroup == null) {
            mApiGroup = new ApiGroup();
        }

        showLoadingDialog(R.string.loading_info, false);
        mApiGroup.groupInfo(this,
                TAG,
                UserManager.getInstance().isLogin(this),
                groupId,
                new Response.Listener<ApiGroup.GroupInfoResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GroupInfoResponse response) {
                        // The dialog is hidden first in both listeners, whatever the outcome.
                        hideLoadingDialog();
                        // Three outcomes: STATUS_OK shows the content and binds it, STATUS_NO_DATA
                        // shows the dissolved-group message with no retry, and any other code is
                        // reported and the failure text becomes tappable to retry.
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK: {
                                mLayoutMain.setVisibility(View.VISIBLE);
                                mTextLoadingFailed.setVisibility(View.GONE);
                                bindData(response);
                            }
                            break;
                            case ResponseCode.STATUS_NO_DATA: {
                                mLayoutMain.setVisibility(View.GONE);
                                mTextLoadingFailed.setVisibility(View.VISIBLE);
                                mTextLoadingFailed.setText(R.string.error_group_dissolved);
                                // Clearing the listener makes the dissolved-group message
                                // non-retryable, unlike the generic failure.
                                mTextLoadingFailed.setOnClickListener(null);
                            }
                            break;
                            default: {
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                mLayoutMain.setVisibility(View.GONE);
                                mTextLoadingFailed.setVisibility(View.VISIBLE);
                                mTextLoadingFailed.setText(R.string.desc_loading_failed);
                                mTextLoadingFailed.setOnClickListener(GroupInfoActivity.this);
                            }
                            break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        // Network errors end in the same retryable failure view as server error
                        // codes.
                        volleyResponseHandle(error);
                        mLayoutMain.setVisibility(View.GONE);
                        mTextLoadingFailed.setVisibility(View.VISIBLE);
                        mTextLoadingFailed.setText(R.string.desc_loading_failed);
                        mTextLoadingFailed.setOnClickListener(GroupInfoActivity.this);
                    }
                }
        );
    }

    /**
     * 用户详细信息
     */
    private void onUserInfo(long userId) {
        // Ids of zero or below open nothing.
        if (userId > 0) {
            Intent intent = new Intent(this, UserInfoOtherActivity.class);
            // The id is passed as a String extra, not as a long.
            intent.putExtra("userId", String.valueOf(userId));
            startActivity(intent);
        }
    }

    /**
     * 修改群信息：地址
     */
    private void onUpdateAddress() {
        // The first tap fetches provinces, then cities; getCitys calls back here once citys is
        // filled, which opens the popup. Later taps open it straight from the cache.
        if (citys != null) {
            AddressPopupView menu = new AddressPopupView(this, citys, this);
            menu.slideShowMenu(getWindow());
        } else {
            getProvinces();
        }
    }

    /**
     * 获取省列表
     */
    private void getProvinces() {
        // The dialog stays up through the follow-up city request, which hides it. On a province
        // success with no matching province (or no list), it is hidden here.
        showLoadingDialog("", false);
        ApiAddress apiAddress = new ApiAddress();
        apiAddress.getProvinces(
                this,
                TAG,
                new Response.Listener<ApiAddress.GetProvincesResponse>() {
                    @Override
                    public void onResponse(ApiAddress.GetProvincesResponse response) {
                        // Each province whose name contains the desc_province_shanxi string starts
                        // a city request with its id; the flag records that at least one did,
                        // leaving the dialog for getCitys to hide.
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            List<Province> provinceList = response.getList();
                            boolean cityRequested = false;
                            if (provinceList != null) {
                                for (int i = 0; i < provinceList.size(); i++) {
                                    if (provinceList.get(i).getName().contains(getString(R.string.desc_province_shanxi))) {
                                        getCitys(provinceList.get(i).getId());
                                        cityRequested = true;
                                    }
                                }
                            }
                            if (!cityRequested) {
                                hideLoadingDialog();
                            }
                        } else {
                            // A non-OK province reply hides the dialog before reporting the code.
                            hideLoadingDialog();
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * 获取市列表
     */
    private void getCitys(int provinceId) {
        ApiAddress apiAddress = new ApiAddress();
        apiAddress.getCitys(
                this,
                TAG,
                provinceId,
                new Response.Listener<ApiAddress.GetCitysResponse>() {
                    @Override
                    public void onResponse(ApiAddress.GetCitysResponse response) {
                        // Hides the dialog opened in getProvinces, whatever this reply holds.
                        hideLoadingDialog();
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            List<City> cityList = response.getList();
                            // A null list leaves citys null, so the next tap starts again from
                            // provinces; an empty list caches a zero-length array and still opens
                            // the popup.
                            if (cityList != null) {
                                citys = new String[cityList.size()];
                                for (int i = 0; i < cityList.size(); i++) {
                                    citys[i] = cityList.get(i).getName();
                                }

                                onUpdateAddress();
                            }
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * 修改群信息：标签
     */
    private void onUpdateLabels() {
        // Same lazy pattern as the address: loadLabel fills mLabels and then calls this method
        // again.
        if (mLabels != null) {
            String[] ownLabels = null;
            // The current tags are split so the popup can mark them: "a,b" gives ["a","b"], and
            // empty tags give an empty list.
            if (!TextUtils.isEmpty(mGroup.getTags())) {
                ownLabels = mGroup.getTags().split(",");
            }

            List<String> ownLabelList = new ArrayList<>();
            if (ownLabels != null) {
                for (int i = 0; i < ownLabels.length; i++) {
                    ownLabelList.add(ownLabels[i]);
                }
            }

            LabelPopupView labelPopupView = new LabelPopupView(this, mLabels, ownLabelList, this);
            labelPopupView.slideShowMenu(getWindow());
        } else {
            loadLabel();
        }
    }

    /**
     * 加载群标签
     */
    private void loadLabel() {
        // Fetches label names; a non-empty list is cached and reopens onUpdateLabels.
        showLoadingDialog(R.string.loading_info, false);
        ApiGroup apiGroup = new ApiGroup();
        apiGroup.getGroupLabel(
                this,
                TAG,
                0,
                10,
                new Response.Listener<ApiGroup.LabelResponse>() {
                    @Override
                    public void onResponse(ApiGroup.LabelResponse response) {
                        hideLoadingDialog();
                        // An empty or missing list is passed to serviceResponseHandle, and mLabels
                        // stays null so the next tap fetches again.
                        if (response != null &&
                                response.getList() != null &&
                                response.getList().size() > 0) {
                            List<BBSLabel> labelList = response.getList();
                            mLabels = new ArrayList<String>();
                            for (int i = 0; i < labelList.size(); i++) {
                                mLabels.add(labelList.get(i).getName());
                            }

                            onUpdateLabels();
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * Each caller passes one changed field, tags from onLabelOk or city from selectAddress, and
     * leaves the others null; pic and category are null from both. Relies on mApiGroup created in
     * loadGroupInfo.
     */
    private void updateGroup(final String tags, final String city, String pic, String category) {
        mApiGroup.updateGroup(
                this,
                TAG,
                mGroup.getId(),
                tags,
                city,
                pic,
                category,
                new Response.Listener<ApiGroup.UpdateGroupResponse>() {
                    @Override
                    public void onResponse(ApiGroup.UpdateGroupResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            // On success the cached tags are set to the value that was sent, or ""
                            // when empty. A city-only update (tags null) keeps them.
                            if (!TextUtils.isEmpty(tags)) {
                                mGroup.setTags(tags);
                            } else if (tags != null) {
                                mGroup.setTags("");
                            }
                            // After a successful change mGroup goes to GroupManager.setFlag, as it
                            // does after a dissolve or exit.
                            GroupManager.getInstance().setFlag(mGroup);

                            ToastUtils.showToastShort(GroupInfoActivity.this, R.string.error_save_successed);
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No loading dialog is shown for this request, so errors only need
                        // reporting.
                        volleyResponseHandle(error);
                    }
                }
        );
    }

    /**
     * 群成员列表
     */
    private void onGroupMembers() {
        // Opens the member list as a web page titled from the string resources.
        Intent memberIntent = new Intent(this, WebViewActivity.class);
        memberIntent.putExtra("title",
                getString(R.string.text_group_member));

        // Three URL forms: guests get one built from the group id only; logged-in users also add
        // their id, role and BaseParams code, and official, city or car groups add the group type
        // too.
        if (UserManager.getInstance().isLogin(this)) {
            long userId = UserManager.getInstance().getUserId(this);
            //官方群、同城群、车友群
            if (GroupType.OFFICAL.value().equals(mGroup.getType()) || GroupType.CITY.value().equals(mGroup.getType()) || GroupType.CAR.value().equals(mGroup.getType())) {
                memberIntent.putExtra("url",
                        String.format(UrlConstant.htmlGroupMemberListForUserWithGroupType(), mGroup.getId(), userId, mGroup.getUserType(), mGroup.getType(), new BaseParams(this).getCode()));
            } else {
                memberIntent.putExtra("url",
                        String.format(UrlConstant.htmlGroupMemberListForUser(), mGroup.getId(), userId, mGroup.getUserType(), new BaseParams(this).getCode()));
            }
        } else {
            memberIntent.putExtra("url",
                    String.format(UrlConstant.htmlGroupMemberList(), mGroup.getId()));
        }

        startActivity(memberIntent);
    }

    /**
     * 邀请好友
     */
    private void onGroupInviation() {
        // Passes the id under the same "groupId" key this screen reads in onCreate.
        Intent intent = new Intent(this, GroupInviationActivity.class);
        intent.putExtra("groupId", mGroup.getId());
        startActivity(intent);
    }

    /**
     * Shows a confirmation menu headed with the group name; its bundle carries
     * MENU_TYPE_GROUP_DISSOLVE back to onMenuClick, which then calls deleteGroup.
     */
    private void onGroupDissolve() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_type", MENU_TYPE_GROUP_DISSOLVE);

        String topHeader = String.format(getString(R.string.format_menu_group_dissolve_header), mGroup.getName());
        mMenu = new CommonMenuPopupView(this, topHeader, getResources().getStringArray(R.array.text_bbs_mygroup_menu_1), this);
        mMenu.slideShowMenu(getWindow(), bundle);
    }

    /**
     * Sent without a loading dialog; only a successful reply closes the screen, and any failure
     * leaves it open.
     */
    private void deleteGroup() {
        mApiGroup.deleteGroup(
                this,
                TAG,
                mGroup.getId(),
                new Response.Listener<ApiGroup.DeleteGroupResponse>() {
                    @Override
                    public void onResponse(ApiGroup.DeleteGroupResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            // The result is set before finish so the caller receives
                            // RESULT_CODE_DISSOLVE.
                            setResult(RESULT_CODE_DISSOLVE);
                            GroupManager.getInstance().setFlag(mGroup);
                            ToastUtils.showToastShort(GroupInfoActivity.this, R.string.info_group_dissolve_success);
                            finish();
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyResponseHandle(error);
                    }
                });
    }

    /**
     * Same flow as onGroupDissolve, using the exit header and menu items and MENU_TYPE_GROUP_EXIT,
     * which leads onMenuClick to exitGroup.
     */
    private void onGroupExit() {
        Bundle bundle = new Bundle();
        bundle.putInt("menu_type", MENU_TYPE_GROUP_EXIT);

        String topHeader = String.format(getString(R.string.format_menu_group_exit_header), mGroup.getName());
        mMenu = new CommonMenuPopupView(this, topHeader, getResources().getStringArray(R.array.text_bbs_mygroup_menu_0), this);
        mMenu.slideShowMenu(getWindow(), bundle);
    }

    /**
     * 退出群
     */
    private void exitGroup() {
        // Like deleteGroup, sent without a loading dialog; the screen closes only on success.
        mApiGroup.exitGroup(
                this,
                TAG,
                mGroup.getId(),
                new Response.Listener<ApiGroup.ExitGroupResponse>() {
                    @Override
                    public void onResponse(ApiGroup.ExitGroupResponse response) {
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            // The result is set before finish so the caller receives
                            // RESULT_CODE_EXIT.
                            setResult(RESULT_CODE_EXIT);
                            GroupManager.getInstance().setFlag(mGroup);
                            ToastUtils.showToastShort(GroupInfoActivity.this, R.string.info_group_exit_success);
                            finish();
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        volleyResponseHandle(error);
                    }
                });
    }
}
