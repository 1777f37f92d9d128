/*
 * Lists a group's members with nickname, avatar and role tag. When the viewer manages the group,
 * each row's manage button opens an action-sheet menu with three member actions. Members
 * accumulate through addMembers. clearMembers empties the list without redrawing, so a following
 * addMembers is what refreshes the view. Rows reuse their holders through BaseViewHolder.
 */
package com.fenbetor.youjiaxing.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.model.Member;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.CommonMenuPopupView;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc ：群成员列表
 */
public class GroupMemberListAdapter extends BaseAdapter {

    private final Context mContext;
    private final DisplayImageOptions mOptions;
    private final List<Member> mMembers = new ArrayList<>();
    /**
     * Fixed for the adapter's life, so every row takes the same branch and recycled rows never
     * need their manage button reset.
     */
    private final boolean mIsManage;

    public GroupMemberListAdapter(Context context, boolean isManage, DisplayImageOptions options) {
        mContext = context;
        mOptions = options;
        mIsManage = isManage;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a recycled convertView this is the holder stored in its tag, so the lookups in
        // ViewHolder.init are not repeated.
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_group_member, convertView, parent);

        // getType() must not be null, because equals is called on it; any type other than manager
        // or creator clears the tag, which also resets recycled rows.
        Member member = mMembers.get(position);
        holder.tvMemberName.setText(member.getNickName());
        ImageLoader.getInstance().displayImage(member.getPhoto(), holder.ivAvatar, mOptions);
        //管理员
        if (member.getType().equals("manager")) {
            holder.tvTag.setText("管理员");
        } else if (member.getType().equals("creator")) {
            holder.tvTag.setText("组长");
        } else {
            holder.tvTag.setText("");
        }
        //我是否是管理员
        if (!mIsManage) {
            // INVISIBLE rather than GONE, so the button keeps its space in the row layout.
            holder.tvManage.setVisibility(View.INVISIBLE);
        } else {
            // A new listener is attached on every bind and replaces the one left from the row's
            // previous member.
            holder.tvManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three options sit at indices 0, 1 and 2, which are the pos values
                    // handled in onMenuClick.
                    CommonMenuPopupView actionSheet = new CommonMenuPopupView(mContext, mContext.getString(R.string.text_group_member_management),
                            new String[]{mContext.getString(R.string.text_group_member_kick_out), mContext.getString(R.string.text_group_member_upgrade_manager),
                                    mContext.getString(R.string.text_group_member_forbidden)}, new OnMenuClickListener() {
                        @Override
                        public void onMenuClick(int pos, Bundle bundle) {
                            switch (pos) {
                                // 踢出
                                case 0:
                                    break;
                                // 提升为管理员
                                case 1:
                                    break;
                                // 禁言用户
                                case 2:
                                    break;
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // mContext must be an Activity because of this cast; any other context throws
                    // ClassCastException when the button is tapped.
                    actionSheet.slideShowMenu(((Activity) mContext).getWindow());
                }
            });
        }
        return holder.getView();
    }

    public void addMembers(List<Member> members) {
        // Appends without checking for duplicates, so a member added twice shows twice.
        mMembers.addAll(members);
        notifyDataSetChanged();
    }

    public void clearMembers() {
        // No notifyDataSetChanged here; the list redraws only on the next addMembers or another
        // refresh.
        mMembers.clear();
    }

    static class ViewHolder extends BaseViewHolder {
        private TextView tvMemberName;
        private ImageView ivAvatar;
        private TextView tvTag;
        private TextView tvManage;

        @Override
        public void init(View view) {
            // The super call sets the tag before the child views are looked up once for this
            // inflated row.
            super.init(view);
            tvMemberName = (TextView) view.findViewById(R.id.tv_member_name);
            ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvTag = (TextView) view.findViewById(R.id.tv_member_tag);
            tvManage = (TextView) view.findViewById(R.id.tv_manage);
        }
    }
}
