/*
 * Shows the signed-in user's groups in a pull-to-refresh list, with a footer of up to four
 * recommended groups. All requests go through the ApiGroup owned by the parent TabBBSFragment. A
 * refresh runs checkUpdate, then onAutoRefresh, then onRefresh, which fires loadGroups and
 * groupChange together; each reply calls checkApi, which stops the spinner once API_COUNT replies
 * have arrived. Recommended groups are paged by mPageNum and wrap back to page 0 after the last
 * page. Tapping a list row or footer tile opens TopicActivity, and a row's menu either opens group
 * info or leaves the group and reloads the list.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.CommonMenuPopupView;
import com.fenbetor.youjiaxing.activity.GroupAddActivity;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
import com.fenbetor.youjiaxing.adapter.GroupsAdapter;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 星群我的
 */
public class MyGroupSubFragment extends BaseFragment implements View.OnClickListener, GroupsAdapter.OnGroupListener, OnMenuClickListener,
        SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    /**
     * Size of every page request, for both the user's groups and the recommendations. It matches
     * the four footer tiles, and the "more" link shows only when the total is above this value.
     */
    public static final int PAGE_SIZE = 4;
    /**
     * Number of replies checkApi waits for before stopping the spinner: one from loadGroups and
     * one from groupChange, the two requests a top pull sends.
     */
    public static final int API_COUNT = 2;

    /* data */
    private List<Group> mGroups = new ArrayList<>();
    /**
     * Groups currently shown in the footer tiles, in tile order; onClick maps group1..group4 to
     * indexes 0..3 of this list.
     */
    private List<Group> mRecommndGroups = new ArrayList<>();
    private ListView mGroupListView;
    /**
     * Index of the next recommendation page to request. It advances after each OK reply and resets
     * to 0 after the last page or on a top pull.
     */
    private int mPageNum;

    /* controller */
    private GroupsAdapter mAdapter;

    /**
     * Kept across view recreation so the layout is inflated and wired once; later onCreateView
     * calls hand back this same view.
     */
    private View rootView;

    private SwipyRefreshLayout mPullRefreshLayout;

    /**
     * mGroupsView, mGroupsNameView and mGroupsImgView are parallel: index i of each refers to the
     * same footer tile.
     */
    private View[] mGroupsView;
    private TextView[] mGroupsNameView;
    private ImageView[] mGroupsImgView;
    private TextView mTvMore;
    /**
     * Replies received since onRefresh last reset it to 0.
     */
    private int mApiCount;
    /**
     * Popup built by the latest onExitGroup call; it reports the chosen item back through
     * onMenuClick.
     */
    private CommonMenuPopupView mMenu;

    public static final String TAG = "MyGroupSubFragment";


    /**
     * Stores the label in the arguments bundle under the key "label".
     */
    public static MyGroupSubFragment newInstance(CharSequence label) {
        MyGroupSubFragment f = new MyGroupSubFragment();

        // Supply index input as an argument.
        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);

        return f;
    }

    public MyGroupSubFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views, the footer and the listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_group_my, container, false);
            mPullRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
            mPullRefreshLayout.setOnRefreshListener(this);

            //设置Adapter
            DisplayImageOptions options = ((TabBBSFragment)getParentFragment()).getmOptions();
            // Image options come from the parent, so the cast requires the parent fragment to be a
            // TabBBSFragment. GROUP_MY sets the adapter's row mode.
            mAdapter = new GroupsAdapter(getActivity(),
                    this, options, BBSHomeAdapter.GROUP_MY);

            // Footer with the add button, the "more" link, the change-batch link and four
            // recommendation tiles; it scrolls as the last item of the list.
            LinearLayout footer = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_group_footer_my, null);

            // -- add group button
            Button btnGroupAdd = (Button) footer.findViewById(R.id.btn_add_group);
            btnGroupAdd.setOnClickListener(this);

            mTvMore = (TextView) footer.findViewById(R.id.tv_more);
            mTvMore.setOnClickListener(this);

            // Tile order must follow group1..group4, because onClick and changeRecommndGroup look
            // up tiles and groups by index.
            mGroupsView = new View[4];
            mGroupsView[0] = footer.findViewById(R.id.group1);
            mGroupsView[1] = footer.findViewById(R.id.group2);
            mGroupsView[2] = footer.findViewById(R.id.group3);
            mGroupsView[3] = footer.findViewById(R.id.group4);

            mGroupsNameView = new TextView[4];
            mGroupsNameView[0] = (TextView) footer.findViewById(R.id.tv_group1);
            mGroupsNameView[1] = (TextView) footer.findViewById(R.id.tv_group2);
            mGroupsNameView[2] = (TextView) footer.findViewById(R.id.tv_group3);
            mGroupsNameView[3] = (TextView) footer.findViewById(R.id.tv_group4);

            mGroupsImgView = new ImageView[4];
            mGroupsImgView[0] = (ImageView) footer.findViewById(R.id.iv_group1);
            mGroupsImgView[1] = (ImageView) footer.findViewById(R.id.iv_group2);
            mGroupsImgView[2] = (ImageView) footer.findViewById(R.id.iv_group3);
            mGroupsImgView[3] = (ImageView) footer.findViewById(R.id.iv_group4);

            TextView tvChangeGroup = (TextView) footer.findViewById(R.id.tv_change_group);
            tvChangeGroup.setOnClickListener(this);

            mGroupListView = (ListView) rootView.findViewById(R.id.listView);
            // The footer is added before setAdapter, because older Android releases accept a
            // footer only before the adapter is set.
            mGroupListView.addFooterView(footer);
            mGroupListView.setAdapter(mAdapter);
            mGroupListView.setOnItemClickListener(this);

            // Recommendations start from page 0, and checkUpdate(true) forces the first load
            // whatever GroupManager reports.
            initPageNum();

            checkUpdate(true);
        } else {
            // Reused view: removeRootView from BaseFragment is given the cached view before it is
            // returned again.
            removeRootView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Passing false means data reloads only when GroupManager.refresh(FLAG_MY_GROUP) returns
        // true.
        super.onResume();
        //Activity激活时更新数据
        checkUpdate(false);
    }

    /**
     * 更新数据
     *
     * @param bFirst true：第一次刷新
     */
    private void checkUpdate(boolean bFirst) {
        // mTvMore is null until the first onCreateView. Signed out, the link shows a login prompt,
        // which matches onClick sending the user to the login page.
        if(mTvMore != null) {
            if (UserManager.getInstance().isLogin(getActivity())) {
                mTvMore.setText(R.string.text_group_more);
            } else {
                mTvMore.setText(R.string.text_no_login);
            }
        }

        // The first call always refreshes. Later calls refresh only when GroupManager.refresh(FLAG_MY_GROUP)
        // allows it. No refresh starts while the spinner is already running, so requests don't
        // overlap.
        if ((bFirst || GroupManager.getInstance().refresh(GroupManager.FLAG_MY_GROUP)) &&
                (mPullRefreshLayout != null && !mPullRefreshLayout.isRefreshing())){
            onAutoRefresh();
        }
    }

    private void initPageNum() {
        mPageNum = 0;
    }

    private void loadGroups() {
        // Always requests page 0 with PAGE_SIZE rows, so at most four of the user's groups appear
        // here; the full list is reached through "more".
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        apiGroup.getGroupMy(getActivity(), TAG,
                0, PAGE_SIZE,
                new Response.Listener<ApiGroup.GroupSearchResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GroupSearchResponse response) {
                        // Counted before the status is checked, so error and non-OK replies also
                        // move the spinner toward stopping.
                        checkApi();
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                if (response != null && response.getList() != null
                                        && response.getList().size() > 0) {
                                    // A reply replaces the whole list instead of appending to it,
                                    // and the list then scrolls back to the top.
                                    mGroups.clear();
                                    mGroups.addAll(response.getList());
                                    mAdapter.clearGroups();
                                    mAdapter.addGroups(mGroups);
                                    mGroupListView.setSelection(0);
                                    // -- 设置“更多”
                                    mTvMore.setVisibility(response.getTotal()>PAGE_SIZE?View.VISIBLE:View.GONE);

                                } else {/*没有记录*/
                                    // An empty list clears all rows. A null list leaves the
                                    // current rows as they are.
                                    if (response.getList() != null && response.getList().size() == 0) {
                                        mGroups.clear();
                                        mAdapter.clearGroups();
                                        mAdapter.notifyDataSetChanged();
                                        // -- 设置“更多”
                                        mTvMore.setVisibility(response.getTotal()>PAGE_SIZE?View.VISIBLE:View.GONE);
                                    }
                                }
                                break;
                            default:
                                // Non-OK codes go with their message to serviceResponseHandle from
                                // BaseFragment.
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkApi();
                        volleyResponseHandle(error);
                    }
                });
    }

    private void checkApi() {
        // Example: onRefresh sets the count to 0; the loadGroups reply makes it 1 and the
        // groupChange reply makes it 2, which reaches API_COUNT and hides the spinner. Replies
        // that come later, such as one from a change-batch tap, push it past 2 and set refreshing
        // to false again.
        mApiCount ++;
        if(mApiCount >= API_COUNT) {
            mPullRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more:
                // Signed in, opens GroupListActivity in GROUP_MY mode with the tab title; signed
                // out, MainActivity opens its login page.
                if (UserManager.getInstance().isLogin(getActivity())) {
                    // 星群列表页
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    intent.putExtra("groupType", BBSHomeAdapter.GROUP_MY);
                    intent.putExtra("name", getString(R.string.text_tab_group_my));
                    startActivity(intent);
                }else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.jumpLoginPage();
                }

                break;
            case R.id.tv_change_group:
            {
                // Requests the page after the one shown; the success handler advances or wraps
                // mPageNum.
                groupChange(mPageNum);
            }break;
            case R.id.group1:
            {
                // Tiles get a click listener only once changeRecommndGroup has filled them, so a
                // tile can only be tapped after its group is in the list.
                Group group = mRecommndGroups.get(0);
                openGroup(group);
            }break;
            case R.id.group2:
            {
                Group group = mRecommndGroups.get(1);
                openGroup(group);
            }break;
            case R.id.group3:
            {
                Group group = mRecommndGroups.get(2);
                openGroup(group);
            }break;
            case R.id.group4:
            {
                Group group = mRecommndGroups.get(3);
                openGroup(group);
            }break;
            case R.id.btn_add_group:
                if (UserManager.getInstance().isLogin(getActivity())) {
                    // 创建星群有权限
                    Log.d("zzz", UserManager.getInstance().getUser(getActivity()).getLevel() + "");
                    // Users below level 4 get a toast; level 4 or higher can open
                    // GroupAddActivity.
                    if(UserManager.getInstance().getUser(getActivity()).getLevel() < 4){
                        ToastUtils.showToastShort(getActivity(), R.string.error_user_level_less);
                    }else {
                        groupAdd();
                    }
                } else {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.jumpLoginPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 换一批
     */
    private void groupChange(int pageNum) {
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        apiGroup.getRecommendGroup(getActivity(), TAG,
                pageNum, PAGE_SIZE,
                new Response.Listener<ApiGroup.GetRecommendGroupResponse>() {
                    @Override
                    public void onResponse(ApiGroup.GetRecommendGroupResponse response) {
                        checkApi();
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                // Advances even when the page is empty. Example with total 10:
                                // page 0 makes it 1 (4 < 10), page 1 makes it 2 (8 < 10), page 2
                                // makes it 3 (12 >= 10), so it resets and the pages cycle 0, 1, 2.
                                mPageNum += 1;
                                if (response != null && response.getList() != null
                                        && response.getList().size() > 0) {
                                    // An empty page leaves the tiles showing the previous batch.
                                    changeRecommndGroup(response.getList());
                                }

                                // 最后一页重来
                                if(mPageNum*PAGE_SIZE >= response.getTotal()) {
                                    mPageNum = 0;
                                }
                                break;
                            default:
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkApi();
                        volleyResponseHandle(error);
                    }
                });
    }

    private void groupAdd() {
        Intent intent = new Intent(getActivity(), GroupAddActivity.class);
        startActivity(intent);
    }

    @Override
    public void onMenuClick(int pos, Bundle bundle) {
        // The bundle is the one onExitGroup gave the popup, and it carries the group.
        Group group = (Group)bundle.getSerializable("group");
        if(group != null) {
            // pos is not read. This repeats the test from onExitGroup, so an official group or the
            // user's own group opens GroupInfoActivity, and any other group leaves through
            // groupExit.
            if (GroupType.OFFICAL.value().equals(group.getType()) || (UserManager.getInstance().isLogin(getActivity()) && group.getCreatorId() == UserManager.getInstance().getUserId(getActivity()))) {
                // 进入GroupInfoActivity
                Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
                intent.putExtra("groupId", group.getId());
                startActivity(intent);
            } else {
                // 退出操作
                groupExit(group);
            }
        }
    }

    @Override
    public void onCancel() {

     }

    /**
     * Rebuilds the tile list from the reply. Example: with 3 groups, tiles 0 to 2 are filled and
     * tile 3 becomes INVISIBLE, keeping its space. Any groups past the fourth are ignored.
     */
    private void changeRecommndGroup(List<Group> groups) {
        mRecommndGroups.clear();
        DisplayImageOptions options = ((TabBBSFragment)getParentFragment()).getmOptions();
        for (int i=0; i<mGroupsView.length; i++) {
            if (i>groups.size() -1) {
                mGroupsView[i].setVisibility(View.INVISIBLE);
            } else {
                mRecommndGroups.add(groups.get(i));
                mGroupsView[i].setVisibility(View.VISIBLE);
                mGroupsNameView[i].setText(groups.get(i).getName());
                mGroupsView[i].setOnClickListener(this);
                ImageLoader.getInstance().displayImage(groups.get(i).getPic(),
                        mGroupsImgView[i], options);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner, then cancels every queued request tagged TAG so no callback arrives
        // for this fragment after its view is destroyed.
        if(mPullRefreshLayout.isRefreshing()) {
            mPullRefreshLayout.setRefreshing(false);
        }
        super.onDestroyView();
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; a pull from the bottom does nothing.
        if(direction == SwipyRefreshLayoutDirection.TOP) {
            // The Handler is created on the thread running onRefresh, and the reload starts 500 ms
            // later.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              // The fragment may have left its activity,
                                              // and TabBBSFragment, meanwhile.
                                              if (getActivity() == null) {
                                                  return;
                                              }
                                              // Resetting the count lets checkApi count exactly
                                              // this pair of replies. Page 0 restarts the
                                              // recommendations from the first batch.
                                              mApiCount = 0;
                                              mPageNum = 0;
                                              loadGroups();
                                              // -- 刷新推荐星群数据
                                              groupChange(mPageNum);
                                          }
                                      },
                    500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits at position mGroups.size(), so this bound keeps footer taps from being
        // read as a group.
        if(position >= 0 && position < mGroups.size()) {
            Group group = mGroups.get(position);
            openGroup(group);
        }
    }

    private void openGroup(Group group) {
        // The Group goes as the "group" extra, the same form used in the popup bundle.
        Intent intent = new Intent(getActivity(), TopicActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //页面可见更新数据
        if (!isVisibleToUser) {
            // Hidden pages stop the spinner; a page that becomes visible re-checks whether it
            // needs new data.
            if (mPullRefreshLayout != null)
                mPullRefreshLayout.setRefreshing(false);
        } else {
            checkUpdate(false);
        }
    }

    private void onAutoRefresh() {
        if(mPullRefreshLayout != null) {
            // After 100 ms the spinner is shown and onRefresh runs, which waits another 500 ms
            // before sending both requests.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              mPullRefreshLayout.setRefreshing(true);
                                              onRefresh(SwipyRefreshLayoutDirection.TOP);
                                          }
                                      },
                    100);
            // Recommendations are also requested right away with the current mPageNum, before the
            // delayed refresh runs.
            groupChange(mPageNum);
        }
    }
    //  退出操作
    @Override
    public void onExitGroup(Group group) {
        // The popup hands this bundle back to onMenuClick, which reads the group out of it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", group);

        // Official groups and groups the signed-in user created get the "look" menu; any other
        // group gets the exit menu.
        if(GroupType.OFFICAL.value().equals(group.getType()) || (UserManager.getInstance().isLogin(getActivity()) && group.getCreatorId() == UserManager.getInstance().getUserId(getActivity()))) {
            mMenu = new CommonMenuPopupView(getActivity(),
                    String.format(getString(R.string.format_menu_group_look_header), group.getName()),
                    getResources().getStringArray(R.array.text_bbs_mygroup_look),
                    this);
        } else {
            mMenu = new CommonMenuPopupView(getActivity(),
                    String.format(getString(R.string.format_menu_group_exit_header), group.getName()),
                    getResources().getStringArray(R.array.text_bbs_mygroup_menu_0),
                    this);
        }
        // Slides the menu over the host activity's window.
        mMenu.slideShowMenu(getActivity().getWindow(), bundle);
    }

    @Override
    public void onJoinGroup(Group group) {
    }

    private void groupExit( final Group group) {
        ((MainActivity)getActivity()).showLoadingDialog(null, false);
        // A loading dialog from MainActivity covers the request, and both callbacks hide it.
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        apiGroup.exitGroup(getActivity(), TAG,
                group.getId(),
                new Response.Listener<ApiGroup.ExitGroupResponse>() {
                    @Override
                    public void onResponse(ApiGroup.ExitGroupResponse response) {
                        ((MainActivity)getActivity()).hideLoadingDialog();
                        switch (response.getRetCode()) {
                            case ResponseCode.STATUS_OK:
                                // On success the local copy is marked as left with one member
                                // fewer, and the adapter shows the change.
                                group.setJoin(false);
                                group.setUserCount(group.getUserCount() - 1);
                                mAdapter.updateGroup(group);
                                // Hands the changed group to GroupManager, which also controls the
                                // FLAG_MY_GROUP refresh checks.
                                GroupManager.getInstance().setFlag(group);
                                ToastUtils.showToastShort(getActivity(), R.string.info_group_exit_success);
                                // Reloads the list from the server. Its reply also passes through
                                // checkApi, which by then usually only sets refreshing to false
                                // again.
                                loadGroups();
                                break;
                            default:
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((MainActivity)getActivity()).hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                });
    }


    @Override
    public void onPause() {
        Log.d("huangjh", "opPause In");
        // Leaving the page stops the spinner and hides its circle view, so a refresh indicator
        // does not stay on screen while the fragment is paused.
        if(mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }
}
