/*
 * Turns a list of private notices into rows of styled, clickable text. For each Message, getView
 * calls convertMsg, which picks a sentence template by the message's action. It builds the plain
 * text in a StringBuffer, noting where each name or title starts, then wraps the text in a
 * SpannableStringBuilder and adds click and colour spans over those ranges through setUserSpan,
 * setGroupSpan and setTopicSpan. Tapping a user, group or topic range starts an activity from
 * mContext, while the agree and refuse ranges of a pending group invite report the row position to
 * the OnNoticeClickListener. Reply notices also get a second line from convertSubMsg, and the
 * message list belongs to the caller and is changed through addMessages and clearMessages.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.net.model.MessageAction;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.database.YJXDatabaseHelper.MessageColumns;
import com.fenbetor.youjiaxing.listener.OnNoticeClickListener;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PriNoticeAdapter extends BaseAdapter {
    private static final String TAG = "PriNoticeAdapter";

    private Context mContext;
    private OnNoticeClickListener noticeClickListener;
    /**
     * The constructor replaces this empty list with the caller's list, so every later read,
     * addMessages and clearMessages acts on that same caller-owned list.
     */
    private List<Message> messages = new ArrayList<Message>();


    /**
     * The list is stored without copying, so the caller and the adapter share it; the listener is
     * only used by the agree and refuse spans of pending group invites.
     */
    public PriNoticeAdapter(Context context, List<Message> objects, OnNoticeClickListener noticeClickListener) {
        this.mContext = context;
        this.messages = objects;
        this.noticeClickListener = noticeClickListener;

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
        // The position doubles as the id, so ids are only stable while the list is not reordered
        // or trimmed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder comes from the shared BaseViewHolder helper for the list_notice_private
        // layout, with convertView passed in so a recycled row can be reused.
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_notice_private, convertView, parent);
        Message message = (Message) getItem(position);
        // The position is passed down so that the agree and refuse spans of an invite can tell the
        // listener which row was tapped.
        holder.noticeView.setText(convertMsg(message, position));
        // ClickableSpan ranges only react to taps when the TextView uses LinkMovementMethod, so
        // this has to be set on every bind together with the new text.
        holder.noticeView.setMovementMethod(LinkMovementMethod.getInstance());

        holder.clockView.setText(TimeUtils.getFromatDurationTime(message.getAddTime()));
        // Only reply notices get the second line, which links the replied topic and its group.
        if (MessageAction.POST_ANSWER.value().equals(message.getAction())) {
            holder.subNoticeView.setVisibility(View.VISIBLE);
            holder.subNoticeView.setText(convertSubMsg(message));
            holder.subNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            // Rows are recycled, so a view that last showed a reply must hide the sub line again,
            // or it would keep the old text.
            holder.subNoticeView.setVisibility(View.GONE);
        }
        return holder.getView();
    }

    /**
     * Finds the group name by searching the finished text from startIndex, then covers that range
     * with a GroupClickSpan and the link colour. For example, with a 3-character prefix and the
     * group "Cats", the search from 3 returns 3 and the span covers 3 to 7. Starting the search at
     * the recorded offset keeps it from matching the same words earlier in the line, such as
     * inside a quoted title.
     */
    private void setGroupSpan(SpannableStringBuilder spannableStringBuilder, String noticeLine, String subStr, long groupId, int startIndex) {
        int startGroup = noticeLine.indexOf(subStr, startIndex);
        int endGroup = startGroup + subStr.length();
        spannableStringBuilder.setSpan(new GroupClickSpan(groupId), startGroup, endGroup, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), startGroup, endGroup, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * Same search as setGroupSpan, but it skips the span entirely when subStr is empty. Title
     * links are built with showUnderline false, so they look like the other coloured names.
     */
    private void setTopicSpan(SpannableStringBuilder spannableStringBuilder, String noticeLine, String subStr, long topicId, int topicReplyLayer, int startIndex) {
        if (!TextUtils.isEmpty(subStr)) {
            int startTopic = noticeLine.indexOf(subStr, startIndex);
            int endTopic = startTopic + subStr.length();
            spannableStringBuilder.setSpan(new TopicClickSpan(topicId, topicReplyLayer, false), startTopic, endTopic, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), startTopic, endTopic, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Same search-and-mark steps as setGroupSpan, but the click opens the sender's profile;
     * callers pass startIndex 0 when the name leads the sentence, or the length of the prefix when
     * a fixed phrase comes first.
     */
    private void setUserSpan(SpannableStringBuilder spannableStringBuilder, String noticeLine, String subStr, long userId, int startIndex) {
        int startUser = noticeLine.indexOf(subStr, startIndex);
        int endUser = startUser + subStr.length();
        spannableStringBuilder.setSpan(new UserClickSpan(userId), startUser, endUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), startUser, endUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds the reply notice's second line: the topic title, a fixed connector phrase, then the
     * group name. Both names are linked.
     */
    private SpannableStringBuilder convertSubMsg(Message message) {
        String subStr1 = " 来自 ";
        int startIndex;
        StringBuffer buffer = new StringBuffer();
        startIndex = 0;
        buffer.append(message.getTitle());
        buffer.append(subStr1);
        // This records where the group name starts, so the group search skips past the title. For
        // example, if the title were "Cats" and the group "Cats", a search from 0 would land on
        // the title instead of the group.
        int groupStartIndex = buffer.length();
        buffer.append(message.getGroupName());
        String showNoticeStr = buffer.toString();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
        // The raw title is linked, and setTopicSpan leaves this line without a topic link when the
        // title is empty.
        setTopicSpan(spannableStringBuilder, showNoticeStr, message.getTitle(), message.getMainPostId(), message.getLayer(), startIndex);
        setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
        return spannableStringBuilder;

    }

    /**
     * Picks a template by comparing the message's action with each MessageAction value in turn,
     * and the first match wins. If no branch matches, spannableStringBuilder stays null and null
     * is returned to setText. startIndex and the other offsets are always measured on the buffer
     * before toString, so they line up with showNoticeStr exactly.
     */
    private SpannableStringBuilder convertMsg(Message message, int position) {
        SpannableStringBuilder spannableStringBuilder = null;
        int startIndex = 0;
        String showNoticeStr;
        String msgAction = message.getAction();
        // The BASIC_* actions show a fixed resource string with no links, so no offsets are
        // needed.
        if (MessageAction.BASIC_CHANGE_LICENSE.value().equals(message.getAction())) {
            String subStr1 = mContext.getString(R.string.desc_basic_change_license);
            spannableStringBuilder = new SpannableStringBuilder(subStr1);
        } else if (MessageAction.BASIC_TRANSGRESS.value().equals(message.getAction())) {
            String subStr1 = mContext.getString(R.string.desc_basic_transgress);
            spannableStringBuilder = new SpannableStringBuilder(subStr1);
        } else if (MessageAction.BASIC_OVERDUE.value().equals(message.getAction())) {
            String subStr1 = mContext.getString(R.string.desc_basic_overdue);
            spannableStringBuilder = new SpannableStringBuilder(subStr1);
        } else if (MessageAction.BASIC_LIMITED.value().equals(message.getAction())) {
            String subStr1 = mContext.getString(R.string.desc_basic_limited);
            spannableStringBuilder = new SpannableStringBuilder(subStr1);
        } else if (MessageAction.BASIC_PAY.value().equals(message.getAction())) {
            String subStr1 = mContext.getString(R.string.desc_basic_pay);
            spannableStringBuilder = new SpannableStringBuilder(subStr1);
        } else if (MessageAction.POST_ANSWER.value().equals(message.getAction())) {
            //回复
            String subStr1 = " 回复 ";
            // The reply content is quoted but not linked; only the sender's name, which starts the
            // line, gets a span.
            String subStr2 = " \"" + message.getContent() + "\"";

            StringBuffer buffer = new StringBuffer();
            buffer.append(message.getSendUserName());

            buffer.append(subStr1);
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setUserSpan(spannableStringBuilder, showNoticeStr, message.getSendUserName(), message.getSendUserId(), startIndex);

        } else if (MessageAction.POST_BLOCK.value().equals(msgAction)) {
            //屏蔽
            String subStr1 = "您的话题 ";
            String subStr2 = " 被 ";
            String subStr3 = " 管理员屏蔽";
            String subStr4 = " \"" + message.getTitle() + "\" ";


            StringBuffer buffer = new StringBuffer();
            buffer.append(subStr1);
            // startIndex is taken before the quoted title is appended. With the 5-character prefix
            // and title "Hi", subStr4 is space, quote, Hi, quote, space (6 characters), so the
            // topic range is 5 to 11.
            startIndex = buffer.length();
            buffer.append(subStr4);
            buffer.append(subStr2);
            // The group offset is recorded after the title and connector, so a group name that
            // also appears inside the title is not matched there.
            int groupStartIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr3);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            // subStr4 is searched instead of the bare title, so the link covers the quotes and
            // padding spaces around the title as well.
            setTopicSpan(spannableStringBuilder, showNoticeStr, subStr4, message.getMainPostId(), message.getLayer(), startIndex);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);

        } else if (MessageAction.POST_UNBLOCK.value().equals(msgAction)) {
            //解除屏蔽
            String subStr1 = "您的话题 ";
            String subStr2 = " 被 ";
            String subStr3 = " 管理员解除屏蔽";
            String subStr4 = " \"" + message.getTitle() + "\" ";


            StringBuffer buffer = new StringBuffer();
            buffer.append(subStr1);
            // Same layout and offsets as the block notice; only the closing phrase differs, so
            // both linked ranges fall in the same places.
            startIndex = buffer.length();
            buffer.append(subStr4);
            buffer.append(subStr2);
            int groupStartIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr3);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setTopicSpan(spannableStringBuilder, showNoticeStr, subStr4, message.getMainPostId(), message.getLayer(), startIndex);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);

        } else if (MessageAction.POST_DELETE.value().equals(message.getAction())) {
            //话题删除
            if (message.getSendUserId() == message.getReceiveUserId()) {
                String subStr1 = "您发表的话题 ";
                String subStr2 = " 已被本人删除。";
                String subStr3 = " \"" + message.getTitle() + "\" ";
                StringBuffer buffer = new StringBuffer();
                buffer.append(subStr1);
                buffer.append(subStr3);
                buffer.append(subStr2);
                showNoticeStr = buffer.toString();
                // No spans are set in this branch, so this notice text has no links.
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            } else {
                String subStr1 = "您发表的话题 ";
                String subStr2 = " 被 ";
                String subStr3 = " 管理员删除。因您违反了社区规范，如有疑问，请拨打客服电话000-00000000，服务时间：周一至周五9：00-18：00";
                String subStr4 = " \"" + message.getTitle() + "\" ";
                StringBuffer buffer = new StringBuffer();
                buffer.append(subStr1);
                buffer.append(subStr4);
                buffer.append(subStr2);
                // Here startIndex marks the group name rather than the title, because only the
                // group is linked in this wording.
                startIndex = buffer.length();
                buffer.append(message.getGroupName());
                buffer.append(subStr3);
                showNoticeStr = buffer.toString();
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
                setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
            }

        } else if (MessageAction.POST_REPLY_DELETE.value().equals(message.getAction())) {
            //回复删除
            if (message.getSendUserId() == message.getReceiveUserId()) {

                String subStr1 = "您发表的回复 ";
                String subStr2 = " 已被本人删除。";
                String subStr3 = " \"" + message.getPostContent() + "\"";
                StringBuffer buffer = new StringBuffer();
                buffer.append(subStr1);
                buffer.append(subStr3);
                buffer.append(subStr2);
                showNoticeStr = buffer.toString();
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            } else {

                String subStr1 = "您在 ";
                String subStr2 = " 中发表的回复 ";
                String subStr3 = " 被 ";
                String subStr4 = " 管理员删除，因您违反了社区规范。如有疑问，请拨打客服电话000-00000000，服务时间：周一至周五9：00至18：00。";
                String subStr6 = " \"" + message.getTitle() + "\" ";
                String subStr5 = " \"" + message.getPostContent() + "\"";
                StringBuffer buffer = new StringBuffer();
                buffer.append(subStr1);
                // startIndex points at the quoted topic title, which comes right after the
                // 3-character prefix; the quoted reply content that follows is not linked.
                startIndex = buffer.length();
                buffer.append(subStr6);

                buffer.append(subStr2);
                buffer.append(subStr5);
                buffer.append(subStr3);
                int groupStartIndex = buffer.length();
                buffer.append(message.getGroupName());
                buffer.append(subStr4);
                showNoticeStr = buffer.toString();
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
                // The topic link uses the main post id and layer of the message, so tapping the
                // title opens the topic that held the deleted reply.
                setTopicSpan(spannableStringBuilder, showNoticeStr, subStr6, message.getMainPostId(), message.getLayer(), startIndex);
                setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
            }

        } else if (MessageAction.POST_CLOSE.value().equals(message.getAction())) {
            //关闭
            String subStr1 = "您的话题 ";
            String subStr2 = " 被 ";
            String subStr3 = " 管理员关闭";
            String subStr4 = " \"" + message.getTitle() + "\" ";

            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(subStr4);
            buffer.append(subStr2);
            int groupStartIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr3);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setTopicSpan(spannableStringBuilder, showNoticeStr, subStr4, message.getMainPostId(), message.getLayer(), startIndex);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
        } else if (MessageAction.POST_REPORT.value().equals(message.getAction())) {
            //话题举报
            String subStr1 = " 小组的话题 ";
            String subStr2 = " 被用户举报。";
            String subStr4;
            // The read label comes from resources and is later quoted and padded like a title, so
            // it reads as a separate link at the end of the line.
            String readLabel = mContext.getString(R.string.desc_post_read);
            String subStr3 = " \"" + message.getTitle() + "\" ";
            subStr4 = " \"" + readLabel + "\" ";
            StringBuffer buffer = new StringBuffer();
            // This wording starts with the group name, so the group search begins at 0.
            startIndex = 0;
            buffer.append(message.getGroupName());
            buffer.append(subStr1);
            // The title offset is taken after the group name and connector, so a title search
            // cannot land inside the group name.
            int topicStartIndex = buffer.length();
            buffer.append(subStr3);
            buffer.append(subStr2);

            // readStartIndex and readEndIndex bracket only the read label. That second topic link
            // opens the same post as the title link.
            int readStartIndex = buffer.length();
            buffer.append(subStr4);
            int readEndIndex = buffer.length();
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            // The group, title and read ranges are disjoint, because each search or offset starts
            // after the text before it.
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
            setTopicSpan(spannableStringBuilder, showNoticeStr, subStr3, message.getMainPostId(), message.getLayer(), topicStartIndex);
            // The range covers the quoted read label, including its surrounding spaces and quotes.
            spannableStringBuilder.setSpan(new TopicClickSpan(message.getMainPostId(), message.getLayer(), true), readStartIndex, readEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The read range is marked from its recorded offsets rather than by searching, since
            // the label text is known to sit exactly there.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), readStartIndex, readEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (MessageAction.GROUP_SHUTUP.value().equals(message.getAction())) {
            // The group name follows a 3-character prefix, so startIndex is 3 and a group named
            // "Cats" is linked over 3 to 7.
            String subStr1 = "您在 ";
            String subStr2 = " 内被管理员禁言。";

            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
        } else if (MessageAction.GROUP_UNSHUTUP.value().equals(message.getAction())) {
            // Same offsets as the mute notice; only the closing phrase differs.
            String subStr1 = "您在 ";
            String subStr2 = " 内被管理员解除禁言。";

            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);

        } else if (MessageAction.GROUP_UP.value().equals(message.getAction())) {
            //用户被升为管理员
            String subStr1 = "您在 ";
            String subStr2 = " 内被组长升为管理员。";

            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
        } else if (MessageAction.GROUP_DOWN.value().equals(message.getAction())) {
            //用户被解除管理员权限
            String subStr1 = "您在 ";
            String subStr2 = " 内被组长解除管理员。";

            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
        } else if (MessageAction.GROUP_KICK.value().equals(message.getAction())) {
            //被踢出小组
            String subStr1 = "你已被 ";
            String subStr2 = " 管理员移出该小组。";
            StringBuffer buffer = new StringBuffer();

            buffer.append(subStr1);
            startIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), startIndex);
        } else if (MessageAction.GROUP_SIGNOUT.value().equals(message.getAction())) {
                //成员退出
            String subStr1 = " 从您的 ";
            String subStr2 = " 中退出";
            StringBuffer buffer = new StringBuffer();
            startIndex = 0;
            buffer.append(message.getSendUserName());
            buffer.append(subStr1);
            int groupStartIndex = buffer.length();
            buffer.append(message.getGroupName());
            buffer.append(subStr2);
            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setUserSpan(spannableStringBuilder, showNoticeStr, message.getSendUserName(), message.getSendUserId(), startIndex);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);

        } else if (MessageAction.GROUP_INVENT.value().equals(message.getAction())) {
            //小组邀请
            if (message.getGroupInventState() == MessageColumns.GROUP_INVENT_NOT_DEAL) {
                String subStr1 = "您的好友 ";
                String subStr2 = " 邀请您加入 ";
                // The line break and two spaces put the actions on a second, indented line below
                // the invite sentence.
                String subStr3 = "\r\n  ";
                String subStr4 = "点击 ";
                String subStr5 = " 加入该小组，点击 ";
                String subStr6 = " ，拒绝用户邀请";
                String subStr7 = " \"" + mContext.getString(R.string.desc_group_invent_agree) + "\" ";
                String subStr8 = " \"" + mContext.getString(R.string.desc_group_invent_refuse) + "\" ";

                StringBuffer buffer = new StringBuffer();
                buffer.append(subStr1);
                // startIndex marks the sender name after the 5-character prefix, and
                // groupStartIndex marks the invited group after the next connector.
                startIndex = buffer.length();
                buffer.append(message.getSendUserName());
                buffer.append(subStr2);
                int groupStartIndex = buffer.length();

                buffer.append(message.getGroupName());
                buffer.append(subStr3);
                buffer.append(subStr4);
                // The action label offsets are recorded directly around each append, so the agree
                // and refuse ranges do not depend on a text search.
                int startIndex7 = buffer.length();
                buffer.append(subStr7);
                int endIndex7 = buffer.length();
                buffer.append(subStr5);
                int startIndex8 = buffer.length();
                buffer.append(subStr8);
                int endIndex8 = buffer.length();
                buffer.append(subStr6);


                showNoticeStr = buffer.toString();
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
                setUserSpan(spannableStringBuilder, showNoticeStr, message.getSendUserName(), message.getSendUserId(), startIndex);
                setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
                // Both action spans store the row position. AgreeClickSpan and RefuseClickSpan
                // keep ClickableSpan's default drawing, so unlike the name links these labels are
                // underlined.
                spannableStringBuilder.setSpan(new AgreeClickSpan(position), startIndex7, endIndex7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), startIndex7, endIndex7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new RefuseClickSpan(position), startIndex8, endIndex8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_text_5)), startIndex8, endIndex8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String subStr1 = "您的好友 ";
                String subStr2 = " 邀请您加入 ";
                String subStr3 = "\r\n  ";
                String subStr4 = "您已加入 ";
                String subStr5 = "您已拒绝加入 ";
                String subStr6 = " 小组";


                StringBuffer buffer = new StringBuffer();
                int groupStartIndex;

                // The agreed state picks the joined wording; every other non-pending state gets
                // the refused wording.
                if (message.getGroupInventState() == MessageColumns.GROUP_INVENT_AGREED) {
                    buffer.append(subStr1);
                    startIndex = buffer.length();
                    buffer.append(message.getSendUserName());
                    buffer.append(subStr2);

                    // The group name is appended twice in this line. The recorded offset makes
                    // setGroupSpan link the first one, in the invite sentence, and leaves the
                    // repeat in the outcome line plain.
                    groupStartIndex = buffer.length();
                    buffer.append(message.getGroupName());
                    buffer.append(subStr3);
                    buffer.append(subStr4);
                    buffer.append(message.getGroupName());
                    buffer.append(subStr6);
                } else {
                    buffer.append(subStr1);
                    startIndex = buffer.length();
                    buffer.append(message.getSendUserName());
                    buffer.append(subStr2);

                    groupStartIndex = buffer.length();
                    buffer.append(message.getGroupName());
                    buffer.append(subStr3);
                    buffer.append(subStr5);
                    buffer.append(message.getGroupName());
                    buffer.append(subStr6);
                }

                showNoticeStr = buffer.toString();
                spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
                setUserSpan(spannableStringBuilder, showNoticeStr, message.getSendUserName(), message.getSendUserId(), startIndex);
                setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
            }


        } else if (MessageAction.GROUP_REPLYEVENT.value().equals(message.getAction())) {
            //好友回复小组邀请
            String subStr1 = "您的好友 ";
            String subStr2 = " 同意加入 ";
            String subStr3 = " 拒绝加入 ";
            String subStr4 = " 。";


            StringBuffer buffer = new StringBuffer();
            int groupStartIndex;
            // Any content containing "true" gives the agree wording; everything else, "false"
            // included, gives the refuse wording. Both wordings put the sender and group at the
            // same kind of offsets.
            if (message.getContent().contains("true")) {
                buffer.append(subStr1);
                startIndex = buffer.length();
                buffer.append(message.getSendUserName());
                buffer.append(subStr2);

                groupStartIndex = buffer.length();
                buffer.append(message.getGroupName());
                buffer.append(subStr4);
            } else {
                buffer.append(subStr1);
                startIndex = buffer.length();
                buffer.append(message.getSendUserName());
                buffer.append(subStr3);

                groupStartIndex = buffer.length();
                buffer.append(message.getGroupName());
                buffer.append(subStr4);
            }

            showNoticeStr = buffer.toString();
            spannableStringBuilder = new SpannableStringBuilder(showNoticeStr);
            setUserSpan(spannableStringBuilder, showNoticeStr, message.getSendUserName(), message.getSendUserId(), startIndex);
            setGroupSpan(spannableStringBuilder, showNoticeStr, message.getGroupName(), message.getGroupId(), groupStartIndex);
        }
        // This is null for an action that matched no branch.
        return spannableStringBuilder;
    }


    /**
     * Appends to the shared list, then the caller needs to call notifyDataSetChanged for the list
     * to show the new rows.
     */
    public void addMessages(List<Message> messages) {
        this.messages.addAll(messages);
    }

    /**
     * Empties the caller's list as well, since it is the same object, and needs a
     * notifyDataSetChanged afterwards to refresh the view.
     */
    public void clearMessages() {
        this.messages.clear();
    }

    /**
     * Holds the three text views of a row so that recycled rows skip findViewById; init runs on
     * the inflated row view.
     */
    static class ViewHolder extends BaseViewHolder {

        private EmojiconTextView noticeView;
        private TextView clockView;
        private EmojiconTextView subNoticeView;

        @Override
        public void init(View view) {
            super.init(view);
            // The two message lines are emoji-capable views, so names and titles containing emoji
            // render in both.
            noticeView = (EmojiconTextView) view.findViewById(R.id.tv_message);
            clockView = (TextView) view.findViewById(R.id.tv_clock);
            subNoticeView = (EmojiconTextView) view.findViewById(R.id.tv_sub_message);
        }

    }

    private class ProfileClickSpan extends ClickableSpan {

        public ProfileClickSpan() {

        }

        @Override
        public void onClick(View widget) {
            Toast.makeText(mContext, "协议点击", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens the profile of the stored user id; each span keeps its own id, so one notice can link
     * several users.
     */
    private class UserClickSpan extends ClickableSpan {
        private long userId;

        public UserClickSpan(long userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {

            Intent intent = new Intent(mContext, UserInfoOtherActivity.class);
            // The id is sent as a String extra, so the receiving activity has to read it as a
            // string.
            intent.putExtra("userId", String.valueOf(userId));
            mContext.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and underline, and the underline is turned off
            // afterwards.
            super.updateDrawState(ds);
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens the group page for the stored group id.
     */
    private class GroupClickSpan extends ClickableSpan {
        private long groupId;

        public GroupClickSpan(long groupId) {
            this.groupId = groupId;
        }

        @Override
        public void onClick(View widget) {
            Intent groupInfoIntent = new Intent(mContext, GroupInfoActivity.class);
            // Unlike the user and topic ids, the group id goes as a long extra.
            groupInfoIntent.putExtra("groupId",groupId);
            mContext.startActivity(groupInfoIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // 去掉下划线
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens a topic at a reply layer. The same class serves the title links and the report read
     * link, which differ only in showUnderline.
     */
    private class TopicClickSpan extends ClickableSpan {
        private boolean showUnderline;
        private long topicId;
        private int topicReplyLayer;

        public TopicClickSpan(long topicId, int topicReplyLayer, boolean showUnderline) {
            this.topicId = topicId;
            this.topicReplyLayer = topicReplyLayer;
            this.showUnderline = showUnderline;
        }

        @Override
        public void onClick(View widget) {
            Intent topicIntent = new Intent(mContext, TopicDetailActivity.class);
            // topicId is passed as a String and the layer as an int; the receiving activity has to
            // read each with a matching type.
            topicIntent.putExtra("topicId", String.valueOf(topicId));
            topicIntent.putExtra("topicReplyLayer", topicReplyLayer);
            mContext.startActivity(topicIntent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The title links pass false, and the report read link passes true.
            ds.setUnderlineText(showUnderline);
        }
    }

    /**
     * Reports an agree tap for the invite in the row bound at this position. This is the only
     * click path that does not start an activity itself.
     */
    private class AgreeClickSpan extends ClickableSpan {
        private int position;

        public AgreeClickSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View widget) {

            // The position is the one captured when the row's text was built.
            noticeClickListener.onAgreeClick(position);
        }
    }

    /**
     * Counterpart of AgreeClickSpan for the refuse label, sending the same captured row position
     * to onRefuseClick.
     */
    private class RefuseClickSpan extends ClickableSpan {

        private int position;

        public RefuseClickSpan(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            noticeClickListener.onRefuseClick(position);
        }
    }

}
