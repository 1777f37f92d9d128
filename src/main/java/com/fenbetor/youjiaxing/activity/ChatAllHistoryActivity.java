/*
 * Lists every chat conversation that has at least one message, newest first. refresh rebuilds the
 * list on each onResume and on each new or offline message event. The event listener and the
 * helper's pushActivity are both added in onResume and removed in onPause, so the list updates
 * only while the screen is in front. Each row looks up its peer in the local user table through
 * getPeer. openSingleChat forwards notice extras to MessageChatActivity on creation and on later
 * intents.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.model.User;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.adapter.BaseViewHolder;
import com.fenbetor.youjiaxing.util.CommonUtils;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 私信列表：当前用户的所有会话，最近的在前，带未读数。点击进入与该用户的聊天。
 * 带单聊参数（easemobeId、userId、userName、userAvatar，来自私信通知）启动时直接进入该聊天。
 */
public class ChatAllHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener, EMEventListener {

    /**
     * Holds the list refresh built; onItemClick reads the same list by position, so a row and its
     * click refer to the same conversation.
     */
    private ChatHistoryAdapter mAdapter;
    /**
     * Empty-state text, shown only when no conversation has a message.
     */
    private TextView mTvNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_all_history);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_chat_all_history);

        mTvNull = (TextView) findViewById(R.id.tv_chat_history_null);
        ListView listView = (ListView) findViewById(R.id.list_chat_history);
        mAdapter = new ChatHistoryAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Runs after the list is ready; the chat opens on top of this screen, so leaving the chat
        // returns to the list.
        openSingleChat(getIntent());
    }

    /**
     * The chat notice starts this screen as single top, so a later notice arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openSingleChat(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YJXSDKHelper sdkHelper = (YJXSDKHelper) YJXSDKHelper.getInstance();
        // Paired with popActivity in onPause, so the helper holds this screen only while it is
        // resumed.
        sdkHelper.pushActivity(this);
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
        // A full rebuild on every return, so changes made while hidden, such as messages read in
        // the chat, show in the order and the unread counts.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops onEvent refreshes while the screen is not in front.
        EMChatManager.getInstance().unregisterEventListener(this);
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).popActivity(this);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // Any registered event, whatever its content, rebuilds the whole list.
        refresh();
    }

    private void openSingleChat(Intent intent) {
        // Only an intent carrying a chat id opens a chat; a plain launch just shows the list. A
        // missing userId is passed on as 0.
        String easemobeId = intent.getStringExtra("easemobeId");
        if (easemobeId != null) {
            Intent chatIntent = new Intent(this, MessageChatActivity.class);
            chatIntent.putExtra("easemobeId", easemobeId);
            chatIntent.putExtra("userId", intent.getLongExtra("userId", 0));
            chatIntent.putExtra("userName", intent.getStringExtra("userName"));
            chatIntent.putExtra("userAvatar", intent.getStringExtra("userAvatar"));
            startActivity(chatIntent);
        }
    }

    /**
     * Conversations with at least one message, the one with the newest message first.
     */
    private void refresh() {
        // Builds a new list each time. Conversations without a last message are left out, so the
        // comparator and getView can read it without a null check.
        List<EMConversation> conversations = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        // Sorts by last message time, descending: with lhs at 200 and rhs at 100 the result is -1,
        // so lhs comes first. It compares rather than subtracts, because the long difference cast
        // to int could overflow and flip the order.
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                long l = lhs.getLastMessage().getMsgTime();
                long r = rhs.getLastMessage().getMsgTime();
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        mAdapter.setConversations(conversations);
        mTvNull.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The conversation's user name is the peer's chat id.
        EMConversation conversation = (EMConversation) mAdapter.getItem(position);
        User user = getPeer(conversation.getUserName());
        Intent intent = new Intent(this, MessageChatActivity.class);
        intent.putExtra("easemobeId", conversation.getUserName());
        // For a peer missing from the local table, only the chat id is passed, with no userId,
        // userName or userAvatar extras.
        if (user != null) {
            intent.putExtra("userId", user.getId());
            intent.putExtra("userName", user.getNickName());
            intent.putExtra("userAvatar", user.getPhoto());
        }
        startActivity(intent);
    }

    /**
     * The peer as stored in the local user table, or null when not known yet.
     */
    private static User getPeer(String easemobeId) {
        // Does one table lookup per call, and getView calls it for every row it draws; nothing is
        // cached here.
        return ((YJXSDKHelper) YJXSDKHelper.getInstance()).getUserByEmId(easemobeId);
    }

    /**
     * Adapter over refresh's conversations: peer name and avatar, last message digest and time,
     * and unread badge.
     */
    private static class ChatHistoryAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Starts empty, so no rows appear before the first refresh.
         */
        private List<EMConversation> mConversations = new ArrayList<EMConversation>();
        private DisplayImageOptions mOptions;

        ChatHistoryAdapter(Context context) {
            mContext = context;
            // A null photo for an unknown peer, or a failed load, shows the default avatar; the
            // displayer rounds it with a 150 px corner radius.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.bg_default_avatar)
                    .showImageOnFail(R.mipmap.bg_default_avatar)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(150))
                    .build();
        }

        void setConversations(List<EMConversation> conversations) {
            mConversations = conversations;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever refresh reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_chat_all_history_item, convertView, parent);
            EMConversation conversation = mConversations.get(position);
            User user = getPeer(conversation.getUserName());
            // A peer not in the local table is shown by its chat id.
            holder.tvName.setText(user != null ? user.getNickName() : conversation.getUserName());
            ImageLoader.getInstance().displayImage(user != null ? user.getPhoto() : null, holder.ivAvatar, mOptions);

            EMMessage lastMessage = conversation.getLastMessage();
            holder.tvMessage.setText(CommonUtils.getMessageDigest(lastMessage, mContext));
            // lastMessage is never null here, because refresh kept only conversations that have
            // one.
            holder.tvTime.setText(TimeUtils.getFromatDurationTime(lastMessage.getMsgTime()));

            int unread = conversation.getUnreadMsgCount();
            // The badge text is capped: 150 shows "99+" and 7 shows "7"; a count of 0 hides the
            // badge.
            holder.tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return holder.getView();
        }
    }

    /**
     * Passed as a class to BaseViewHolder.getOrCreateViewHolder; init looks up the avatar and the
     * four text views by id.
     */
    public static class ViewHolder extends BaseViewHolder {
        ImageView ivAvatar;
        TextView tvName, tvMessage, tvTime, tvUnread;

        @Override
        public void init(View view) {
            super.init(view);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_chat_history_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_chat_history_name);
            tvMessage = (TextView) view.findViewById(R.id.tv_chat_history_message);
            tvTime = (TextView) view.findViewById(R.id.tv_chat_history_time);
            tvUnread = (TextView) view.findViewById(R.id.tv_chat_history_unread);
        }
    }
}
