/*
 * Covers the forum as a guest, its paged list of other groups, and its failures. A guest sees the
 * recommended and city groups, but every action tried here that needs an account starts
 * LoginActivity, and a group opened read-only hides its managing rows. The other-groups page loads
 * twenty groups at a time. An unreachable server shows a failure that a tap retries, and an auth
 * code the server rejects sends the user to log in. The tests build on ForumTestCase's helpers for
 * pages, rows and direct server calls.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import cn.com.renvetra.net.config.UrlConstant;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.activity.GroupSearchActivity;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/** The forum's group lists for guests, their pages, and network errors and expired logins. */
public class ForumRulesTest extends ForumTestCase {

    @Test
    public void guestsSeeTheGroupsAndAreAskedToLogInToTakePart() {
        MainActivity main = openForum();
        Fragment my = page(main, 0);
        // The recommended groups load asynchronously, and tv_group1 getting text marks them
        // loaded.
        waitUntil("the recommended groups", () -> ((TextView) my.getView().findViewById(R.id.tv_group1)).length() > 0);
        assertEquals("登录后查看我的小组", text(my.getView(), R.id.tv_more));
        click(my.getView(), R.id.tv_more);
        next(main, LoginActivity.class);
        click(my.getView(), R.id.btn_add_group);
        next(main, LoginActivity.class);

        // the default city's groups; joining one asks to log in
        ListView city = (ListView) page(main, 1).getView().findViewById(R.id.listView);
        waitUntil("the city groups", () -> count(city) > 0);
        assertEquals("西安车友会", titles(city).get(0));
        click(row(city, 0), R.id.iv_exit_group);
        next(main, LoginActivity.class);

        // a group read-only, its member page without rights
        clickItem(city, 0);
        TopicActivity topics = next(main, TopicActivity.class);
        waitUntil("the group", () -> ((TextView) topics.findViewById(R.id.tv_post_count)).length() > 0);
        click(topics, R.id.iv_topic_send);
        // The send button starts the login screen for a result, so it is read with
        // getNextStartedActivityForResult.
        assertEquals(LoginActivity.class.getName(), shadowOf(topics).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(topics, R.id.ll_group_header);
        GroupInfoActivity info = next(topics, GroupInfoActivity.class);
        waitUntil("the group's info", () -> "西安车友会".equals(text(info, R.id.tv_title_content)));
        // Leave, invite, dissolve and label editing all stay hidden for a guest.
        for (int id : new int[]{R.id.layout_exit, R.id.layout_invitation, R.id.layout_dissolve, R.id.tv_group_label_update}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        click(info, R.id.layout_group_members);
        assertEquals("file:///android_asset/html/pages/memberList.html?groupId=" + XIAN,
                next(info, WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void otherGroupsComeInPagesOfTwenty() {
        loginWithQQ();
        // Twenty-one new groups make the other list longer than one page of twenty, whatever the
        // seed data holds; the base-36 nanoTime suffix keeps the names distinct, which the
        // duplicate check below relies on.
        for (int i = 0; i < 21; i++) {
            newGroup("分页" + i + "组" + Long.toString(System.nanoTime(), 36));
        }
        // The total is read with a large page size so the second page's expected count can be
        // capped: with 27 groups the list must reach 27, with 50 it stops at 40.
        int total = api("/api/group/other?pageSize=1000").getAsJsonArray("list").size();
        MainActivity main = openForum();
        Fragment other = page(main, 3);
        ListView list = (ListView) other.getView().findViewById(R.id.listView);
        waitUntil("the first page", () -> count(list) == 20);
        // Idling for 1.5 s after the first page and counting again catches a second load that
        // starts by itself.
        idleFor(1500);
        assertEquals("loaded once", 20, count(list));
        // A pull up at the bottom asks for the next page.
        pull(other.getView().findViewById(R.id.swipeRefreshLayout), true);
        waitUntil("the second page", () -> count(list) == Math.min(total, 40));
        // Row 20, the first row of the second page, must match the first group of the server's
        // pageNumber 1 at size 20.
        assertEquals(api("/api/group/other?pageNumber=1&pageSize=20").getAsJsonArray("list").get(0)
                .getAsJsonObject().get("name").getAsString(), titles(list).get(20));
        // No name repeats, so the second page does not overlap the first.
        assertEquals(count(list), new java.util.HashSet<String>(titles(list)).size());
    }

    @Test
    public void reportsNetworkErrorsAndExpiredLogins() {
        loginWithQQ();
        // the server cannot be reached: the hot words fail, and load on a tap once it can
        String root = UrlConstant.ROOT_URL;
        // Connections to port 1 on the loopback address fail, so every request fails until
        // ROOT_URL is put back.
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        GroupSearchActivity search = launch(GroupSearchActivity.class);
        waitUntil("the failure", () -> search.findViewById(R.id.tv_loading_failed).getVisibility() == View.VISIBLE);
        assertEquals("网络未连接", lastToast());
        UrlConstant.ROOT_URL = root;
        // The address is restored before the tap, so the retry on tv_loading_failed reaches the
        // server.
        click(search, R.id.tv_loading_failed);
        waitUntil("the hot words", () -> search.findViewById(R.id.flowlayout_search_hot).getVisibility() == View.VISIBLE);

        // an expired login: all my groups asks to log in again
        SharedPreferencesUtils.setStringPreference(app, "user_auth_code", "expired");
        // groupType 0 together with the name asks GroupListActivity for my groups.
        GroupListActivity mine = launch(GroupListActivity.class, new android.content.Intent(app, GroupListActivity.class)
                .putExtra("groupType", 0).putExtra("name", "我的小组"));
        waitUntil("the answer", () -> "请先登录".equals(lastToastOrNothing()));
        next(mine, LoginActivity.class);
        // The empty-list text stays visible because nothing loaded.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_null).getVisibility());
    }
}
