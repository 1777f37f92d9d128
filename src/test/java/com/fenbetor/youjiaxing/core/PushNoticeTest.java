package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.com.renvetra.chat.controller.HXSDKHelper;
import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.Message;
import cn.com.renvetra.push.model.JMessage;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.MyNoticeListActivity;
import com.fenbetor.youjiaxing.activity.SplashActivity;
import com.fenbetor.youjiaxing.database.dao.MessageDao;
import com.fenbetor.youjiaxing.notifier.YJXNotifier;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/**
 * Jobs 14 and 15: a notice queued on the stub server is pushed through the JPush stand-in to the
 * app's receiver, loaded from /api/push/userId, stored and shown in the status bar; a notice that
 * fails to load for want of a network is kept and loaded again when the connection comes back, or at
 * the main screen's next start.
 */
public class PushNoticeTest extends AppTestCase {

    @Test
    public void aPushedNoticeIsStoredAndShownAndItsTapOpensTheNotices() {
        long me = loginWithQQ();
        // The controller is kept so the screen can be paused and stopped at 196.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();

        server.queueNotice(me, "pub", "wf", "陕A12345 有一条新的违章记录");
        // The notification appears only after the notice is stored, so the database is read after
        // this wait.
        waitUntil("the notice", () -> notifications().size() == 1);
        Message stored = notices(me, "pub").get(0);
        assertEquals("wf", stored.getAction());
        assertEquals("陕A12345 有一条新的违章记录", stored.getContent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_unread_count).getVisibility());

        Notification notice = notifications().get(0);
        assertEquals("您有一条违章消息", notice.tickerText.toString());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MyNoticeListActivity.class.getName(), tap.getComponent().getClassName());
        // getIntExtra falls back to 0, so a tap intent without the extra cannot pass.
        assertEquals(1, tap.getIntExtra("tabIndex", 0));

        // a private notice is stored, never shown (the notice settings' switches: NoticeSettingTest)
        server.queueNotice(me, "pri", "answer", "回复了你的话题");
        waitUntil("stored", () -> notices(me, "pri").size() == 1);
        // Still one notification, because the private notice added none.
        assertEquals(1, notifications().size());

        // in the background the app's own listener takes the push
        screen.pause().stop();
        server.queueNotice(me, "pub", "limited", "年检即将到期");
        waitUntil("the background notice", () -> notices(me, "pub").size() == 2);
        // The last notification is the newest, and its ticker names the kind of notice.
        assertEquals("您有一条年检消息", notifications().get(notifications().size() - 1).tickerText.toString());
    }

    @Test
    public void aNoticeThatFailedForWantOfANetworkIsLoadedWhenTheConnectionComesBack() {
        long me = loginWithQQ();
        MainActivity main = launch(MainActivity.class);
        // ROOT_URL is a static shared by every test, so its value is kept here and restored below.
        String serverUrl = UrlConstant.ROOT_URL;

        // the app's server out of reach: the push is kept
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        server.queueNotice(me, "pub", "licenseLimited", "驾驶证即将到期");
        waitUntil("the failed notice kept", () -> failedNotice() != null);
        assertEquals("{\"message\":\"驾驶证\"}", failedNotice());
        // Nothing is stored while the load fails.
        assertTrue(notices(me, "pub").isEmpty());

        // the connection back: loaded, shown and forgotten
        UrlConstant.ROOT_URL = serverUrl;
        // The retry runs on this broadcast. ROOT_URL is restored first, or the retry would fail
        // again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the notice loaded", () -> notifications().size() == 1);
        assertEquals("驾驶证即将到期", notices(me, "pub").get(0).getContent());
        assertNull(failedNotice());
        assertEquals("您有一条驾驶证消息", notifications().get(0).tickerText.toString());

        // failed again; this time the main screen's next start loads it and shows the dot
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        server.queueNotice(me, "pub", "wf", "新的违章记录");
        waitUntil("the failed notice kept", () -> failedNotice() != null);
        // Restored before the launch, so the load at start reaches the server.
        UrlConstant.ROOT_URL = serverUrl;
        MainActivity next = launch(MainActivity.class);
        waitUntil("the notice loaded", () -> notices(me, "pub").size() == 2);
        assertNull(failedNotice());
        assertEquals(View.VISIBLE, next.findViewById(R.id.iv_unread_count).getVisibility());
    }

    @Test
    public void aNoticeWhoseProviderGivesNoIntentOpensTheApp() {
        YJXNotifier notifier = (YJXNotifier) HXSDKHelper.getInstance().getNotifier();
        // A provider that answers null or 0 to everything, so the notifier must fall back on its
        // own title, icon and intent.
        notifier.setJNotificationInfoProvider(new YJXNotifier.JNotificationInfoProvider() {
            public String getTitle(JMessage m) { return null; }
            public String getDisplayedText(JMessage m) { return null; }
            public String getLatestText(JMessage m, int fromUsersNum, int messageNum) { return null; }
            public int getSmallIcon(JMessage m) { return 0; }
            public Intent getLaunchIntent(JMessage m) { return null; }
        });
        // Sent straight to the notifier, with no server and no login.
        notifier.sendJNotification(new JMessage(), true);
        assertEquals(1, notifications().size());
        // a tap opens the app as its launcher does
        assertEquals(SplashActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<Message> notices(long userId, String type) {
        return new MessageDao(app).loadMoreMessagesFromDB(userId, 0, 0, type);
    }

    private String failedNotice() {
        // The null default makes a missing preference read as null, which is what the test asserts
        // once the notice is loaded.
        return SharedPreferencesUtils.getStringPreference(app, "failed_notice", null);
    }
}
