/*
 * Checks the wiring between native screens, the bundled HTML pages and the JavaScript bridge. One
 * test clicks the me tab's entries and a group's member entry and compares each URL the started
 * WebViewActivity loads, query included. Another reads pages.js and each page from the assets and
 * looks for the exact bridge and API calls as text. The third takes the JsInterface registered on
 * a WebView and calls its methods directly, idling the looper after each call. It then checks the
 * started screens, the popup menu's callback into the page and the toast.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import cn.com.renvetra.net.config.UrlConstant;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.WebViewFragment;

/**
 * Job 13, the in-app pages (assets html/pages, shown by WebViewFragment): the screens open the pages
 * they name with their queries (the forum's pages are checked by the forum tests, the other user's by
 * UserInfoOtherTest); each page calls the bridge and the server as it should; the bridge's calls
 * open the screens they name. Robolectric's WebView runs no JavaScript, so the bridge is
 * called here as a page would call it.
 */
public class InAppPagesTest extends AppTestCase {

    /**
     * Base URL of the bundled pages; each expected page URL is built on it.
     */
    private static final String PAGES = "file:///android_asset/html/pages/";
    /** A seed user of the stub server's data, 秦岭骑士. */
    private static final long KNIGHT = 10002;

    @Test
    public void eachScreenOpensItsPageWithItsQuery() {
        long me = loginWithQQ();
        String code = UserManager.getInstance().getAuthCode(app);

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        // The follow and fans pages carry the user as both userId and loginId, plus the auth code.
        String mine = "?userId=" + me + "&loginId=" + me + "&code=" + code;
        assertPage(main, R.id.tv_user_follow, "myWatchs.html" + mine);
        assertPage(main, R.id.tv_user_fans, "myFans.html" + mine);
        // The topic pages take only the user id, while the favourites page also needs the code.
        assertPage(main, R.id.layout_user_publish_topic, "topicMy.html?userId=" + me);
        assertPage(main, R.id.layout_user_reply_topic, "topicMyReply.html?userId=" + me);
        assertPage(main, R.id.layout_user_collection_topic, "myFavorate.html?userId=" + me + "&code=" + code);

        // the group screen reads the viewer's role from the server; the official group adds its type
        Http.get("/api/groupUsers/applyGroup?gid=101&code=" + code);
        // Group 101 is the official group; the join just before makes the viewer a normal member,
        // which the page URL reports as userType.
        GroupInfoActivity official = launch(GroupInfoActivity.class, new Intent(app, GroupInfoActivity.class).putExtra("groupId", 101L));
        // The member entry gets its click listener only after the group reply has been bound.
        waitUntil("the group", () -> official.findViewById(R.id.layout_group_members).hasOnClickListeners());
        assertPage(official, R.id.layout_group_members,
                "memberList.html?groupId=101&userId=" + me + "&userType=normal&groupType=official&code=" + code);
    }

