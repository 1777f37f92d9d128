/*
 * Shows a list of groups with name, picture, topic and member counts, an official tag, and an
 * action icon. The icon's meaning depends on the list type passed in, one of BBSHomeAdapter's
 * GROUP_* values. Tapping the icon reports the group to OnGroupListener: as an exit for joined
 * groups or in the "my" list, and as a join otherwise. addGroups replaces the content. updateGroup
 * removes a group only in the "my" list and otherwise just redraws.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.controller.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc ：群组
 */
public class GroupsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Decides both the icon shown per row and whether updateGroup removes the group.
     */
    private int mGroupType;
    private Context mContext;
    private DisplayImageOptions mOptions;
    private List<Group> mGroups = new ArrayList<>();
    private OnGroupListener mGroupListener;

    public GroupsAdapter(Context context, OnGroupListener groupListener, DisplayImageOptions options, int groupType) {
        mContext = context;
        mGroupListener = groupListener;
        mOptions = options;
        mGroupType = groupType;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_group_my, convertView, parent);
        Group group = mGroups.get(position);
        holder.tvGroupName.setText(group.getName());
        // The listener captures the bound position and reads mGroups when tapped, so that index
        // must still be valid at click time.
        holder.ivExitGroup.setOnClickListener(new OnImageClickListener(position));
        // Counts pass through ServerDataMatcher.matchCount before they are put into the format
        // strings.
        holder.tvTopicCount.setText(String.format(mContext.getResources().getString(R.string.text_topic_count), ServerDataMatcher.matchCount(group.getPostCount2())));
        holder.tvUserCount.setText(String.format(mContext.getResources().getString(R.string.text_member_count), ServerDataMatcher.matchCount(group.getUserCount())));
        ImageLoader.getInstance().displayImage(group.getPic(), holder.ivGroupImg, mOptions);
        if (mGroupType == BBSHomeAdapter.GROUP_MY) {
            // Only the image is set here; visibility stays as the recycled row left it.
            holder.ivExitGroup.setImageResource(R.mipmap.ic_arrow_down);
        } else if (mGroupType == BBSHomeAdapter.GROUP_SEARCH) {
            // Hidden in search results; other branches must set VISIBLE again for recycled rows,
            // and the GROUP_MY branch does not.
            holder.ivExitGroup.setVisibility(View.GONE);
        } else {
            // 建组者隐藏
            if (group.getCreatorId() == UserManager.getInstance().getUserId(mContext)) {
                holder.ivExitGroup.setVisibility(View.GONE);
            } else {
                // Made visible again so that a row recycled from the creator case shows its icon;
                // the reduce icon marks joined groups and the add icon marks others, matching the
                // exit/join choice in OnImageClickListener.
                holder.ivExitGroup.setVisibility(View.VISIBLE);
                // 是否加入了该组
                if (group.isJoin()) {
                    holder.ivExitGroup.setImageResource(R.mipmap.ic_reduction);
                } else {
                    holder.ivExitGroup.setImageResource(R.mipmap.ic_group_add);
                }
            }
        }
        // 官组标志
        if (GroupType.OFFICAL.value().equals(group.getType())) {
            // Both branches set visibility, so recycled rows never keep a stale official tag.
            holder.tvGroupTag.setVisibility(View.VISIBLE);
        } else {
            holder.tvGroupTag.setVisibility(View.GONE);
        }
        return holder.getView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 退出群
            case R.id.iv_exit_group:
                break;
        }
    }

    public void addGroups(List<Group> groups) {
        // Replaces the content rather than appending, unlike GroupMemberListAdapter.addMembers.
        clearGroups();
        mGroups.addAll(groups);
        notifyDataSetChanged();
    }

    public void clearGroups() {
        // No redraw here; addGroups calls notifyDataSetChanged after refilling.
        mGroups.clear();
    }

    public void updateGroup(Group group) {
        if (mGroupType == BBSHomeAdapter.GROUP_MY) {
            // Removal matches through Group.equals, so the argument must equal an element already
            // in the list.
            mGroups.remove(group);
        }
        // Other list types keep the group and only redraw, so each icon reflects whatever isJoin
        // now returns for the objects in the list.
        notifyDataSetChanged();
    }

    static class ViewHolder extends BaseViewHolder {
        private TextView tvGroupName;
        private ImageView ivExitGroup;
        private TextView tvUserCount;
        private TextView tvTopicCount;
        private ImageView ivGroupImg;
        private TextView tvGroupTag;

        @Override
        public void init(View view) {
            super.init(view);
            tvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
            ivExitGroup = (ImageView) view.findViewById(R.id.iv_exit_group);
            tvUserCount = (TextView) view.findViewById(R.id.tv_user_count);
            tvTopicCount = (TextView) view.findViewById(R.id.tv_topic_count);
            ivGroupImg = (ImageView) view.findViewById(R.id.iv_group);
            tvGroupTag = (TextView) view.findViewById(R.id.tv_group_tag);
        }
    }

    private class OnImageClickListener implements View.OnClickListener {
        /**
         * The row position at bind time, not the group itself, is stored.
         */
        private int mPos;

        public OnImageClickListener(int pos) {
            this.mPos = pos;
        }

        @Override
        public void onClick(View view) {
            Group group = mGroups.get(mPos);
            // In the "my" list a tap always means exit, whatever isJoin returns.
            if (group.isJoin() || (mGroupType == BBSHomeAdapter.GROUP_MY)) {
                mGroupListener.onExitGroup(group);
            } else {
                mGroupListener.onJoinGroup(group);
            }
        }
    }

    /**
     * The adapter only reports the tapped group; it does not change isJoin or the list itself.
     */
    public interface OnGroupListener {
        void onJoinGroup(Group group);

        void onExitGroup(Group group);
    }
}
