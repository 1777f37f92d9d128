/*
 * Shows a list of public notice messages, each with its content and a time text made from its add
 * time. The message list passed to the constructor is held by reference and edited in place by
 * addMessages and clearMessages.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.renvetra.net.model.Message;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PubNoticeAdapter extends BaseAdapter {

    private static final String TAG = "PubNoticeAdapter";
    private Context mContext;
    private List<Message> messages = new ArrayList<>();

    public PubNoticeAdapter(Context context, List<Message> objects) {
        mContext = context;
        // Replaces the empty list from the field initializer with the caller's list, so changes
        // made through either one show in both.
        messages = objects;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_notice_public, convertView, parent);
        Message msg = (Message) getItem(position);
        // The time text comes from TimeUtils.getFromatDurationTime applied to the message's add
        // time.
        holder.clockView.setText(TimeUtils.getFromatDurationTime(msg.getAddTime()));
        holder.noticeView.setText(msg.getContent());
        return holder.getView();
    }

    /**
     * Neither this nor clearMessages calls notifyDataSetChanged, so the caller must do so after
     * changing the messages.
     */
    public void addMessages(List<Message> msgs) {
        messages.addAll(msgs);
    }

    public void clearMessages() {
        messages.clear();
    }

    static class ViewHolder extends BaseViewHolder {

        private TextView noticeView;
        private TextView clockView;

        @Override
        public void init(View view) {
            super.init(view);
            noticeView = (TextView) view.findViewById(R.id.tv_message);
            clockView = (TextView) view.findViewById(R.id.tv_clock);

        }
    }
}
