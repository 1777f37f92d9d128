/*
 * Lists private notices stored locally through MessageDao, PAGE_SIZE at a time, and lets the user
 * agree to or refuse group invitations. onCreateView and refreshUI load with -1 as the start id. A
 * pull in either direction appends the rows after the last shown message id, until a short page
 * ends paging. Agree and refuse send a request, and on success store the new invitation state
 * locally and redraw. Pausing marks all private messages as read; the loading dialog casts need a
 * MyNoticeListActivity host.
 */
package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.net.model.MessageType;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.adapter.PriNoticeAdapter;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.fenbetor.youjiaxing.listener.OnNoticeClickListener;

import java.util.List;

public class PrivateNoticeFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,OnNoticeClickListener{

    public static final String TAG = "PrivateNoticeFragment";
    private static final int PAGE_SIZE = 20;
    private ListView mListView;
    private SwipyRefreshLayout mSwipyRefreshLayout;

    private PriNoticeAdapter mAdapter;
    private boolean isloading;
    /**
     * Once a short or empty page is seen this stays false until a new view is created or refreshUI
     * reloads the first page, and later pulls only stop the spinner.
     */
    private boolean haveMoreData = true;
    
    public static PrivateNoticeFragment newInstance(CharSequence label) {
        PrivateNoticeFragment f = new PrivateNoticeFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_private_notice, null);
        setupView(rootView);

        return rootView;
    }

    private void setupView(View view){
        mListView = (ListView) view.findViewById(R.id.listView);

        mSwipyRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipyRefreshLayout.setColorSchemeResources(R.color.bg_title_color);
        mSwipyRefreshLayout.setOnRefreshListener(this);

        // init data
        onMessageInit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView");

        // Cancels any pending invitation replies tagged with TAG.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    private void onMessageInit() {

        long userId = UserManager.getInstance().getUserId(getActivity());

        MessageDao msgDao = new MessageDao(getActivity());
        // -1 as the start id is used for the first page, as in refreshUI; onRefresh passes the id
        // of the last shown row instead.
        List<Message> messages = msgDao.loadMoreMessagesFromDB(userId, -1, PAGE_SIZE, MessageType.PRI.value());

        mAdapter = new PriNoticeAdapter(getActivity(), messages,this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        final MessageDao msgDao = new MessageDao(getActivity());

        // The 1 s delay keeps the spinner visible. The query itself runs inside the posted
        // Runnable on the thread that created the Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isloading) {
                    if (haveMoreData) {
                        List<Message> messages;
                        try {
                            // With an empty list getCount()-1 is -1. Any exception from the lookup
                            // or the query only stops the spinner.
                            long lastMessageId = ((Message) mAdapter.getItem(mAdapter.getCount()-1)).getId();
                            long userId = UserManager.getInstance().getUserId(getActivity());
                            messages = msgDao.loadMoreMessagesFromDB(userId, lastMessageId, PAGE_SIZE, MessageType.PRI.value());
                        } catch (Exception e) {
                            mSwipyRefreshLayout.setRefreshing(false);
                            return;
                        }
                        if (messages.size() > 0) {
                            mAdapter.addMessages(messages);
                            mAdapter.notifyDataSetChanged();
                            // A short page ends paging: e.g. 7 of 20 rows means no more. A full 20
                            // keeps paging open, even if the next page turns out empty.
                            if (messages.size() != PAGE_SIZE) {
                                haveMoreData = false;
                            }
                        }else{
                            haveMoreData = false;
                        }
                    }

                    isloading = false;
                }

                mSwipyRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Clears the shown list only; database rows and haveMoreData are left as they are.
     */
    public void onMessageClear(){
        mAdapter.clearMessages();
        mAdapter.notifyDataSetChanged();
    }

    public void refreshUI(){

        long userId = UserManager.getInstance().getUserId(getActivity());

        MessageDao msgDao = new MessageDao(getActivity());
        List<Message> messages = msgDao.loadMoreMessagesFromDB(userId, -1, PAGE_SIZE, MessageType.PRI.value());

        mAdapter.clearMessages();
        mAdapter.addMessages(messages);
        mAdapter.notifyDataSetChanged();
        // Reloading restarts paging, so a list marked exhausted can be extended again.
        haveMoreData = true;
    }

    @Override
    public void onAgreeClick(int position) {
        groupReplyInvent(position, true);
    }

    @Override
    public void onRefuseClick(int position) {
        groupReplyInvent(position,false);
    }

    private void groupReplyInvent(final int position, final boolean agree){
        ((MyNoticeListActivity) getActivity()).showLoadingDialog(null,false);

        // position indexes the adapter, so it must be a valid row.
        final Message msg = (Message)mAdapter.getItem(position);
        ApiGroup apiGroup = new ApiGroup();
        apiGroup.groupReplyInvent(getActivity(),TAG,msg.getPostId(), agree,new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                ((MyNoticeListActivity) getActivity()).hideLoadingDialog();

                if (response.getRetCode() == ResponseCode.STATUS_OK){
                    // Agree stores 1 and refuse stores -1. The Message taken from the adapter is
                    // updated and saved, then the list redrawn.
                    msg.setGroupInventState(agree?1:-1);
                    MessageDao dao = new MessageDao(getActivity());
                    dao.updateGroupInventMessage(msg);

                    mAdapter.notifyDataSetChanged();
                }else{
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MyNoticeListActivity) getActivity()).hideLoadingDialog();

                volleyResponseHandle(error);
            }
        });
    }


    @Override
    public void onPause() {

        // Clears the spinner even if onRefresh's delayed Runnable is still pending; that Runnable
        // stops it again when it runs.
        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(false);
            mSwipyRefreshLayout.hiddenCircleView();
        }

        MessageDao msgDao = new MessageDao(getActivity());
        // Every pause marks all private messages read, not only those shown, and the call takes no
        // user id.
        msgDao.markAllMessagesAsRead(MessageType.PRI.value());
        super.onPause();
    }
}
