/*
 * Runs a one-to-one text chat with the peer whose chat id comes in the "easemobeId" extra. The
 * title shows "userName", or the id when the name is empty. Each refresh reloads the whole
 * conversation from EMChatManager into MessageAdapter, marks it read and scrolls to the end. The
 * activity listens for new and offline messages only between onResume and onPause, when it also
 * registers with YJXSDKHelper. Sending adds a text message, clears the input and refreshes at
 * once, then refreshes again when the send succeeds or fails.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.renvetra.net.model.User;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXSDKHelper;
import com.fenbetor.youjiaxing.adapter.BaseViewHolder;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.CommonUtils;
import com.fenbetor.youjiaxing.util.TimeUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户的私信聊天（easemobeId、userId、userName、userAvatar）：显示会话消息并标为已读，
 * 发送文字消息；界面显示期间收到的该用户消息随即加入。
 */
public class MessageChatActivity extends BaseActivity implements EMEventListener {

    private String mEasemobeId;
    private EditText mEditMessage;
    private ListView mListView;
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);

        // Every conversation lookup and every outgoing message uses this id, so it must be present
        // in the launching intent.
        mEasemobeId = getIntent().getStringExtra("easemobeId");
        String userName = getIntent().getStringExtra("userName");
        ((TextView) findViewById(R.id.tv_title_content)).setText(TextUtils.isEmpty(userName) ? mEasemobeId : userName);

        User me = UserManager.getInstance().getUser(this);
        // The adapter gets the peer's avatar from the intent and the user's own photo. When no
        // user is stored, the user's avatar is null and the adapter's empty-URI image is shown.
        mAdapter = new MessageAdapter(getIntent().getStringExtra("userAvatar"), me != null ? me.getPhoto() : null);
        mListView = (ListView) findViewById(R.id.list_chat_message);
        mListView.setAdapter(mAdapter);

        mEditMessage = (EditText) findViewById(R.id.edit_chat_message);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).pushActivity(this);
        // The listener is registered on every resume and removed on every pause, so events reach
        // this screen only while it is in the foreground. The refresh that follows picks up
        // anything that arrived while it was paused.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here keeps the chat manager from calling back into a paused activity.
        // pushActivity and popActivity are likewise paired across onResume and onPause.
        EMChatManager.getInstance().unregisterEventListener(this);
        ((YJXSDKHelper) YJXSDKHelper.getInstance()).popActivity(this);
    }

    /**
     * Messages from this chat's peer are shown at once; others stay unread in their conversations.
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // When the event carries a message, the screen refreshes only if the sender matches this
        // chat's id. Events without a message refresh unconditionally.
        if (event.getData() instanceof EMMessage) {
            if (mEasemobeId != null && mEasemobeId.equals(((EMMessage) event.getData()).getFrom())) {
                refresh();
            }
        } else {
            refresh();
        }
    }

    /**
     * Reloads the conversation, marks it read and scrolls to the newest message.
     */
    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(mEasemobeId);
        // Marking read happens on each reload, so any message shown here is already counted as
        // read.
        conversation.markAllMessagesAsRead();
        mAdapter.setMessages(conversation.getAllMessages());
        // With an empty conversation there is no row to select, so the scroll is skipped.
        if (mAdapter.getCount() > 0) {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void sendText() {
        String text = mEditMessage.getText().toString().trim();
        // Input that is blank after trimming sends nothing and keeps the text box as it is.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // The receiver is the peer's chat id, so the message lands in the same conversation that
        // refresh reads.
        message.setReceipt(mEasemobeId);
        message.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refresh();
            }

            @Override
            public void onError(int code, String msg) {
                // A failed send also reloads the list, so the message's FAIL status can show its
                // failure label in the list.
                ToastUtils.showToastShort(MessageChatActivity.this, R.string.error_chat_send_failed);
                refresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        mEditMessage.setText("");
        // This immediate refresh shows the outgoing message before the send callback arrives.
        refresh();
    }

    /**
     * Renders chat bubbles from whatever list setMessages was last given. The list starts empty,
     * so getCount is 0 before the first refresh.
     */
    private static class MessageAdapter extends BaseAdapter {

        private List<EMMessage> mMessages = new ArrayList<EMMessage>();
        private String mPeerAvatar;
        private String mMyAvatar;
        private DisplayImageOptions mOptions;

        MessageAdapter(String peerAvatar, String myAvatar) {
            mPeerAvatar = peerAvatar;
            mMyAvatar = myAvatar;
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.bg_default_avatar)
                    .showImageOnFail(R.mipmap.bg_default_avatar)
                    .cacheInMemory(true)
                    .displayer(new RoundedBitmapDisplayer(150))
                    .build();
        }

        void setMessages(List<EMMessage> messages) {
            // The conversation's own list is stored as given rather than copied, and
            // notifyDataSetChanged makes the ListView redraw it.
            mMessages = messages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Received messages sit on the left with the peer's avatar, sent ones on the right with
         * the user's own.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_message_chat_item, convertView, parent);
            EMMessage message = mMessages.get(position);
            // Direction decides the layout: RECEIVE puts the row on the left, and any other
            // direction counts as sent by the user.
            boolean received = message.direct == EMMessage.Direct.RECEIVE;

            holder.tvTime.setText(TimeUtils.millisToDateTimeString(message.getMsgTime()));
            holder.tvContent.setText(CommonUtils.getMessageDigest(message, parent.getContext()));
            // Only one avatar view is visible per row, and that same view is the one the image
            // loader fills.
            holder.layoutMessage.setGravity((received ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP);
            holder.ivPeerAvatar.setVisibility(received ? View.VISIBLE : View.GONE);
            holder.ivMyAvatar.setVisibility(received ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().displayImage(received ? mPeerAvatar : mMyAvatar,
                    received ? holder.ivPeerAvatar : holder.ivMyAvatar, mOptions);
            // The failed label is reset on every bind, so a recycled row never carries over a
            // previous message's failure state.
            holder.tvFailed.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            return holder.getView();
        }
    }

    public static class ViewHolder extends BaseViewHolder {
        /**
         * The fields are filled by init when BaseViewHolder creates the holder for a new row view.
         */
        TextView tvTime, tvContent, tvFailed;
        LinearLayout layoutMessage;
        ImageView ivPeerAvatar, ivMyAvatar;

        @Override
        public void init(View view) {
            super.init(view);
            tvTime = (TextView) view.findViewById(R.id.tv_chat_time);
            tvContent = (TextView) view.findViewById(R.id.tv_chat_content);
            tvFailed = (TextView) view.findViewById(R.id.tv_chat_failed);
            layoutMessage = (LinearLayout) view.findViewById(R.id.layout_chat_message);
            ivPeerAvatar = (ImageView) view.findViewById(R.id.iv_chat_avatar_peer);
            ivMyAvatar = (ImageView) view.findViewById(R.id.iv_chat_avatar_me);
        }
    }
}
