/*
 * Adapts a list of forum topics to a ListView, binding each Topic to a list_group_topic row.
 * Callers append pages with addTopics or empty the list with clearTopics, and each call triggers a
 * redraw. getView obtains a holder through BaseViewHolder and sets the title, author, reply count
 * and elapsed time. It also shows or hides four badge icons from the topic's excellent, new,
 * picture and pinned flags.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.model.Topic;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 */
public class TopicAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Topic> mTopics = new ArrayList<>();

    private Context mContext;

    public TopicAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mTopics.size();
    }

    @Override
    public Object getItem(int position) {
        return mTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a topic when topics are
        // cleared or added.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is handed to the helper so a recycled row can be used; the returned holder's
        // views are filled below, and holder.getView() is the row handed back to the list.
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_group_topic, convertView, parent);

        Topic topic = mTopics.get(position);
        // Any exception from setting the title is swallowed, so the row still gets its badges,
        // name, count and time.
        try {
            holder.tvTopicName.setText(topic.getTitle());
        } catch (Exception e) {
        }
        // Each badge is set both ways because rows are recycled: a badge shown for an earlier
        // topic would otherwise stay visible on this one.
        if (topic.isExcellent()) {
            holder.ivGood.setVisibility(View.VISIBLE);
        } else {
            holder.ivGood.setVisibility(View.GONE);
        }
        if (topic.isNewPost()) {
            holder.ivNew.setVisibility(View.VISIBLE);
        } else {
            holder.ivNew.setVisibility(View.GONE);
        }
        if (topic.isPic()) {
            holder.ivImg.setVisibility(View.VISIBLE);
        } else {
            holder.ivImg.setVisibility(View.GONE);
        }
        if (topic.isTopPost()) {
            holder.ivDing.setVisibility(View.VISIBLE);
        } else {
            holder.ivDing.setVisibility(View.GONE);
        }
        holder.tvName.setText(topic.getUserName());
        // The raw post count goes through ServerDataMatcher.matchCount, and the add time through
        // TimeUtils, before either is displayed.
        holder.tvCount.setText(ServerDataMatcher.matchCount(topic.getPostCount()));

        holder.tvClock.setText(TimeUtils.getFromatDurationTime(topic.getAddTime()));
        return holder.getView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    /**
     * Appends, so a second page of topics lands after the first; call clearTopics first to replace
     * the list instead.
     */
    public void addTopics(List<Topic> topics) {
        mTopics.addAll(topics);
        notifyDataSetChanged();
    }

    public void clearTopics() {
        mTopics.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, looked up in init after the base init has run.
     */
    static class ViewHolder extends BaseViewHolder {

        private EmojiconTextView tvTopicName;
        private ImageView ivDing;
        private ImageView ivNew;
        private ImageView ivGood;
        private ImageView ivImg;
        private TextView tvName;
        private TextView tvClock;
        private TextView tvCount;

        @Override
        public void init(View view) {
            super.init(view);
            tvTopicName = (EmojiconTextView) view.findViewById(R.id.tv_topic_name);
            ivDing = (ImageView) view.findViewById(R.id.iv_ding);
            ivNew = (ImageView) view.findViewById(R.id.iv_new);
            ivGood = (ImageView) view.findViewById(R.id.iv_good);
            ivImg = (ImageView) view.findViewById(R.id.iv_img);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvClock = (TextView) view.findViewById(R.id.tv_clock);
            tvCount = (TextView) view.findViewById(R.id.tv_count);


        }
    }
}
