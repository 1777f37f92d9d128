/*
 * Lists topics that match the "tag" extra in pages of 20, under a title taken from the "name"
 * extra. A pull from either edge posts loadTopics after 500 ms, and the screen also starts one top
 * refresh 100 ms after creation. Each response either replaces the list for page 0 or appends
 * later pages, keeping mTopics and the adapter in step. A footer shows the no-topics text whenever
 * the adapter is empty. onDestroy cancels pending requests by TAG and drops pending handler
 * callbacks.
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

import cn.com.renvetra.net.api.ApiTopic;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Topic;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.adapter.TopicAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索结果：按 "tag" 搜索话题标题，标题为 "name"。下拉重新加载，上拉加载下一页。
 */
public class TopicListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	public static final String TAG = TopicListActivity.class.getSimpleName();

	/**
	 * Sent with each search together with mPageNum.
	 */
	private static final int PAGE_SIZE = 20;

	private SwipyRefreshLayout mPullRefreshLayout;
	private ListView mTopicListView;
	private TopicAdapter mAdapter;
	/**
	 * A parallel copy of the adapter's rows, so onItemClick can map a clicked position back to a
	 * Topic.
	 */
	private List<Topic> mTopics = new ArrayList<>();
	private ApiTopic mApiTopic;
	private TextView mTvTopicNull;
	private String mTag;
	/**
	 * This is the index of the next page to fetch. Page 0 means the next successful response
	 * replaces the list instead of adding to it.
	 */
	private int mPageNum;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		((TextView) findViewById(R.id.tv_title_content)).setText(getIntent().getStringExtra("name"));
		mTag = getIntent().getStringExtra("tag");
		mApiTopic = new ApiTopic();
		setupView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are sent with TAG, so this drops any search still in flight for this screen.
		YJXApplication.getRequestQueue().cancelAll(TAG);
		// Delayed loads that have not run yet are dropped too.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void setupView() {
		mPullRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		mPullRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
		mPullRefreshLayout.setOnRefreshListener(this);

		mTopicListView = (ListView) findViewById(R.id.listView);
		View footer = LayoutInflater.from(this).inflate(R.layout.list_topic_footer, null);
		mTvTopicNull = (TextView) footer.findViewById(R.id.tv_null);
		// The footer is not selectable, and it is added before setAdapter.
		mTopicListView.addFooterView(footer, null, false);
		mAdapter = new TopicAdapter(this);
		mTopicListView.setAdapter(mAdapter);
		mTopicListView.setOnItemClickListener(this);

		// Starting the first load this way makes the refresh spinner visible and goes through the
		// same path as a pull from the top.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshLayout.setRefreshing(true);
				onRefresh(SwipyRefreshLayoutDirection.TOP);
			}
		}, 100L);
	}

	/**
	 * A pull from the top starts again at page 0; a pull from the bottom fetches the next page.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			// A pull from the bottom leaves mPageNum unchanged, so it requests the page after the
			// last non-empty one.
			mPageNum = 0;
		}
		// Each pull posts its own delayed load, so two quick pulls lead to two searches for the
		// same page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadTopics();
			}
		}, 500L);
	}

	/**
	 * mPageNum advances only when a page comes back non-empty; page 0 replaces the list.
	 */
	private void loadTopics() {
		mApiTopic.topicSearch(this, TAG, mTag, mPageNum, PAGE_SIZE, new Response.Listener<ApiTopic.TopicSearchResponse>() {
			@Override
			public void onResponse(ApiTopic.TopicSearchResponse response) {
				// The spinner is stopped on every outcome, before the return code is examined.
				mPullRefreshLayout.setRefreshing(false);
				switch (response.getRetCode()) {
					case ResponseCode.STATUS_OK:
						// An OK response with an empty or null list changes nothing. Repeated
						// pulls from the bottom then ask for the same page again.
						if (response.getList() != null && response.getList().size() > 0) {
							if (mPageNum == 0) {
								mAdapter.clearTopics();
								mTopics.clear();
							}
							mTopics.addAll(response.getList());
							mAdapter.addTopics(response.getList());
							// For example, after pages 0 and 1 have each returned 20 topics,
							// mPageNum is 2 and the list holds 40 topics.
							mPageNum++;
						}
						break;
					// 20: no (more) topics
					case ResponseCode.STATUS_NO_DATA:
						// A no-data reply on a top refresh empties the list. On a later page it
						// keeps what is already shown.
						if (mPageNum == 0) {
							mAdapter.clearTopics();
							mTopics.clear();
						}
						break;
					default:
						serviceResponseHandle(response.getRetCode(), response.getRetInfo());
						break;
				}
				// The empty-list footer reflects the adapter after every response, error or not.
				mTvTopicNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullRefreshLayout.setRefreshing(false);
				volleyResponseHandle(error);
				mTvTopicNull.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The raw position is shifted by any header count, and the range check rejects the footer
		// and anything outside the list.
		position = position - mTopicListView.getHeaderViewsCount();
		if (position >= 0 && position < mTopics.size()) {
			Intent intent = new Intent(this, TopicDetailActivity.class);
			// The topic id is passed as a String extra, as the other lists do.
			intent.putExtra("topicId", String.valueOf(mTopics.get(position).getId()));
			startActivity(intent);
		}
	}
}
