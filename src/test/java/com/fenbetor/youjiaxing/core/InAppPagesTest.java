package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Group;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.GroupInviationActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.activity.UserInfoOtherActivity;
import com.fenbetor.youjiaxing.activity.WebViewActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/**
 * Job 13, the in-app pages (assets html/pages, shown by WebViewFragment): each screen opens the page
 * it names with its query; each page calls the bridge and the server as it should; the bridge's
 * calls open the screens they name. Robolectric's WebView runs no JavaScript, so the bridge is
 * called here as a page would call it.
 */
public class InAppPagesTest extends AppTestCase {

    private static final String PAGES = "file:///android_asset/html/pages/";
    /** Seed users of the stub server's data: 西安老司机 creates the official group 101. */
    private static final long DRIVER = 10001, KNIGHT = 10002;

    @Test
    public void eachScreenOpensItsPageWithItsQuery() throws IOException {
        long me = loginWithQQ();
        String code = UserManager.getInstance().getAuthCode(app);

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        String mine = "?userId=" + me + "&loginId=" + me + "&code=" + code;
        assertPage(main, R.id.tv_user_follow, "myWatchs.html" + mine);
        assertPage(main, R.id.tv_user_fans, "myFans.html" + mine);
        assertPage(main, R.id.layout_user_publish_topic, "topicMy.html?userId=" + me);
        assertPage(main, R.id.layout_user_reply_topic, "topicMyReply.html?userId=" + me);
        assertPage(main, R.id.layout_user_collection_topic, "myFavorate.html?userId=" + me + "&code=" + code);

        UserInfoOtherActivity other = launch(UserInfoOtherActivity.class,
                new Intent(app, UserInfoOtherActivity.class).putExtra("userId", String.valueOf(DRIVER)));
        waitUntil("the profile", () -> other.findViewById(R.id.tv_user_follow).hasOnClickListeners());
        String his = "?userId=" + DRIVER + "&loginId=" + me + "&code=" + code;
        assertPage(other, R.id.tv_user_follow, "myWatchs.html" + his);
        assertPage(other, R.id.tv_user_fans, "myFans.html" + his);
        assertPage(other, R.id.layout_user_publish_topic, "topicMy.html?userId=" + DRIVER);
        assertPage(other, R.id.layout_user_reply_topic, "topicMyReply.html?userId=" + DRIVER);

        long group = createGroup(code, "页面测试群");
        Group own = new Group();
        own.setId(group);
        own.setType("user");
        own.setJoin(true);
        own.setUserType("creator");
        TopicActivity topics = launch(TopicActivity.class, new Intent(app, TopicActivity.class).putExtra("group", own));
        assertPage(topics, R.id.tv_good, "topicEssense.html?groupId=" + group);
        assertPage(topics, R.id.tv_member, "memberList.html?groupId=" + group + "&userId=" + me + "&userType=creator&code=" + code);

        // the group screen reads the viewer's role from the server; the official group adds its type
        Http.get("/api/groupUsers/applyGroup?gid=101&code=" + code);
        GroupInfoActivity official = launch(GroupInfoActivity.class, new Intent(app, GroupInfoActivity.class).putExtra("groupId", 101L));
        waitUntil("the group", () -> official.findViewById(R.id.layout_group_members).hasOnClickListeners());
        assertPage(official, R.id.layout_group_members,
                "memberList.html?groupId=101&userId=" + me + "&userType=normal&groupType=official&code=" + code);

        // inviting: following and fans, one tab each
        GroupInviationActivity invite = launch(GroupInviationActivity.class,
                new Intent(app, GroupInviationActivity.class).putExtra("groupId", group));
        ViewPager pager = (ViewPager) invite.findViewById(R.id.pager);
        String inviting = "?code=" + code + "&userId=" + me + "&groupId=" + group + "&invite=yes";
        assertEquals(PAGES + "myWatchs.html" + inviting, loadedUrl(pager.getChildAt(0)));
        pager.setCurrentItem(1, false);
        waitUntil("the fans tab", () -> true);
        assertEquals(PAGES + "myFans.html" + inviting, loadedUrl(pager.getChildAt(1)));
    }

    @Test
    public void pagesCallTheBridgeAsTheyShould() throws IOException {
        String script = asset("html/js/pages.js");
        assertTrue(script.contains("var API_ROOT = '" + UrlConstant.DEFAULT_URL + "'"));
        assertTrue(script.contains("JsInterface.runActivity('TopicDetailActivity', 'topicId=' + "));
        assertTrue(script.contains("JsInterface.runActivity('UserInfoOtherActivity', 'userId=' + "));
        assertTrue(script.contains("JsInterface.onOptionMenu(header, items.join(','))"));
        assertTrue(script.contains("JsInterface.showToast(text)"));
        assertTrue(script.contains("function onMenuClick(pos, item)"));
        assertTrue(script.contains("act('/api/groupUsers/invite?code=' + query.code + '&userId=' + u.userId + '&groupId=' + query.groupId)"));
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
            assertTrue(page[0], html.contains("<script src=\"../js/pages.js\"></script>") && html.contains(page[1]));
        }
        String members = asset("html/pages/memberList.html");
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
        Object bridge = shadowOf(webView).getJavascriptInterface("JsInterface");

        call(bridge, "runActivity", "TopicDetailActivity", "topicId=5001");
        assertEquals("5001", next(page, TopicDetailActivity.class).getIntent().getStringExtra("topicId"));
        call(bridge, "runActivity", "UserInfoOtherActivity", "userId=" + KNIGHT);
        assertEquals(String.valueOf(KNIGHT), next(page, UserInfoOtherActivity.class).getIntent().getStringExtra("userId"));

        call(bridge, "onOptionMenu", "秦岭骑士", "查看资料,禁言,移出群");
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        assertEquals(3, items.getCount() - items.getHeaderViewsCount());
        items.performItemClick(null, 2, 0);
        assertEquals("javascript:onMenuClick(1, '禁言')", shadowOf(webView).getLastLoadedUrl());

        call(bridge, "showToast", "已禁言");
        assertEquals("已禁言", lastToast());

        call(bridge, "runActivity", "ViolationListActivity", "");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /** Clicks the view and checks the page the started WebViewActivity loads. */
    private static void assertPage(Activity from, int id, String page) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(PAGES + page, loadedUrl(web.findViewById(R.id.webview)));
    }

    private static String loadedUrl(View root) {
        WebView webView = (WebView) root.findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void call(Object bridge, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            bridge.getClass().getMethod(method, types).invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil(method, () -> true);
    }

    private String asset(String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            return Http.read(in);
        }
    }

    private static long createGroup(String code, String name) throws IOException {
        JsonObject reply = Http.get("/api/group/saveGroup?code=" + code + "&name=" + URLEncoder.encode(name + System.nanoTime(), "UTF-8"));
        return reply.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsLong();
    }
}
