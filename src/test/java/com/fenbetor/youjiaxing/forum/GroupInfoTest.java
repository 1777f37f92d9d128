/*
 * Checks what a group's info screen shows to a plain member and where its member and invite links
 * lead, then covers the member list screen, making a member a manager, and answering invitations
 * from the notice list. The info test reaches the screen through the forum's other-groups page and
 * the topic screen, and compares dates, labels and member counts with the server's answers. Web
 * pages are checked by the URL their web view loaded last, through loaded. The invitation test
 * waits for the pushed invitations to land in the local message store before opening the notices,
 * and afterwards reads back the answer state saved with each notice.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.net.model.MessageType;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.GroupInviationActivity;
import com.fenbetor.youjiaxing.activity.GroupMemberActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.google.gson.JsonElement;

/** A group's info screen, its member page, inviting friends and answering an invitation. */
public class GroupInfoTest extends ForumTestCase {

    /** The seed user 秦岭骑士, creator of 秦岭自驾游. */
    private static final long QINLING_RIDER = 10002;

    @Test
    public void showsTheGroupItsMembersAndTheInvitePages() {
        long me = loginWithQQ();
        // Joining 秦岭自驾游 first makes me a member, which decides the leave and invite options
        // checked below.
        api("/api/groupUsers/applyGroup?gid=" + QINLING + "&code=" + code());
        MainActivity main = openForum();
        ListView others = (ListView) page(main, 3).getView().findViewById(R.id.listView);
        waitUntil("other groups", () -> titles(others).contains("秦岭自驾游"));
        clickItem(others, titles(others).indexOf("秦岭自驾游"));
        TopicActivity topics = next(main, TopicActivity.class);
        click(topics, R.id.ll_group_header);
        GroupInfoActivity info = next(topics, GroupInfoActivity.class);
        waitUntil("the group's info", () -> "秦岭自驾游".equals(text(info, R.id.tv_title_content)));

        long created = api("/api/groupUsers/groupInfo/" + QINLING).get("addTime").getAsLong();
        // addTime is in milliseconds; its yyyy-MM-dd form, in the default time zone, must equal
        // the first 10 characters of the shown date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(created)), text(info, R.id.tv_date).substring(0, 10));
        assertEquals("秦岭骑士", text(info, R.id.tv_user_name));
        assertEquals("自驾游 | 摄影 | 徒步", shown(info.findViewById(R.id.flowlayout)));
        int members = api("/api/groupUsers/groupInfo/" + QINLING).get("totalPeople").getAsInt();
        assertEquals("小组成员（" + members + "）", text(info, R.id.tv_member_count));
        // The header shows at most six member avatars: with 9 members it holds 6, with 3 it holds
        // 3.
        assertEquals(Math.min(6, members), ((ViewGroup) info.findViewById(R.id.layout_group_members_header)).getChildCount());
        // a member of a user's group: leave and invite, no editing or dissolving
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_exit).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_invitation).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_dissolve).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_group_label_update).getVisibility());

        // the member page
        click(info, R.id.layout_group_members);
        WebViewActivity memberPage = next(info, WebViewActivity.class);
        assertEquals("小组成员", text(memberPage, R.id.tv_title_content));
        // The member page gets group, user, userType=normal and code in its query.
        assertEquals("file:///android_asset/html/pages/memberList.html?groupId=" + QINLING + "&userId=" + me
                + "&userType=normal&code=" + code(), loaded(memberPage.getWindow().getDecorView()));

        // inviting friends: those I follow, then my fans
        click(info, R.id.layout_invitation);
        GroupInviationActivity invite = next(info, GroupInviationActivity.class);
        assertEquals("邀请好友", text(invite, R.id.tv_title_content));
        ViewPager tabs = (ViewPager) invite.findViewById(R.id.pager);
        String query = "?code=" + code() + "&userId=" + me + "&groupId=" + QINLING + "&invite=yes";
        assertEquals("file:///android_asset/html/pages/myWatchs.html" + query, loaded(pageView(invite, 0)));
        // Switching without animation and idling briefly lets the second page's web view load
        // before its URL is read.
        tabs.setCurrentItem(1, false);
        idleFor(10);
        assertEquals("file:///android_asset/html/pages/myFans.html" + query, loaded(pageView(invite, 1)));

        // the topic screen's member link opens the same page
        click(topics, R.id.tv_member);
        // The greedy pattern removes everything up to the last slash, leaving memberList.html and
        // its query, as long as the query holds no slash.
        assertEquals("memberList.html?groupId=" + QINLING + "&userId=" + me + "&userType=normal&code=" + code(),
                next(topics, WebViewActivity.class).getIntent().getStringExtra("url").replaceAll(".*/", ""));
    }

    @Test
    public void theMemberScreenListsAGroupsMembersWhenStartedByItsIntent() {
        loginWithQQ();
        GroupMemberActivity members = launch(GroupMemberActivity.class,
                new android.content.Intent(app, GroupMemberActivity.class).putExtra("groupId", OFFICIAL));
        ListView list = (ListView) members.findViewById(R.id.listView);
        // Waiting for at least four rows ensures the first three checked below are loaded.
        waitUntil("the members", () -> count(list) >= 4);
        assertEquals("西安老司机 | 组长 | 管理", rows(list).get(0));
        assertEquals("秦岭骑士 | 管理员 | 管理", rows(list).get(1));
        assertEquals("小鹿开车 | 管理", rows(list).get(2));
        // The manage button on a member's row opens the menu of management actions.
        click(row(list, 2), R.id.tv_manage);
        assertEquals(java.util.Arrays.asList("成员管理", "踢出小组", "设为管理员", "禁言"), menu());
    }

    @Test
    public void theCreatorMakesAMemberAManager() {
        long member = loginWithQQ();
        // The member's code is kept because the second login replaces the session, so newGroup
        // runs as the second user while the first user still joins through this code.
        String memberCode = code();
        loginWithQQ();
        long group = newGroup("管理员" + Long.toString(System.nanoTime(), 36));
        api("/api/groupUsers/applyGroup?gid=" + group + "&code=" + memberCode);
        // A one-element array lets the callback lambda hand back the reply.
        BaseResponse[] reply = new BaseResponse[1];
        new ApiGroup().groupUserSetManager(app, "test", member, group, r -> reply[0] = r, e -> fail(e.toString()));
        waitUntil("the reply", () -> reply[0] != null);
        String role = null;
        for (JsonElement m : api("/api/groupUsers/members/" + group).getAsJsonArray("list")) {
            if (m.getAsJsonObject().get("userId").getAsLong() == member) {
                role = m.getAsJsonObject().get("type").getAsString();
            }
        }
        assertEquals("manager", role);
    }

    @Test
    public void answersInvitationsFromTheNotices() {
        long me = loginWithQQ();
        // the invitations reach the app as pushes; the app fetches and stores the notices
        server.invite(BAOJI, QINLING_RIDER, me);
        server.invite(FENGTIAN, QINLING_RIDER, me);
        MessageDao stored = new MessageDao(app);
        // Both invitations must be stored before the notice screen opens, or its list would start
        // incomplete.
        waitUntil("the invitations stored", () -> stored.loadMoreMessagesFromDB(me, -1, 20, MessageType.PRI.value()).size() == 2);

        MyNoticeListActivity notices = launch(MyNoticeListActivity.class);
        ListView list = shownList(notices);
        assertEquals(2, rows(list).size());
        // Row 1 is the earlier 宝鸡车友会 invitation; the later one sits on top at row 0.
        assertTrue(rows(list).get(1), rows(list).get(1).startsWith("您的好友 秦岭骑士 邀请您加入 宝鸡车友会\r\n  点击  \"同意\"  加入该小组，点击  \"拒绝\"  ，拒绝用户邀请"));
        link(row(list, 1), "同意");
        waitUntil("the answer", () -> rows(list).get(1).contains("您已加入 宝鸡车友会 小组"));
        // The server's join flag confirms that agreeing really joined the group.
        assertTrue(api("/api/groupUsers/groupInfo/" + BAOJI + "?code=" + code()).get("join").getAsBoolean());

        link(row(list, 0), "拒绝");
        waitUntil("the answer", () -> rows(list).get(0).contains("您已拒绝加入 丰田车友群 小组"));
        assertFalse(api("/api/groupUsers/groupInfo/" + FENGTIAN + "?code=" + code()).get("join").getAsBoolean());
        // the answers are kept with the notices
        List<Message> kept = stored.loadMoreMessagesFromDB(me, -1, 20, MessageType.PRI.value());
        // kept follows the list order: the refused 丰田车友群 invitation is stored as -1, the accepted
        // 宝鸡车友会 one as 1.
        assertEquals(-1, kept.get(0).getGroupInventState());
        assertEquals(1, kept.get(1).getGroupInventState());
    }

    /** The list of the notice page on screen (the pager's child at its left edge). */
    private static ListView shownList(MyNoticeListActivity notices) {
        ViewGroup pager = (ViewGroup) notices.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager keeps pages beside the shown one; only the shown page starts at the left
            // edge with a real width.
            if (page.getLeft() == 0 && page.getWidth() > 0) {
                return (ListView) page.findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no notice page shown");
    }

    /** Taps the link of a notice row's text that reads so. */
    private static void link(View row, String label) {
        TextView text = (TextView) row.findViewById(R.id.tv_message);
        Spanned spanned = (Spanned) text.getText();
        // Finds the first clickable span whose covered text contains the label and calls its
        // onClick directly, as a tap on that text would.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(label)) {
                span.onClick(text);
                // Idling lets the answer the click starts reach the list before the caller polls
                // it.
                idleFor(10);
                return;
            }
        }
        throw new AssertionError("no link " + label + " in " + spanned);
    }

    private static View pageView(GroupInviationActivity invite, int position) {
        ViewPager tabs = (ViewPager) invite.findViewById(R.id.pager);
        // Asks the pager's adapter for the fragment at that position and returns its view.
        Fragment page = (Fragment) tabs.getAdapter().instantiateItem(tabs, position);
        return page.getView();
    }

    /** The URL the web view inside a screen or page loaded last. */
    private static String loaded(View root) {
        // Only the first WebView that find returns under root is read.
        return shadowOf(find(root, WebView.class)).getLastLoadedUrl();
    }
}
