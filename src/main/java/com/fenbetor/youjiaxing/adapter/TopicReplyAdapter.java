/*
 * Binds the replies of one forum topic to list_topic_reply rows and routes their clicks back to
 * the hosting TopicDetailActivity. The reply list comes by reference from the constructor.
 * setTopDetail and setUserPermission supply the topic and the viewer's role, shut-up state and
 * membership, then redraw. getView uses these to choose which controls each row shows: the author
 * badge, images, the quoted-reply block, the manage button and the reply button. In the quoted
 * block, setUserSpan and UserClickSpan make the quoted author's name tappable, opening that user's
 * profile.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renvetra.net.model.TopicDetail;
import cn.com.renvetra.net.model.TopicReply;
import cn.com.renvetra.net.model.UserType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.List;

/**
 * 回复列表
 */
public class TopicReplyAdapter extends BaseAdapter {
    /**
     * Must be a TopicDetailActivity: the avatar, manage and reply click handlers all cast it to
     * that class.
     */
    private Context mContext;

    private int pageIndex;

    private DisplayImageOptions mOptions;
    private DisplayImageOptions mTopicOptions;

    /**
     * Held as given, so the caller can change this list and then notify the adapter to show the
     * change.
     */
    private List<TopicReply> mReplies;

    /**
     * Read on every bind for the author id and the disabled and closed flags, so setTopDetail must
     * be called before the list shows any row.
     */
    private TopicDetail mDetail;

    private String mUserType;  // 用户权限类型  UserType

    private boolean isShutUp;   //是否被禁言
    private boolean isJoin; //当前登录网络user是否是当前网络的用户

    public TopicReplyAdapter(Context context, List<TopicReply> list, DisplayImageOptions option, DisplayImageOptions topicOption) {
        this.mContext = context;
        this.mReplies = list;
        this.mOptions = option;
        this.mTopicOptions = topicOption;
    }

    public void setTopDetail(TopicDetail detail) {
        this.mDetail = detail;
        notifyDataSetChanged();
    }

