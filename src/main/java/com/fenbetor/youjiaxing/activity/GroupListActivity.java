/*
 * Shows one page-by-page list of groups, such as the user's own groups, the groups for a car, or a
 * name or tag search, chosen by the "groupType" extra. onCreate builds the image options and API
 * client before the views, because the adapter and the first load use them. Every load, whether
 * from the first post, a pull, or an auto-refresh in onResume, goes through onRefresh, which posts
 * loadGroups. Joining or leaving a group changes the Group in place, updates the adapter and
 * records the change in GroupManager. mGroups keeps the rows in the order that taps look up.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.BBSHomeAdapter;
import com.fenbetor.youjiaxing.adapter.GroupsAdapter;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *圈子-我的圈子，专属圈子
 *
 */
public class GroupListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, GroupsAdapter.OnGroupListener, AdapterView.OnItemClickListener, OnMenuClickListener {
	/**
	 * Used as the Volley request tag, so onDestroy can cancel every request this screen sent.
	 */
	public static final String TAG = GroupListActivity.class.getSimpleName();

	private SwipyRefreshLayout mPullRefreshLayout;
	private ListView mGroupListView;
	private GroupsAdapter mAdapter;
	/**
	 * Local copy of the listed groups, in adapter order. onItemClick reads from it, so it must
	 * change whenever adapter rows are added or removed.
	 */
	private List<Group> mGroups = new ArrayList<>();
	private ApiGroup mApiGroup;
	private CommonMenuPopupView mMenu;
	private TextView mTvGroupNull;
	/**
	 * Index of the next page to request. It is reset to 0 by a top pull and goes up by one only
	 * when a page comes back non-empty.
	 */
	private int mPageNum;
	private Handler mHandler = new Handler();
	DisplayImageOptions mOptions;
	private int mGroupType;
	/**
	 * Set by setupView so the first onResume after creation skips the auto-refresh, because
	 * setupView has already posted the first load.
	 */
	private boolean bFirst = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list);
		// The list type defaults to GROUP_MY when the caller passes none; every later branch keys
		// off this value.
		mGroupType = getIntent().getIntExtra("groupType", BBSHomeAdapter.GROUP_MY);
		String groupTitle = getIntent().getStringExtra("name");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
		tvTitle.setText(groupTitle);
		// Must run before setupView, which hands mOptions to the adapter and posts a load that
		// needs mApiGroup.
		initOption();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkUpdate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YJXApplication.getRequestQueue().cancelAll(TAG);
		// Delayed loads that have not run yet are dropped too.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Auto-refreshes when GroupManager reports a change for this list's type. GROUP_MY and
	 * GROUP_SEARCH both query FLAG_MY_GROUP, GROUP_CAR queries FLAG_CAR_GROUP, and any other type
	 * never refreshes here.
	 */
	private void checkUpdate(){
		boolean refresh = false;
		if(mGroupType == BBSHomeAdapter.GROUP_MY) {
			refresh = GroupManager.getInstance().refresh(GroupManager.FLAG_MY_GROUP);
		}else if(mGroupType == BBSHomeAdapter.GROUP_CAR){
			refresh = GroupManager.getInstance().refresh(GroupManager.FLAG_CAR_GROUP);
		}else if(mGroupType == BBSHomeAdapter.GROUP_SEARCH){
			refresh = GroupManager.getInstance().refresh(GroupManager.FLAG_MY_GROUP);
		}
		if(refresh) {
			// For example, on creation setupView sets bFirst to true, so this first check skips
			// the post and the line below clears the flag; a later resume after GroupManager
			// reports a change then posts one top refresh.
			if(!bFirst) {
				// A pull already in progress will load anyway, so no second load is posted.
				if (mPullRefreshLayout != null && !mPullRefreshLayout.isRefreshing()) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullRefreshLayout.setRefreshing(true);
							onRefresh(SwipyRefreshLayoutDirection.TOP);
						}
					}, 100L);
				}
			}
		}
		bFirst = false;
	}

	private void initOption(){
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(150))
				.build();
		mApiGroup = new ApiGroup();
	}

	private void setupView(){
		mPullRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
		mPullRefreshLayout.setOnRefreshListener(this);

		mGroupListView = (ListView) findViewById(R.id.listView);
		// The footer holds the empty-list text, shown or hidden after each load. It is added as
		// not selectable, so tapping it does nothing.
		View footer = LayoutInflater.from(this).inflate(R.layout.list_topic_footer, null);
		mTvGroupNull = (TextView) footer.findViewById(R.id.tv_null);
		mGroupListView.addFooterView(footer,null,false);
		mAdapter = new GroupsAdapter(this, this, mOptions, mGroupType);
		mGroupListView.setAdapter(mAdapter);
		mGroupListView.setOnItemClickListener(this);

		// The initial load is posted 100 ms later, once layout has run, so the spinner can show.
		bFirst = true;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshLayout.setRefreshing(true);
				onRefresh(SwipyRefreshLayoutDirection.TOP);
			}
		}, 100L);
	}

	// 实现SwipyRefreshLayout.OnRefreshListener 接口中方法，刷新是回调
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull restarts from page 0 and replaces the list. A bottom pull keeps mPageNum and
		// appends the next page; for example, after two pages it asks for page 2.
		if(direction == SwipyRefreshLayoutDirection.TOP){
			mPageNum = 0;
		}
		// The request itself goes out 500 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadGroups();
			}
		}, 500L);
	}

	@Override
	public void onExitGroup(Group group) {
		// On the own-groups list, the button opens a menu instead of leaving at once. The group
		// travels in the bundle to onMenuClick.
		if (mGroupType == BBSHomeAdapter.GROUP_MY){
			Bundle bundle = new Bundle();
			bundle.putSerializable("group", group);
			// An official group, or one the logged-in user created, gets the view menu; any other
			// group gets the exit menu.
			if(GroupType.OFFICAL.value().equals(group.getType()) || (UserManager.getInstance().isLogin(this)
			&&  group.getCreatorId() == UserManager.getInstance().getUserId(this))){
				mMenu = new CommonMenuPopupView(this, String.format(getString(R.string.format_menu_group_look_header), group.getName()),
						getResources().getStringArray(R.array.text_bbs_mygroup_look), this);
			}else{
				mMenu = new CommonMenuPopupView(this, String.format(getString(R.string.format_menu_group_exit_header), group.getName()),
						getResources().getStringArray(R.array.text_bbs_mygroup_menu_0), this);
			}
			mMenu.slideShowMenu(getWindow(), bundle);
		}else {
			groupExit(group);
		}
	}

	@Override
	public void onJoinGroup(Group group) {
		// A user who is not logged in is sent to the login page instead of a join request.
		if(UserManager.getInstance().isLogin(this)) {
			groupJoin(group);
		}else {
			jumpLoginPage();
		}
	}

	private void loadGroups(){
		// Picks the request from the list type. A type that matches no branch sends nothing.
		if(mGroupType == BBSHomeAdapter.GROUP_MY) {
			mApiGroup.getGroupMy(this, TAG, mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupSearchResponse>() {
				@Override
				public void onResponse(ApiGroup.GroupSearchResponse response) {
					// Each callback stops the spinner first, whatever the result.
					checkApi();
					switch (response.getRetCode()) {
						case ResponseCode.STATUS_OK:
							if (response != null) {
								if(response.getList() != null) {
									if (response != null && response.getList() != null && response.getList().size() > 0) {
										// Page 0 replaces the old rows in both the adapter and
										// mGroups; later pages append. An empty or missing list
										// changes nothing, and mPageNum does not advance, so the
										// next bottom pull asks for the same page again.
										if (mPageNum == 0) {
											mAdapter.clearGroups();
											mGroups.clear();
										}
										mGroups.addAll(response.getList());
										mAdapter.addGroups(mGroups);
										mPageNum++;
									}

								}
							}
							break;
						default:
							serviceResponseHandle(response.getRetCode(), response.getRetInfo());
							break;
					}
					// The empty text shows only when the adapter has no rows after this response.
					mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					checkApi();
					volleyResponseHandle(error);
					mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}else if(mGroupType == BBSHomeAdapter.GROUP_CAR) {
			// The car name comes from the "car" extra on every request, including later pages.
			String carName = getIntent().getStringExtra("car");
			mApiGroup.getGroupCar(this, TAG, carName, mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupResponse>() {
				@Override
				public void onResponse(ApiGroup.GroupResponse response) {
					checkApi();
					switch (response.getRetCode()) {
						case ResponseCode.STATUS_OK:
							if (response != null && response.getList() != null && response.getList().size() > 0) {
								if (mPageNum == 0) {
									mAdapter.clearGroups();
									mGroups.clear();
								}
								mGroups.addAll(response.getList());
								mAdapter.addGroups(mGroups);
								mPageNum++;
							}
							break;
						default:
							serviceResponseHandle(response.getRetCode(), response.getRetInfo());
							break;
					}
					mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					checkApi();
					volleyResponseHandle(error);
					mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			});
		}else if(mGroupType == BBSHomeAdapter.GROUP_SEARCH) {
			final String keyword = getIntent().getStringExtra("tag");
			// A "type" of 1 searches by group name. Any other value, including the default of -1,
			// searches by tag.
			int type = getIntent().getIntExtra("type", -1);
			if(type == 1) {
				mApiGroup.nameSearch(this, TAG, keyword, mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupSearchResponse>() {
					@Override
					public void onResponse(ApiGroup.GroupSearchResponse response) {
						checkApi();
						switch (response.getRetCode()) {
							case ResponseCode.STATUS_OK:

								if (response.getList() != null && response.getList().size() > 0) {
									if (mPageNum == 0) {
										mAdapter.clearGroups();
										mGroups.clear();
									}
									mGroups.addAll(response.getList());
									mAdapter.addGroups(mGroups);
									mPageNum++;
								}

								break;
							default:
								serviceResponseHandle(response.getRetCode(), response.getRetInfo());
								break;
						}
						mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						checkApi();
						volleyResponseHandle(error);
						mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				});
			}else{
				mApiGroup.tagSearch(this, TAG, keyword, mPageNum, ApiGroup.PAGE_COUNT, new Response.Listener<ApiGroup.GroupSearchResponse>() {
					@Override
					public void onResponse(ApiGroup.GroupSearchResponse response) {
						checkApi();
						switch (response.getRetCode()) {
							case ResponseCode.STATUS_OK:

								if (response.getList() != null && response.getList().size() > 0) {
									if (mPageNum == 0) {
										mAdapter.clearGroups();
										mGroups.clear();
									}
									mGroups.addAll(response.getList());
									mAdapter.addGroups(mGroups);
									mPageNum++;
								}

								break;
							default:
								serviceResponseHandle(response.getRetCode(), response.getRetInfo());
								break;
						}
						mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						checkApi();
						volleyResponseHandle(error);
						mTvGroupNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					}
				});
			}
		}
	}

	private void checkApi() {
		mPullRefreshLayout.setRefreshing(false);
	}
	private void groupJoin(final Group group){
		// The loading dialog blocks the screen until the request succeeds or fails.
		showLoadingDialog(null, false);
		mApiGroup.joinGroup(this, TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>(){
			@Override
			public void onResponse(ApiGroup.ExitGroupResponse response) {
				hideLoadingDialog();
				if(response.getRetCode() == ResponseCode.STATUS_OK){
					group.setJoin(true);
					// The member count is updated locally by one instead of being fetched again
					// from the server.
					group.setUserCount(group.getUserCount() + 1);
					mAdapter.updateGroup(group);
					// Records the change so that screens which call GroupManager.refresh later can
					// reload.
					GroupManager.getInstance().setFlag(group);
					ToastUtils.showToastShort(GroupListActivity.this, R.string.info_group_add_success);
				}else{
					serviceResponseHandle(response.getRetCode(), response.getRetInfo());
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				volleyResponseHandle(error);
			}
		});
	}
	private void groupExit(final Group group){
		showLoadingDialog(null, false);
		mApiGroup.exitGroup(this, TAG, group.getId(), new Response.Listener<ApiGroup.ExitGroupResponse>(){
			@Override
			public void onResponse(ApiGroup.ExitGroupResponse response) {
				hideLoadingDialog();
				if(response.getRetCode() == ResponseCode.STATUS_OK){
					group.setJoin(false);
					group.setUserCount(group.getUserCount() - 1);
					mAdapter.updateGroup(group);
					if (mGroupType == BBSHomeAdapter.GROUP_MY) {
						// the adapter takes it out of the own-groups list; so must the list taps read
						mGroups.remove(group);
					}
					GroupManager.getInstance().setFlag(group);
					ToastUtils.showToastShort(GroupListActivity.this, R.string.info_group_exit_success);
				}else{
					serviceResponseHandle(response.getRetCode(), response.getRetInfo());
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				volleyResponseHandle(error);
			}
		});
	}

	@Override
	public void onMenuClick(int pos, Bundle bundle) {
		if (bundle != null) {
			// Only the first menu entry acts, and it repeats the test from onExitGroup: view
			// details for official or own groups, otherwise leave. The other entries and cancel do
			// nothing.
			if (pos == 0) {
				Group group = (Group) bundle.getSerializable("group");
				if (group != null) {
					if(GroupType.OFFICAL.value().equals(group.getType()) || (UserManager.getInstance().isLogin(this)
							&&  group.getCreatorId() == UserManager.getInstance().getUserId(this))){
						Intent intent = new Intent(this, GroupInfoActivity.class);
						intent.putExtra("groupId", group.getId());
						startActivity(intent);
					}else {
						groupExit(group);
					}
				}
			}

		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header views count toward the tapped position, so they are subtracted to index mGroups.
		// Taps outside mGroups' range, such as the footer, are ignored.
		position = position - mGroupListView.getHeaderViewsCount();
		if (mGroups.size() >= 0 && position >= 0 && mGroups.size() > position) {
			Group group = mGroups.get(position);
			openGroup(group);
		}
	}

	private void openGroup(Group group){
		Intent intent = new Intent(this, TopicActivity.class);
		intent.putExtra("group", group);
		startActivity(intent);
	}
	@Override
	public void onPause(){
		// Stops and hides the spinner when the screen loses focus, so it is not left spinning
		// after a load that finished while the screen was hidden.
		if(mPullRefreshLayout != null) {
			mPullRefreshLayout.setRefreshing(false);
			mPullRefreshLayout.hiddenCircleView();
		}
		super.onPause();
	}
}
