/*
 * Shows the city groups, lets the user join or leave a group, and opens a group's topics on tap.
 * It uses the parent TabBBSFragment for its image options and its ApiGroup, and the host
 * MainActivity for login and loading dialogs. checkUpdate decides whether to reload. The first
 * creation always reloads, and otherwise GroupManager.refresh(FLAG_CITY_GROUP) decides, checked on
 * view reuse, on resume and when the page becomes visible. All requests carry TAG so onDestroyView
 * can cancel them. After a join or exit succeeds, the group changes in place and is pushed to the
 * adapter and to GroupManager.setFlag.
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

public class CityGroupSubFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        GroupsAdapter.OnGroupListener, AdapterView.OnItemClickListener {
    /**
     * Tag on every Volley request from this fragment, so that cancelAll(TAG) in onDestroyView
     * drops all of them.
     */
    public static final String TAG = "CityGroupSubFragment";

    private View rootView;
    private GroupsAdapter mAdapter;
    private SwipyRefreshLayout mPullRefreshLayout;          //定义下拉刷新
    private ListView mGroupListView;

    /**
     * Mirrors the groups handed to the adapter; onItemClick indexes into it by row position.
     */
    private List<Group> mGroups = new ArrayList<Group>();
	
	 public static CityGroupSubFragment newInstance(CharSequence label) {
        CityGroupSubFragment f = new CityGroupSubFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);

        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_group_city, container, false);

            mPullRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
            mPullRefreshLayout.setOnRefreshListener(this);

            // Requires the parent fragment to be a TabBBSFragment; any other parent makes this
            // cast throw.
            DisplayImageOptions options = ((TabBBSFragment) getParentFragment()).getmOptions();
            mAdapter = new GroupsAdapter(getActivity(), this, options, BBSHomeAdapter.GROUP_CITY);
            mGroupListView = (ListView) rootView.findViewById(R.id.listView);
            mGroupListView.setAdapter(mAdapter);
            mGroupListView.setOnItemClickListener(this);
            // First creation always loads; a reused view asks GroupManager whether the city list
            // needs a reload.
            checkUpdate(true);
        } else {
            removeRootView(rootView);
            checkUpdate(false);
        }

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        checkUpdate(false);
    }

    /**
     * Example: on resume, if GroupManager.refresh(FLAG_CITY_GROUP) returns false, nothing happens.
     * If it returns true, a top refresh is posted after 100 ms.
     */
    private void checkUpdate(boolean bFirst) {
        boolean needRefresh = false;
        if(bFirst) {
            needRefresh = true;
        } else {
            needRefresh = GroupManager.getInstance().refresh(GroupManager.FLAG_CITY_GROUP);
        }
        if(needRefresh) {
            // Skipped before the view exists and while a refresh is already showing, so
            // overlapping checks from onResume and setUserVisibleHint start one load, not two.
            if(mPullRefreshLayout != null && !mPullRefreshLayout.isRefreshing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshLayout.setRefreshing(true);
                        onRefresh(SwipyRefreshLayoutDirection.TOP);
                    }
                }, 100);

            }
        }
    }

    private void loadGroups() {
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        apiGroup.getCityGroup(getActivity(), TAG, new Response.Listener<ApiGroup.GroupResponse>() {
            @Override
            public void onResponse(ApiGroup.GroupResponse response) {
                // The spinner stops whether the request succeeded, failed in the service or failed
                // in Volley.
                checkApi();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // A non-empty list replaces the shown groups. An empty list clears them. A
                        // null list leaves the current rows as they are.
                        if (response != null && response.getList() != null && response.getList().size() > 0) {
                            mAdapter.clearGroups();
                            mGroups.clear();
                            mGroups.addAll(response.getList());
                            mAdapter.addGroups(mGroups);
                        } else if (response.getList() != null && response.getList().size() == 0) {
                            mGroups.clear();
                            mAdapter.clearGroups();
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        // Non-OK codes go through serviceResponseHandle, so an auth code error
                        // sends the user to login.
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

    private void checkApi() {
        mPullRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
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
    }

    @Override
    public void onDestroyView() {
        if (mPullRefreshLayout.isRefreshing()) {
            mPullRefreshLayout.setRefreshing(false);
        }
        super.onDestroyView();
        // Pending requests tagged TAG are cancelled, so their callbacks do not run after the view
        // is gone.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(!isVisibleToUser) {
            if (mPullRefreshLayout != null) {
                mPullRefreshLayout.setRefreshing(false);
            }
        } else {
            // Becoming visible rechecks GroupManager, so changes made on another page can trigger
            // a reload here.
            checkUpdate(false);
        }
    }

    @Override
    public void onExitGroup(Group group) {
        groupExit(group);

    }

    @Override
    public void onJoinGroup(Group group) {
        // Needs the host to be MainActivity, both for jumpLoginPage here and for the loading
        // dialog in groupJoin and groupExit.
        boolean isLogin = UserManager.getInstance().isLogin(getActivity());
        if(isLogin) {
            groupJoin(group);
        } else {
            MainActivity activity = (MainActivity) getActivity();
            activity.jumpLoginPage();
        }
    }

    private void groupJoin(final Group group) {
        ((MainActivity) getActivity()).showLoadingDialog(null, false);
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        // The loading dialog shown above is hidden in both the success and error callbacks.
        apiGroup.joinGroup(getActivity(), TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.ExitGroupResponse response) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // On success the group is marked joined and its member count rises by one,
                        // for example from 10 to 11, before the adapter row is updated.
                        group.setJoin(true);
                        group.setUserCount(group.getUserCount() + 1);
                        mAdapter.updateGroup(group);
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
        ApiGroup apiGroup = ((TabBBSFragment)getParentFragment()).getmApiGroup();
        apiGroup.exitGroup(getActivity(), TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>() {
            @Override
            public void onResponse(ApiGroup.ExitGroupResponse response) {
                ((MainActivity) getActivity()).hideLoadingDialog();
                switch (response.getRetCode()) {
                    case ResponseCode.STATUS_OK:
                        // The reverse of groupJoin: the group is marked as not joined and the
                        // count drops by one, for example from 11 to 10.
                        group.setJoin(false);
                        group.setUserCount(group.getUserCount() - 1);
                        mAdapter.updateGroup(group);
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
        // Positions outside mGroups are ignored rather than read.
        if(position >=0 && position < mGroups.size()) {
            Group group = mGroups.get(position);
            openGroup(group);
        }
    }
    private void openGroup(Group group) {
        Intent intent = new Intent(getActivity(), TopicActivity.class);
        // The whole Group is passed in the intent, so TopicActivity receives its own copy rather
        // than this list's object.
        intent.putExtra("group", group);
        startActivity(intent);
    }
    @Override
    public void onPause() {
        // Stops the spinner and hides its circle; pending requests are cancelled only in
        // onDestroyView.
        if (mPullRefreshLayout != null) {
            mPullRefreshLayout.setRefreshing(false);
            mPullRefreshLayout.hiddenCircleView();
        }
        super.onPause();
    }
}
