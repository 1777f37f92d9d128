/*
 * Shows a paged list of groups from the server, with pull-to-refresh, join and exit buttons, and
 * taps that open TopicActivity. The view is inflated once and kept; later onCreateView calls call
 * removeRootView and reuse it. checkUpdate starts a load on first entry, or when GroupManager's
 * FLAG_USER_GROUP refresh reports true. It shows the spinner, then after 100 ms calls onRefresh,
 * which calls loadGroups 500 ms later if still attached. loadGroups fetches page mPageNum through
 * the parent TabBBSFragment's ApiGroup, so the parent must be a TabBBSFragment and the activity a
 * MainActivity for the casts to hold.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Group;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
import com.fenbetor.youjiaxing.adapter.GroupsAdapter;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherGroupSubFragment extends BaseFragment
        implements SwipyRefreshLayout.OnRefreshListener, GroupsAdapter.OnGroupListener, AdapterView.OnItemClickListener {

    private GroupsAdapter mAdapter;
    private ListView mGroupListView;
    private SwipyRefreshLayout mPullRefreshLayout;

    /**
     * Kept across view recreation so the list and adapter survive; onCreateView inflates only
     * while this is null.
     */
    private View rootView;

    /**
     * Index of the next page to request. 0 means the next non-empty response replaces the list,
     * and each non-empty page adds one.
     */
    private int mPageNum;
    /**
     * Holds every group loaded since the last page-0 reload; onItemClick maps list positions into
     * it.
     */
    private List<Group> mGroups = new ArrayList<>();

    public static final String TAG = "OtherGroupSubFragment";

    public static OtherGroupSubFragment newInstance(CharSequence label) {
        OtherGroupSubFragment f = new OtherGroupSubFragment();
        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null){

            rootView = inflater.inflate(R.layout.fragment_tab_group_other, container, false);

            // SwipyRefreshLayout
            mPullRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
            mPullRefreshLayout.setOnRefreshListener(this);

            // Image options, and later the ApiGroup, come from the parent, so the parent must be a
            // TabBBSFragment or this cast throws.
            DisplayImageOptions options = (((TabBBSFragment)getParentFragment()).getmOptions());
            mAdapter = new GroupsAdapter(getActivity(), this, options, BBSHomeAdapter.GROUP_OTHER);

            mGroupListView = (ListView) rootView.findViewById(R.id.listView);
            mGroupListView.setAdapter(mAdapter);
            mGroupListView.setOnItemClickListener(this);

            initPageNum();

            // check update
            checkUpdate(true);
        }else{
            // remove root view from parent
            removeRootView(rootView);
            // A reused view still checks GroupManager's flag, so a set flag triggers a reload.
            checkUpdate(false);
        }

        return rootView;
    }

    // 初始化分页计数
    private void initPageNum() {
        mPageNum = 0;
    }

    private void loadGroups() {

        ApiGroup apiGroup = (((TabBBSFragment)getParentFragment()).getmApiGroup());

        apiGroup.getOtherGroup(getActivity(), TAG, mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupResponse>() {
            @Override
            public void onResponse(ApiGroup.GroupResponse response) {
                // Both callbacks stop the spinner first, whatever the outcome.
                checkApi();

                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        if (response != null) {
                            if (response.getList() != null && response.getList().size() > 0) {
                                // Old rows are dropped only once a non-empty first page arrives,
                                // so an empty or failed refresh keeps the old list on screen.
                                if (mPageNum == 0) {
                                    mAdapter.clearGroups();
                                    mGroups.clear();
                                }

                                mGroups.addAll(response.getList());
                                mAdapter.addGroups(mGroups);
                                // Only a non-empty page advances the counter. For example, after
                                // pages 0 and 1 it is 2, and an empty page 2 leaves it at 2, so
                                // the next pull asks for page 2 again.
                                mPageNum++;
                            }
                        }
                        break;
                    default:
                        // Non-OK codes go to serviceResponseHandle with the server's code and
                        // message.
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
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
     * Only hides the refresh spinner; both loadGroups callbacks call it.
     */
    private void checkApi() {

        mPullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rechecks GroupManager's flag, so a change flagged while away reloads the
        // list.
        checkUpdate(false);
    }

    private void checkUpdate(boolean bFirst) {

        // 初次进入或者数据有变时更新界面
        if(bFirst || GroupManager.getInstance().refresh(GroupManager.FLAG_USER_GROUP)) {
            if (mPullRefreshLayout != null) {
                // Skipping this while a refresh is running avoids posting a second load on top of
                // it; the spinner is shown at once so that a call right after (onCreateView, then
                // onResume) sees it.
                if (!mPullRefreshLayout.isRefreshing()) {
                    mPullRefreshLayout.setRefreshing(true);
                    // The 100 ms delay is added before the load starts. With the 500 ms in
                    // onRefresh, a first load starts about 600 ms after entry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set again in case onPause or setUserVisibleHint cleared it during
                            // the delay.
                            mPullRefreshLayout.setRefreshing(true);
                            OtherGroupSubFragment.this.onRefresh(SwipyRefreshLayoutDirection.TOP);
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top restarts at page 0. A pull from the bottom keeps mPageNum and so
        // fetches the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP)
            mPageNum = 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have left its activity, and TabBBSFragment, meanwhile.
                if (getActivity() != null) {
                    loadGroups();
                }
            }
        }, 500);
    }

    @Override
    public void onDestroyView() {

        // Stops the spinner before teardown, then cancels pending list, join and exit requests
        // tagged with TAG.
        if (mPullRefreshLayout.isRefreshing()) {
            mPullRefreshLayout.setRefreshing(false);
        }

        super.onDestroyView();

        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the tab drops the spinner; the view may not exist yet, hence the null check.
        if(!isVisibleToUser && mPullRefreshLayout != null){
            mPullRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onExitGroup(final Group group) {
        groupExit(group);
    }

    @Override
    public void onJoinGroup(final Group group) {
        // Joining needs a logged-in user; otherwise the login page opens and nothing is sent.
        // Exiting has no such check.
        if (UserManager.getInstance().isLogin(getActivity())) {
            groupJoin(group);
        } else {
            // jump to login activity if not login
            MainActivity activity = (MainActivity) getActivity();
            activity.jumpLoginPage();
        }
    }

    private void groupJoin(final Group group) {
        ((MainActivity) getActivity()).showLoadingDialog(null, false);

        ApiGroup apiGroup = (((TabBBSFragment) getParentFragment()).getmApiGroup());
        apiGroup.joinGroup(getActivity(), TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.ExitGroupResponse response) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:

                        // 更新界面
                        group.setJoin(true);
                        // The member count is adjusted locally instead of reloading, e.g. 12
                        // becomes 13.
                        group.setUserCount(group.getUserCount() + 1);
                        mAdapter.updateGroup(group);

                        // 更新数据，设置标志
                        GroupManager.getInstance().setFlag(group);

                        ToastUtils.showToastShort(getActivity(), R.string.info_group_add_success);
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                volleyResponseHandle(error);
            }
        });
    }

    private void groupExit(final Group group) {
        ((MainActivity) getActivity()).showLoadingDialog(null, false);

        ApiGroup apiGroup = (((TabBBSFragment) getParentFragment()).getmApiGroup());
        apiGroup.exitGroup(getActivity(), TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.ExitGroupResponse response) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:

                        // 更新界面
                        group.setJoin(false);
                        // Mirrors the join path: e.g. a count of 12 becomes 11, and the row is
                        // redrawn.
                        group.setUserCount(group.getUserCount() - 1);
                        mAdapter.updateGroup(group);

                        // 更新数据，设置标志
                        GroupManager.getInstance().setFlag(group);

                        ToastUtils.showToastShort(getActivity(), R.string.info_group_exit_success);
                        break;
                    default:
                        serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                volleyResponseHandle(error);
            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index into mGroups; anything outside 0..size-1 is ignored.
        if (position >= 0 && position < mGroups.size()) {

            Group group = mGroups.get(position);
            openGroup(group);
        }
    }

    private void openGroup(Group group) {
        Intent intent = new Intent(getActivity(), TopicActivity.class);
        // The Group travels as an intent extra, so it must be Serializable or Parcelable.
        intent.putExtra("group", group);
        startActivity(intent);
    }

    @Override
    public void onPause() {

        // Pausing always clears the spinner; checkUpdate in onResume turns it on again when a
        // reload is needed.
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }
}
