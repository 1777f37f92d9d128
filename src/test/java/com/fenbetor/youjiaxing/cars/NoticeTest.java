/*
 * Checks the two tabs of the notice screen against what MessageDao keeps. Notices are either
 * queued on the test server to be pushed, or written straight into the database by store25. page
 * switches tabs through the tab strip and finds that tab's ListView through the fragment tag a
 * ViewPager fragment adapter builds from the pager id and the position. The tests cover arrival by
 * push, the unread count on the Me tab, paging of older notices by pull-to-refresh, and clearing a
 * single tab.
 */
package com.fenbetor.youjiaxing.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.com.renvetra.net.model.Message;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.database.dao.MessageDao;

/** The notice list: private and public notices pushed by the server, read marks, clearing (invitations: GroupInfoTest). */
public class NoticeTest extends CarsTestCase {

    private List<Message> stored(long userId, String type) {
        // Reads one type's stored messages for the user straight from the database, apart from any
        // screen.
        return new MessageDao(app).loadMoreMessagesFromDB(userId, -1, 0, type);
    }

    /** Taps the tab (私信通知 0, 公共通知 1) and returns its list. */
    private static ListView page(MyNoticeListActivity notices, int tab) {
        // The strip's first child holds one view per tab, so index tab is that tab's button.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) notices.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        // Lets the page change settle before the pager is checked.
        idleFor(10);
        assertEquals(tab, ((ViewPager) notices.findViewById(R.id.pager)).getCurrentItem());
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so the page is found without a reference to the adapter.
        return (ListView) notices.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.listView);
    }

    private static String row(ListView list, int position) {
        return shownTexts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void showsPushedNoticesInTheirTabsAndMarksThemReadOnLeaving() {
        long userId = loginWithQQ();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        server.queueNotice(userId, "pub", "wf", "您的车辆陕A12345有2条违章未处理，罚款350元，记3分，请及时处理。");
        server.queueNotice(userId, "pri", "licenseLimited", "驾驶证即将到期");
        // Pushed notices are stored in the background, so the test waits for one of each type.
        waitUntil("the notices stored", () -> stored(userId, "pub").size() == 1 && stored(userId, "pri").size() == 1);

        click(main, R.id.rb_tab_me);
        // The Me tab counts the unread notices of both types, here 2.
        assertEquals("2", text(main, R.id.tv_user_notice_count));
        click(main, R.id.layout_user_notice);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyNoticeListActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing main as if the notice screen covered it makes its later resume refresh the
        // count.
        mainController.pause();
        ActivityController<MyNoticeListActivity> controller = Robolectric.buildActivity(MyNoticeListActivity.class, intent).setup();
        MyNoticeListActivity notices = controller.get();
        assertEquals("我的通知", text(notices, R.id.tv_title_content));

        ListView pri = page(notices, 0);
        assertEquals(1, pri.getAdapter().getCount());
        // This private row's text is built from its action, licenseLimited, rather than copied
        // from the queued text, while the public row below shows its text as queued.
        assertEquals("您的驾驶证即将到期，请及时换证。 | 刚刚 |", row(pri, 0));
        ListView pub = page(notices, 1);
        assertEquals("您的车辆陕A12345有2条违章未处理，罚款350元，记3分，请及时处理。 | 刚刚 |", row(pub, 0));

        // A notice pushed while the list is open shows at once.
        server.queueNotice(userId, "pub", "pay", "您的车辆陕A12345的违章已缴费150元。");
        // The list updates while open, and the newest notice goes to position 0.
        waitUntil("the new notice", () -> page(notices, 1).getAdapter().getCount() == 2);
        assertTrue(row(page(notices, 1), 0).startsWith("您的车辆陕A12345的违章已缴费150元。"));

        controller.pause().stop().destroy();
        mainController.resume();
        // Leaving the list marks everything read, so the count is 0 both on screen and in the
        // database.
        assertEquals("0", text(main, R.id.tv_user_notice_count));
        assertEquals(0, new MessageDao(app).loadUnReadNoticeCount(userId));
    }

    /** Stores 25 notices of a type, one an hour, ids 1 (oldest) to 25. */
    private void store25(long userId, String type) {
        List<Message> older = new java.util.ArrayList<>();
        for (int id = 1; id <= 25; id++) {
            Message msg = new Message();
            msg.setId(id);
            msg.setType(type);
            msg.setAction("pay");
            msg.setReceiveUserId(userId);
            // Each notice is (30 - id) hours old, so id 25 is 5 hours old and id 1 is 29 hours
            // old.
            msg.setAddTime(System.currentTimeMillis() - (30 - id) * 3600000L);
            older.add(msg);
        }
        // Writes straight into the database, with no server involved.
        new MessageDao(app).syncMessages(older, null);
    }

    @Test
    public void loadsOlderNoticesTwentyAtATimeOnAPull() {
        long userId = loginWithQQ();
        store25(userId, "pri");
        MyNoticeListActivity notices = launch(MyNoticeListActivity.class);
        ListView pri = page(notices, 0);
        // The first load holds the newest 20, ids 25 down to 6.
        assertEquals(20, pri.getAdapter().getCount());
        assertEquals(25, ((Message) pri.getAdapter().getItem(0)).getId());
        // The pay action gives the payment-completed text, and id 25's age shows as 5 hours ago.
        assertEquals("您的违法缴款已完成。 | 5小时前 |", row(pri, 0));

        View layout = notices.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0")
                .getView().findViewById(R.id.swipeRefreshLayout);
        // A pull loads the next page, the 5 oldest, and appends them after the 20.
        pullDown(layout);
        idleFor(1000);
        assertEquals(25, pri.getAdapter().getCount());
        // The last row is now id 1, the oldest.
        assertEquals(1, ((Message) pri.getAdapter().getItem(24)).getId());
    }

    @Test
    public void publicNoticesPageAgainAfterTheListIsReloaded() {
        long userId = loginWithQQ();
        store25(userId, "pub");
        ActivityController<MyNoticeListActivity> controller = Robolectric.buildActivity(MyNoticeListActivity.class,
                new Intent(app, MyNoticeListActivity.class).putExtra("tabIndex", 1)).setup();
        View layout = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                .getView().findViewById(R.id.swipeRefreshLayout);
        ListView pub = (ListView) layout.findViewById(R.id.listView);
        pullDown(layout);
        idleFor(1000);
        assertEquals(25, pub.getAdapter().getCount());

        // coming back to the screen reloads the newest 20; a pull brings the older 5 again
        controller.pause().resume();
        // Resuming reloads the newest 20 and drops the 5 pulled earlier, so the next pull has to
        // page from the 21st again.
        assertEquals(20, pub.getAdapter().getCount());
        pullDown(layout);
        idleFor(1000);
        assertEquals(25, pub.getAdapter().getCount());
    }

    @Test
    public void clearsTheShownTabOnly() {
        long userId = loginWithQQ();
        server.queueNotice(userId, "pub", "limited", "您的车辆陕A88888的检验有效期将于下月到期，请及时办理年检。");
        server.queueNotice(userId, "pri", "pay", "已缴费");
        waitUntil("the notices stored", () -> stored(userId, "pub").size() == 1 && stored(userId, "pri").size() == 1);
        // Opened on the public tab, as the notification of a public notice opens it.
        MyNoticeListActivity notices = launch(MyNoticeListActivity.class,
                new Intent(app, MyNoticeListActivity.class).putExtra("tabIndex", 1));
        assertEquals(1, ((ViewPager) notices.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, page(notices, 1).getAdapter().getCount());
        // The delete menu acts on the shown tab, and its item 0 clears that tab.
        click(notices, R.id.tv_title_delete);
        chooseMenuItem(0);
        assertEquals(0, page(notices, 1).getAdapter().getCount());
        assertEquals(0, stored(userId, "pub").size());
        // The private notice survives in the database and in its own tab.
        assertEquals(1, stored(userId, "pri").size());
        assertEquals(1, page(notices, 0).getAdapter().getCount());
    }
}