    @Test
    public void pagesCallTheBridgeAsTheyShould() throws IOException {
        String script = asset("html/js/pages.js");
        // pages.js must call the same API root as the app's DEFAULT_URL.
        assertTrue(script.contains("var API_ROOT = '" + UrlConstant.DEFAULT_URL + "'"));
        assertTrue(script.contains("JsInterface.runActivity('TopicDetailActivity', 'topicId=' + "));
        assertTrue(script.contains("JsInterface.runActivity('UserInfoOtherActivity', 'userId=' + "));
        assertTrue(script.contains("JsInterface.onOptionMenu(header, items.join(','))"));
        assertTrue(script.contains("JsInterface.showToast(text)"));
        assertTrue(script.contains("function onMenuClick(pos, item)"));
        assertTrue(script.contains("act('/api/groupUsers/invite?code=' + query.code + '&userId=' + u.userId + '&groupId=' + query.groupId)"));
        // Each row pairs a page name with the exact loadList call it must contain: the endpoint
        // built from the query and the row renderer.
        String[][] pages = {
                {"myWatchs", "loadList('/api/groupUsers/follows/' + query.userId, userRow)"},
                {"myFans", "loadList('/api/groupUsers/fans/' + query.userId, userRow)"},
                {"topicMy", "loadList('/api/post/userId/' + query.userId, topicRow)"},
                {"topicMyReply", "loadList('/api/post/replyUserId/' + query.userId, replyRow)"},
                {"myFavorate", "loadList('/api/post/collected?code=' + query.code, topicRow)"},
                {"topicEssense", "loadList('/api/post/groupExcellent?gid=' + query.groupId, topicRow)"},
                {"memberList", "loadList('/api/groupUsers/members/' + query.groupId + '?pageSize=1000', memberRow)"},
        };
        for (String[] page : pages) {
            String html = asset("html/pages/" + page[0] + ".html");
            // Each page must also load the shared pages.js through a relative script tag.
            assertTrue(page[0], html.contains("<script src=\"../js/pages.js\"></script>") && html.contains(page[1]));
        }
        String members = asset("html/pages/memberList.html");
        // These calls are looked for in the member list and reply list pages taken together, so
        // each may sit in either page.
        for (String call : new String[]{"openTopic(r.postId)", "act('/api/groupUsers/shutUp' + target)",
                "act('/api/groupUsers/kick' + target)", "act('/api/groupUsers/setManager' + target)", "menu(m.nickName, actions)"}) {
            assertTrue(call, (members + asset("html/pages/topicMyReply.html")).contains(call));
        }
    }

    @Test
    public void theBridgeOpensTheScreensItNamesAndAnswersItsMenu() {
        WebViewActivity page = launch(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", PAGES + "memberList.html?groupId=101"));
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // Robolectric's shadow WebView keeps the object registered under the name JsInterface, the
        // same name the scripts call.
        WebViewFragment.JsInterface bridge = (WebViewFragment.JsInterface) shadowOf(webView).getJavascriptInterface("JsInterface");

        bridge.runActivity("TopicDetailActivity", "topicId=5001");
        // Idling lets any work the bridge posted to the main looper run before the started
        // activity is read.
        idleFor(10);
        assertEquals("5001", next(page, TopicDetailActivity.class).getIntent().getStringExtra("topicId"));
        bridge.runActivity("UserInfoOtherActivity", "userId=" + KNIGHT);
        idleFor(10);
        assertEquals(String.valueOf(KNIGHT), next(page, UserInfoOtherActivity.class).getIntent().getStringExtra("userId"));
        // An empty userId reaches the screen as an empty string, not as a missing extra.
        bridge.runActivity("UserInfoOtherActivity", "userId=");
        idleFor(10);
        assertEquals("", next(page, UserInfoOtherActivity.class).getIntent().getStringExtra("userId"));

        // The menu items arrive as one comma-joined string and become three rows under the header.
        bridge.onOptionMenu("秦岭骑士", "查看资料,禁言,移出群");
        idleFor(10);
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(3, items.getCount() - items.getHeaderViewsCount());
        // With one header, position 2 is the second item, index 1, and the choice goes back to the
        // page as a javascript: URL calling onMenuClick with that index and the item's text.
        items.performItemClick(null, 2, 0);
        assertEquals("javascript:onMenuClick(1, '禁言')", shadowOf(webView).getLastLoadedUrl());

        bridge.showToast("已禁言");
        idleFor(10);
        assertEquals("已禁言", lastToast());
    }

    /** Clicks the view and checks the page the started WebViewActivity loads. */
    private static void assertPage(Activity from, int id, String page) {
        // next returns the WebViewActivity that the click started, so the loaded URL can be read
        // off its WebView.
        click(from, id);
        WebView webView = (WebView) next(from, WebViewActivity.class).findViewById(R.id.webview);
        assertEquals(PAGES + page, shadowOf(webView).getLastLoadedUrl());
    }

    private String asset(String path) throws IOException {
        // Assets come from the app under test, so the checks see the files that ship with it.
        try (InputStream in = app.getAssets().open(path)) {
            return Http.read(in);
        }
    }
}