    /**
     * A null or unknown role matches neither CREATOR nor MANAGER, because each comparison calls
     * equals on the constant's value rather than on mUserType.
     */
    public void setUserPermission(String userType, boolean isShutUp, boolean isJoin) {

        this.mUserType = userType;
        this.isShutUp = isShutUp;
        this.isJoin = isJoin;
        notifyDataSetChanged();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getCount() {
        return mReplies.size();
    }

    public Object getItem(int position) {
        return mReplies.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_topic_reply, convertView, parent);

        // Final so the click listeners created below capture this row's reply.
        final TopicReply reply = mReplies.get(position);

        //用户名称
        holder.topicUser.setText(reply.getReplyName());
        //用户头像
        ImageLoader.getInstance().displayImage(reply.getReplyPic(), holder.topicUserAvatar, mOptions);
        //点击用户头像事件
        holder.topicUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity activity = ((TopicDetailActivity) mContext);
                // Only the reply's user id is passed; the activity decides what a tap on the
                // avatar does.
                activity.onClickUser(reply.getUserId());

            }
        });
        //是否禁言
        holder.topicUserShutup.setVisibility(reply.isShutup() ? View.VISIBLE : View.GONE);
        //用户等级
        holder.topicLevelName.setText(reply.getReplyLevelName());
        //是否楼主
        holder.topicLandlord.setVisibility(reply.getUserId() == mDetail.getUserId() ? View.VISIBLE : View.GONE);
        //回复层级
        holder.topicReplyFloor.setText(String.format(mContext.getString(R.string.format_reply_floor), reply.getLayer()));
        //回复内容
        holder.topicContent.setText(reply.isDisabled()
                ? mContext.getResources().getString(R.string.desc_reply_is_disabled)
                : reply.getContent());
        //回复图片
        if (reply.getResourceUrls() == null || reply.getResourceUrls().size() == 0 || reply.isDisabled() || mDetail.isDisabled()) {
            // Hides the picture when there are no urls, or when the reply or the whole topic is
            // disabled; otherwise only the first url is loaded.
            holder.topicImg.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(reply.getResourceUrls().get(0), holder.topicImg, mTopicOptions);
            holder.topicImg.setVisibility(View.VISIBLE);
        }

        //被回复 帖子内容
        if (reply.getOrgLayer() == 0) {
            // With an org layer of 0 the quote block is hidden; any other value shows it with that
            // floor number.
            holder.layoutSubTopic.setVisibility(View.GONE);
        } else {
            holder.layoutSubTopic.setVisibility(View.VISIBLE);

            StringBuffer sb = new StringBuffer();
            String content = reply.getOrgContent();
            // The deleted check comes first, so a quoted reply that is both deleted and disabled
            // shows the deleted text.
            if (reply.isOrgDeleted()) {
                content = mContext.getResources().getString(R.string.desc_reply_is_deleted);
            } else if (reply.isOrgDisabled()) {
                content = mContext.getResources().getString(R.string.desc_reply_is_disabled);
            }
            // Builds "回复{layer}楼 {name} : {content}". For layer 3 and the name Tom, the prefix is
            // 5 characters, so userStartIndex is 5 and the name spans 5 to 8.
            sb.append("回复").append(reply.getOrgLayer()).append("楼 ");
            int userStartIndex = sb.length();
            String userName = reply.getOrgPostName();
            sb.append(userName).append(" : ").append(content);
            String replyLine = sb.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(replyLine);

            setUserSpan(builder, replyLine, userName, reply.getOrgUserId(), userStartIndex);
            holder.subTopicContent.setText(builder);

            // LinkMovementMethod is what lets the UserClickSpan on the name receive taps.
            holder.subTopicContent.setMovementMethod(LinkMovementMethod.getInstance());
            // Follows the same rule as the main picture, and a deleted quoted reply also hides its
            // image.
            if (reply.getOrgResourceUrls() == null || reply.getOrgResourceUrls().size() == 0 || reply.isOrgDisabled() || reply.isOrgDeleted() || mDetail.isDisabled()) {
                holder.subTopicImg.setVisibility(View.GONE);
            } else {
                ImageLoader.getInstance().displayImage(reply.getOrgResourceUrls().get(0), holder.subTopicImg, mTopicOptions);
                holder.subTopicImg.setVisibility(View.VISIBLE);
            }
        }
        //回复时间
        holder.topicClock.setText(TimeUtils.getFromatDurationTime(reply.getAddTime()));

        //管理  删除帖子按钮
        if (UserManager.getInstance().isLogin(mContext) &&
                isJoin &&
                (UserType.CREATOR.value().equals(mUserType) ||
                        UserType.MANAGER.value().equals(mUserType) ||
                        UserManager.getInstance().getUserId(mContext) == reply.getUserId())) {
            // Shown only to a logged-in member who is the topic's creator or a manager, or who
            // wrote this reply.
            holder.topicManager.setVisibility(View.VISIBLE);
        } else {
            holder.topicManager.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden; the role check below picks the menu:
        // MENU_TOPIC_REPLY_MANAGER2 or MENU_TOPIC_REPLY_MANAGER for creator and manager depending on
        // whether the reply is disabled, MENU_TOPIC_REPLY_MY for the author.
        holder.topicManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity activity = ((TopicDetailActivity) mContext);
                // The bundle carries the reply id to whichever menu action the user picks.
                Bundle bundle = new Bundle();
                bundle.putLong("replyId", reply.getId());
                // The role is read when the button is tapped, so it uses the permission last set
                // through setUserPermission.
                if (UserType.CREATOR.value().equals(mUserType) || UserType.MANAGER.value().equals(mUserType)) {
                    activity.menuShow(reply.isDisabled() ? TopicDetailActivity.MENU_TOPIC_REPLY_MANAGER2 : TopicDetailActivity.MENU_TOPIC_REPLY_MANAGER, bundle);
                } else if (UserManager.getInstance().getUserId(mContext) == reply.getUserId()) {
                    activity.menuShow(TopicDetailActivity.MENU_TOPIC_REPLY_MY, bundle);
                }
            }
        });

        //回复  回复主题评论
        holder.topicReply.setVisibility(isJoin && !isShutUp && !mDetail.isClosed() && !reply.isDisabled() ? View.VISIBLE : View.GONE);
        // The button is visible only to a member who is not shut up, on a topic that is not closed
        // and a reply that is not disabled. A tap passes the reply id as a string and a title
        // formatted from the floor number and the replier's name.
        holder.topicReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity activity = ((TopicDetailActivity) mContext);
                activity.onClickTopicReply(String.valueOf(reply.getId()), String.format(mContext.getResources().getString(R.string.format_topic_reply_title), reply.getLayer(), reply.getReplyName()));
            }
        });

        return holder.getView();
    }

    /**
     * The search starts at startIndex, the point where the name was appended, so it returns that
     * position; both spans cover the same range, making the name clickable and coloured with
     * color_text_5.
     */
    private void setUserSpan(SpannableStringBuilder builder, String notice, String userName, long userId, int startIndex) {
        int userStart = notice.indexOf(userName, startIndex);
        int userEnd = userStart + userName.length();
        builder.setSpan(new UserClickSpan(userId), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Holds the reply row's child views, looked up once in init after the base init.
     */
    static class ViewHolder extends BaseViewHolder {

        private TextView topicUser;
        private TextView topicLevelName;
        private ImageView topicImg;
        private ImageView topicUserAvatar;
        private TextView topicContent;
        private LinearLayout layoutSubTopic;
        private TextView subTopicContent;
        private ImageView subTopicImg;
        private TextView topicClock;
        private TextView topicManager;
        private TextView topicReply;
        private TextView topicUserShutup;
        private TextView topicLandlord;
        private TextView topicReplyFloor;

        @Override
        public void init(View view) {
            super.init(view);

            this.topicUser = (TextView) view.findViewById(R.id.tv_user_name);
            this.topicLevelName = (TextView) view.findViewById(R.id.tv_user_level_name);
            this.topicImg = (ImageView) view.findViewById(R.id.iv_topic_img);
            this.topicUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);
            this.topicContent = (TextView) view.findViewById(R.id.tv_topic_content);
            this.layoutSubTopic = (LinearLayout) view.findViewById(R.id.layout_sub_topic);
            this.subTopicContent = (TextView) view.findViewById(R.id.tv_sub_topic_content);
            this.subTopicImg = (ImageView) view.findViewById(R.id.iv_sub_topic_img);
            this.topicClock = (TextView) view.findViewById(R.id.tv_topic_clock);
            this.topicManager = (TextView) view.findViewById(R.id.tv_reply_manager);
            this.topicReply = (TextView) view.findViewById(R.id.tv_reply);
            this.topicUserShutup = (TextView) view.findViewById(R.id.tv_user_shutup);
            this.topicLandlord = (TextView) view.findViewById(R.id.tv_topic_landlord);
            this.topicReplyFloor = (TextView) view.findViewById(R.id.tv_topic_reply_floor);

        }
    }

    /**
     * Opens UserInfoOtherActivity for the captured user, passing the id as a string extra named
     * userId.
     */
    private class UserClickSpan extends ClickableSpan {

        private long userId;

        public UserClickSpan(long userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {

            Intent intent = new Intent(mContext, UserInfoOtherActivity.class);
            intent.putExtra("userId", String.valueOf(userId));
            mContext.startActivity(intent);
        }

        /**
         * Keeps the parent's link styling but switches off its underline, so the name stands out
         * by colour only.
         */
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
