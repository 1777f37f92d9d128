package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.Topic;

import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;
import com.fenbetor.youjiaxing.activity.TopicDetailActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.TabBBSFragment;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the forum tests: the forum tab, list rows as the user reads them, server calls. */
public abstract class ForumTestCase extends AppTestCase {

    /** Seed groups of the stub server's data file, by their ids there. */
    static final long OFFICIAL = 101, XIAN = 102, BAOJI = 103, DAZHONG = 104, FENGTIAN = 105, QINLING = 106;

    /**
     * Set only by openForum; comeBackToForum needs openForum to have run first.
     */
    private ActivityController<MainActivity> main;

    /** The main screen on its forum tab. */
    protected MainActivity openForum() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.rb_tab_bbs);
        return main.get();
    }

    /** The user comes back to the main screen (opened by openForum) from the one above it. */
    protected void comeBackToForum() {
        // The order Android uses when the user returns from a screen above. idleFor lets the
        // posted work run.
        main.pause().stop().restart().start().resume();
        idleFor(10);
    }

    protected static TabBBSFragment forum(MainActivity main) {
        // "TabHost1" is the tag of the fragment that holds the forum tab.
        return (TabBBSFragment) main.getSupportFragmentManager().findFragmentByTag("TabHost1");
    }

    /** The forum's page at position, shown as when the user picks its tab. */
    protected static Fragment page(MainActivity main, int position) {
        ViewPager pager = (ViewPager) forum(main).getView().findViewById(R.id.pager);
        // false switches pages without scrolling, so the page is current at once.
        pager.setCurrentItem(position, false);
        // Idles so the pager can create and attach the page's fragment.
        idleFor(10);
        for (Fragment f : forum(main).getChildFragmentManager().getFragments()) {
            // Pages are matched by their "label" argument, not by child order. A position above 3
            // throws ArrayIndexOutOfBoundsException.
            if (f.getArguments() != null && new String[]{"my", "city", "car", "other"}[position]
                    .equals(String.valueOf(f.getArguments().getCharSequence("label")))) {
                return f;
            }
        }
        throw new AssertionError("no forum page " + position);
    }

    /** What each row of a list shows, footer and headers left out. */
    protected static List<String> rows(ListView list) {
        return rows(list, false);
    }

    private static List<String> rows(ListView list, boolean withHeaders) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // Footers are always left out, and headers only when withHeaders is false. Each row is
        // built fresh by the adapter, so rows scrolled off screen are included too.
        for (int i = withHeaders ? 0 : list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(shown(row));
        }
        return rows;
    }

    /** How many rows a list has, headers and footers left out (cheap enough to wait on). */
    protected static int count(ListView list) {
        // A list with no adapter counts as 0, so this can be waited on before the list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The names of a list's groups or titles of its topics, from its adapter (cheap to wait on). */
    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // The adapter is checked on every pass, since it may still be null or be replaced while
        // the test waits.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any item that is not a Group is cast to Topic, so other item types throw.
            titles.add(item instanceof Group ? ((Group) item).getName() : ((Topic) item).getTitle());
        }
        return titles;
    }

    /** What a view shows, its texts joined by " | ". */
    protected static String shown(View view) {
        // Drops one trailing " |". For example, "a | b |" becomes "a | b".
        return shownTexts(view).replaceAll(" \\|$", "");
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected static void returnTo(Activity caller, Activity finished) {
        // A result is handed back only once the screen has finished.
        assertTrue(finished.getClass().getSimpleName() + " is not finishing", finished.isFinishing());
        // The finished screen's own intent is the one the caller started it with, so the result
        // matches that request.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idleFor(10);
    }

    /**
     * Pulls a refresh layout as a finger would: down at its top (reload) or, with the list
     * scrolled to its end, up at its bottom (next page).
     */
    protected static void pull(View refreshLayout, boolean atBottom) {
        final SwipyRefreshLayout swipy = (SwipyRefreshLayout) refreshLayout;
        // A pull while a refresh is running starts no new one, and 695 would fail.
        waitUntil("the last refresh to end", () -> !swipy.isRefreshing());
        // first scrolled to that end
        ListView list = (ListView) refreshLayout.findViewById(R.id.listView);
        int direction = atBottom ? 1 : -1;
        // At most 100 half-height scrolls, so a list that never reaches its end fails at 683
        // instead of looping.
        for (int i = 0; i < 100 && list.canScrollVertically(direction); i++) {
            list.scrollListBy(direction * list.getHeight() / 2);
        }
        assertTrue("the list is not at its end", !list.canScrollVertically(direction));
        float density = refreshLayout.getResources().getDisplayMetrics().density;
        float x = refreshLayout.getWidth() / 2f;
        // Starts at 20% of the height for a pull down or 80% for a pull up.
        float from = refreshLayout.getHeight() * (atBottom ? 0.8f : 0.2f);
        // 150 dp: at density 2 that is 300 px, down from the top or up from the bottom.
        float by = (atBottom ? -1 : 1) * 150 * density;
        long t = android.os.SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves of a tenth each, 10 ms apart, so the layout sees a drag, not a jump.
        for (int i = 1; i <= 10; i++) {
            refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x, from + by * i / 10, 0));
        }
        refreshLayout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, from + by, 0));
        assertTrue("the pull did not refresh", swipy.isRefreshing());
        idleFor(10);
    }

    /** Creates a group of the signed-in user on the server (as the create screen does); its id. */
    protected long newGroup(String name) {
        // Every group made here is a user group in 西安市.
        JsonObject reply = api("/api/group/saveGroup?code=" + code() + "&name=" + enc(name) + "&city=" + enc("西安市") + "&type=user");
        // The new group's id is the first entry of the reply's list.
        return reply.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** Posts a topic in a group on the server as the signed-in user (as the publish screen does); its id. */
    protected long newTopic(long groupId, String title) {
        JsonObject reply = api("/api/post/doPost?code=" + code() + "&gid=" + groupId + "&title=" + enc(title)
                + "&content=" + enc(title + "的内容"));
        return reply.getAsJsonObject("post").get("id").getAsLong();
    }

    /** Replies to a topic or reply on the server as the signed-in user (as the detail screen does); its id. */
    protected long newReply(long postId, String content) {
        return api("/api/post/doReply?code=" + code() + "&id=" + postId + "&content=" + enc(content))
                .getAsJsonObject("reply").get("id").getAsLong();
    }

    /** A group's topic screen, started as a tap on the group in any list starts it, loaded. */
    protected TopicActivity openGroupTopics(long groupId) {
        Group group = new Group();
        group.setId(groupId);
        JsonObject info = api("/api/groupUsers/groupInfo/" + groupId + "?code=" + code());
        group.setName(info.get("name").getAsString());
        group.setType(info.get("type").getAsString());
        TopicActivity topics = launch(TopicActivity.class, new Intent(app, TopicActivity.class).putExtra("group", group));
        // The refresh may not have started right after the launch, so waiting only on
        // !isRefreshing could pass at once.
        idleFor(1000);
        waitUntil("the group loaded", () -> !((SwipyRefreshLayout) topics.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return topics;
    }

    /** A topic's detail screen, opened from its group's topic list. */
    protected TopicDetailActivity openTopic(long groupId, String title) {
        TopicActivity topics = openGroupTopics(groupId);
        ListView list = (ListView) topics.findViewById(R.id.listView);
        waitUntil("the topic in the list", () -> titles(list).contains(title));
        clickItem(list, titles(list).indexOf(title));
        TopicDetailActivity detail = next(topics, TopicDetailActivity.class);
        waitUntil("the topic", () -> title.equals(text(detail, R.id.tv_title)));
        // Waits until any loading dialog is gone, or until none was ever shown.
        waitUntil("the replies and rights", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return detail;
    }

    /** The texts of a layout's children: labels, hot words, history. */
    protected static List<String> labels(View layout) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < ((android.view.ViewGroup) layout).getChildCount(); i++) {
            // Every child must be a TextView; any other child throws.
            texts.add(((android.widget.TextView) ((android.view.ViewGroup) layout).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The first view of a type inside a view, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself first, then its children in order.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row view at a data position of a list (headers skipped). */
    protected static View row(ListView list, int position) {
        // position counts data rows only, so the header count is added to it.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    protected static void clickItem(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        // The item id comes from the adapter, as a real tap would pass it to the listener.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        idleFor(10);
    }

    /** A group row's counts as the server has them now: "成员 n | 话题 m". */
    protected static String counts(long groupId) {
        // Asked without a code, so the counts are the same for anyone.
        JsonObject info = api("/api/groupUsers/groupInfo/" + groupId);
        return "成员 " + info.get("totalPeople").getAsInt() + " | 话题 " + info.get("groupPostCount").getAsInt();
    }

    /** The popup shown last (menus, share and label panels), still showing. */
    protected PopupWindow popup() {
        PopupWindow popup = popupOrNull();
        assertTrue("no popup showing", popup != null);
        return popup;
    }

    protected PopupWindow popupOrNull() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A popup that has been dismissed counts as none.
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The items of the menu popup showing now, its header first. */
    protected List<String> menu() {
        // true keeps the header rows, so the header comes first.
        return rows((ListView) popup().getContentView().findViewById(R.id.listview), true);
    }

    /** Picks an item of the menu popup showing now. */
    protected void menu(String item) {
        ListView list = (ListView) popup().getContentView().findViewById(R.id.listview);
        // The index is taken among rows without headers, and clickItem adds the header count back.
        int at = rows(list).indexOf(item);
        assertTrue(item + " not in " + rows(list), at >= 0);
        clickItem(list, at);
        // Gives the chosen item's action time to run.
        idleFor(1000);
    }

    /**
     * Answers the picture screen (camera or crop) the host started last for a result: writes the
     * picture to the output it was asked for, or hands it back as the album does, with RESULT_OK.
     */
    protected static Intent answerPicture(Activity host, byte[] picture) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertTrue("no picture screen started", started != null);
        // An output extra means a camera or crop, which writes there. Without one it is the album,
        // which hands back the file's Uri as data.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        try {
            File file;
            if (output != null) {
                file = new File(output.getPath());
            } else {
                file = File.createTempFile("album", ".png");
                data = new Intent().setData(Uri.fromFile(file));
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(picture);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // data stays null for the camera and the crop, since they answer through the output file.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, data);
        idleFor(10);
        return started.intent;
    }

    /** A picture as a camera or album gives it: a PNG of the given size. */
    protected static byte[] png(int width, int height) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // Filled with one colour, so the picture depends only on its size.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** What the picture storage holds under a URL of the fixed picture host (null when nothing). */
    protected static byte[] stored(String url) {
        // Only the URL's path is used; it is asked of the local server, whatever host the URL
        // names.
        return fetch(Uri.parse(url).getPath());
    }

    /** The stub server's answer to a request made directly (no proxy), or null for an error status. */
    private static byte[] fetch(String path) {
        try {
            // NO_PROXY sends the request straight to the loopback whatever proxy is set.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection(java.net.Proxy.NO_PROXY);
            // API paths under "/app/" are asked with POST, and anything else, such as pictures,
            // with GET.
            c.setRequestMethod(path.startsWith("/app/") ? "POST" : "GET");
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read gives -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    protected String myName() {
        return UserManager.getInstance().getUser(app).getNickName();
    }

    protected String code() {
        return UserManager.getInstance().getAuthCode(app);
    }

    /** Calls the stub server's API as another client would (setting up what a test needs); must answer 0. */
    protected static JsonObject api(String path) {
        JsonObject reply = raw(path);
        // retCode 0 is success. The path and the whole reply go into the failure message.
        assertEquals(path + ": " + reply, 0, reply.get("retCode").getAsInt());
        return reply;
    }

    /** The stub server's reply, whatever its retCode. */
    protected static JsonObject raw(String path) {
        // The reply is decoded as UTF-8, so the Chinese names keep their characters.
        return JsonParser.parseString(new String(fetch("/app" + path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected static String enc(String s) {
        try {
            // UTF-8 percent-encoding for the Chinese names. A space becomes '+'.
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
