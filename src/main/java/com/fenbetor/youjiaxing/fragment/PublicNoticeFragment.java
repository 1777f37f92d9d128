/*
 * Shows the current user's public-notice messages from the local message database in a list,
 * loaded twenty at a time. onCreateView inflates the layout and calls setupView, which wires the
 * swipe layout to this fragment and then calls onMessageInit to load the first page and create the
 * adapter, so the adapter exists before onRefresh, refreshUI or onMessageClear use it. A swipe
 * calls onRefresh, which waits one second, asks the DAO for the page after the last listed message
 * and appends it. Paging stops once a page comes back short or empty. refreshUI reloads the first
 * page and turns paging back on, and onPause stops the spinner and marks all public messages read.
 */
package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.net.model.MessageType;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.adapter.PubNoticeAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.MessageDao;

import java.util.List;

public class PublicNoticeFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Used as the size of every DAO query; a returned page shorter than this is treated as the
     * last one.
     */
    private static final int PAGE_SIZE = 20;
    private ListView mListView;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private PubNoticeAdapter mAdapter;
    /**
     * Set to false once a page comes back short or empty, so later swipes skip the query; only
     * refreshUI sets it back to true.
     */
    private boolean haveMoreData = true;
    private boolean isloading;

    public static PublicNoticeFragment newInstance(CharSequence label) {
        PublicNoticeFragment f = new PublicNoticeFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);

        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_public_notice, null);
        setupView(rootView);
        return rootView;
    }

    private void setupView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipyRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
        mSwipyRefreshLayout.setOnRefreshListener(this);
        // Called last because onMessageInit attaches the adapter to mListView, which must already
        // be found.
        onMessageInit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void onMessageInit() {
        long userId = UserManager.getInstance().getUserId(getActivity());
        MessageDao msgDao = new MessageDao(getActivity());
        // The -1 cursor takes the place of the last message's id that onRefresh passes, so this
        // fetches the first PAGE_SIZE public messages for the user.
        List<Message> messages = msgDao.loadMoreMessagesFromDB(userId, -1, PAGE_SIZE, MessageType.PUB.value());
        mAdapter = new PubNoticeAdapter(getActivity(), messages);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        final MessageDao msgDao = new MessageDao(getActivity());

        // new Handler() binds to the looper of the thread calling onRefresh, and the load runs
        // there one second later.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isloading) {
                    if (haveMoreData) {
                        List<Message> messages;
                        try {
                            long userId = UserManager.getInstance().getUserId(getActivity());
                            //从列表最后一条消息之后加载下一页
                            messages = msgDao
                                    .loadMoreMessagesFromDB(userId, ((Message) mAdapter.getItem(mAdapter.getCount() - 1)).getId(), PAGE_SIZE, MessageType.PUB.value());
                        } catch (Exception e) {
                            // Any exception from reading the last item or from the query only
                            // stops the spinner, leaving haveMoreData unchanged so a later swipe
                            // retries.
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }

                        if (messages.size() > 0) {
                            mAdapter.addMessages(messages);
                            mAdapter.notifyDataSetChanged();
                            // With PAGE_SIZE 20, a page of 7 is appended and ends paging; a full
                            // page of 20 keeps paging on, and only a later empty page stops it.
                            if (messages.size() != PAGE_SIZE) {
                                haveMoreData = false;
                            }
                        } else {
                            haveMoreData = false;
                        }
                        isloading = false;
                    }
                }
                // Every path except the early return reaches this line, and the early return stops
                // the spinner itself.
                mSwipyRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    public void onMessageClear() {
        mAdapter.clearMessages();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新界面的内容
     */
    public void refreshUI() {
        // Runs the same first-page query as onMessageInit, then replaces the list contents. Needs
        // the adapter, so it must come after onCreateView.
        long userId = UserManager.getInstance().getUserId(getActivity());
        MessageDao msgDao = new MessageDao(getActivity());
        List<Message> messages = msgDao.loadMoreMessagesFromDB(userId, -1, PAGE_SIZE, MessageType.PUB.value());
        mAdapter.clearMessages();
        mAdapter.addMessages(messages);
        mAdapter.notifyDataSetChanged();
        // The list is back at its first page, so swipes may page again.
        haveMoreData = true;
    }

    @Override
    public void onPause() {
        // Null until setupView has run, so a pause before the view exists skips the spinner calls.
        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(false);
            mSwipyRefreshLayout.hiddenCircleView();
        }
        MessageDao msgDao = new MessageDao(getActivity());
        // Marks every public message read each time the fragment pauses, including messages never
        // paged into the list.
        msgDao.markAllMessagesAsRead(MessageType.PUB.value());
        super.onPause();
    }
}
