/*
 * Shows the paged member list of one group, with management mode turned on for the adapter.
 * onCreate reads the group id, builds the image options and API client, then builds the adapter
 * and posts a top refresh 100 ms later. Each pull goes through onRefresh, which posts loadMembers
 * 500 ms later. The response stops the spinner and passes the new members to the adapter.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Member;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.GroupMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *管理员-圈子成员
 *
 */
public class GroupMemberActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Tags this screen's Volley requests so onDestroy can cancel them.
	 */
	public static final String TAG = GroupMemberActivity.class.getSimpleName();

	private SwipyRefreshLayout mPullRefreshLayout;
	private ListView mGroupMemberListView;
	private GroupMemberListAdapter mAdapter;
	private ApiGroup mApiGroup;
	private String mGroupId;
	/**
	 * Index of the next page. It goes up only when a page returns members.
	 */
	private int mPageNum;
	private Handler mHandler = new Handler();
	DisplayImageOptions mOptions;
	private List<Member> mMembers = new ArrayList<>();
	/**
	 * Passed to the adapter as its manage flag; nothing here changes it.
	 */
	private boolean mManage = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		// The group comes with the intent ("groupId", as the other group screens take it); the
		// fixed "1" stays the default. loadMembers parses it with Long.valueOf.
		mGroupId = String.valueOf(getIntent().getLongExtra("groupId", 1));
		initOption();
		setupView();
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull reloads from page 0. A bottom pull requests mPageNum, the page after the last
		// non-empty one.
		if(direction == SwipyRefreshLayoutDirection.TOP){
			mPageNum = 0;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMembers();
			}
		}, 500L);
	}

	private void setupView(){
		mPullRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
		mPullRefreshLayout.setOnRefreshListener(this);

		mAdapter = new GroupMemberListAdapter(this, mManage, mOptions);
		mGroupMemberListView = (ListView) findViewById(R.id.listView);
		mGroupMemberListView.setAdapter(mAdapter);
		mGroupMemberListView.setOnItemClickListener(this);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshLayout.setRefreshing(true);
				onRefresh(SwipyRefreshLayoutDirection.TOP);
			}
		}, 100L);
	}

	private void initOption(){
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(150))
				.build();
		mApiGroup = new ApiGroup();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YJXApplication.getRequestQueue().cancelAll(TAG);
		// Delayed loads that have not run yet are dropped too.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void loadMembers(){
		// Cleared before every request, so mMembers holds only the newest page when it is passed
		// to addMembers.
		mMembers.clear();
		mApiGroup.getGroupMemberList(this, TAG, Long.valueOf(mGroupId), mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupMemberListResponse>() {
			@Override
			public void onResponse(ApiGroup.GroupMemberListResponse response) {
				checkApi();
				switch (response.getRetCode()) {
					case ResponseCode.STATUS_OK:
						if (response != null && response.getList() != null && response.getList().size() > 0) {
							mMembers.addAll(response.getList());
							// For example, page 0 returning 20 members clears the adapter and adds
							// those 20, and mPageNum becomes 1. A bottom pull then appends page 1,
							// while an empty page leaves both unchanged.
							if(mPageNum == 0){
								mAdapter.clearMembers();
							}
							mAdapter.addMembers(mMembers);
							mPageNum++;
						}
						break;
					default:
						serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						break;
				}
			}
		}, new  Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The spinner stops on failure as well, before the shared error handling runs.
				checkApi();
				volleyResponseHandle(error);
			}
		});
	}

	private void checkApi() {
		mPullRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPause(){
		// Stops and hides the spinner when the screen is paused.
		if(mPullRefreshLayout != null) {
			mPullRefreshLayout.setRefreshing(false);
			mPullRefreshLayout.hiddenCircleView();
		}
		super.onPause();
	}
}
