/*
 * Drives the chat flow end to end under Robolectric. A user logs in with QQ and the test waits for
 * the chat SDK connection. The test server then delivers a message from a seed user, and the
 * notice, the me tab's unread count, the conversation list, the chat screen and a sent reply are
 * checked in that order. A second test delivers a pass-through command and waits for its toast. A
 * third calls MainActivity.onEvent from a separate thread and checks that the unread dot still
 * appears.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.FutureTask;

import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.easemob.chat.EMMessage;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ChatAllHistoryActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.MessageChatActivity;

/**
 * Job 16: a chat message from another user, delivered through the Easemob stand-in: the notice and
 * the unread count on the me tab, the conversation list, the chat screen and a reply from it; a
 * pass-through command.
 */
public class ChatTest extends AppTestCase {

    /** A seed user of the stub server: 秦岭骑士, chat id yjx10002. */
    private static final long KNIGHT = 10002;

    @Test
    public void aChatMessageIsNotifiedListedShownAndAnswered() {
        // loginWithQQ returns the new user's id, which is the receiving side of the delivery
        // below.
        long me = loginWithQQ();
        // Delivery and sending need a live chat connection, so the test polls until the SDK
        // reports it before anything is delivered.
        waitUntil("the chat login", () -> EMChatManager.getInstance().isConnected());
        MainActivity main = launch(MainActivity.class);
        // Opening the me tab first puts its message count view on screen for the checks after
        // delivery.
        click(main, R.id.rb_tab_me);

        server.deliverChat(KNIGHT, me, "周末一起去秦岭吗？");
        // The wait only ends once there is exactly one notice, so a duplicate notice would keep it
        // waiting.
        waitUntil("the chat notice", () -> notifications().size() == 1);
        Notification notice = notifications().get(0);
        // The ticker text joins the sender's nickname and the message body with a colon and a
        // space.
        assertEquals("秦岭骑士: 周末一起去秦岭吗？", notice.tickerText.toString());
        // One unread message shows as the text 1 on the me tab and also makes the unread dot
        // visible.
        assertEquals("1", text(main, R.id.tv_user_message_count));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_unread_count).getVisibility());

        ChatAllHistoryActivity history = launch(ChatAllHistoryActivity.class);
        ListView conversations = (ListView) history.findViewById(R.id.list_chat_history);
        assertEquals(1, conversations.getCount());
        // shownTexts joins a row's visible texts with ' | ' separators, each followed by one,
        // which is why the row ends with the count 1 and a bar.
        String row = shownTexts(conversations.getChildAt(0));
        assertEquals(row, true, row.startsWith("秦岭骑士 | ") && row.contains("周末一起去秦岭吗？") && row.endsWith("1 |"));

        // the notice's tap opens the chat with the sender
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        // The saved intent of the notice's PendingIntent is replayed on a fresh
        // ChatAllHistoryActivity, which is expected to go straight on to MessageChatActivity.
        ChatAllHistoryActivity fromNotice = launch(ChatAllHistoryActivity.class, tap);
        MessageChatActivity chat = next(fromNotice, MessageChatActivity.class);
        assertEquals("秦岭骑士", text(chat, R.id.tv_title_content));
        ListView messages = (ListView) chat.findViewById(R.id.list_chat_message);
        assertEquals("周末一起去秦岭吗？", text(messages.getChildAt(0), R.id.tv_chat_content));
        // Showing the conversation marks it read, so the SDK's unread total drops back to zero.
        assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());

        ((EditText) chat.findViewById(R.id.edit_chat_message)).setText("好啊，周六见");
        click(chat, R.id.btn_chat_send);
        // The send completes asynchronously; the wait holds until the list has the received
        // message plus the reply.
        waitUntil("the reply sent", () -> messages.getCount() == 2);
        // Chat ids are the user id prefixed with yjx, so the conversation is looked up under the
        // sender's chat id; index 1 is the reply after the received message at 0.
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("yjx" + KNIGHT).getAllMessages();
        assertEquals(EMMessage.Status.SUCCESS, sent.get(1).status);
        assertEquals("好啊，周六见", text(messages.getChildAt(1), R.id.tv_chat_content));
    }

    @Test
    public void aPassThroughCommandIsShownAsAToast() {
        long me = loginWithQQ();
        waitUntil("the chat login", () -> EMChatManager.getInstance().isConnected());
        // The command goes through EMChatServer directly, from the sender's chat id to the
        // logged-in user's.
        EMChatServer.deliverCmd("yjx" + KNIGHT, "yjx" + me, "刷新");
        // The toast text is the receive_the_passthrough string with the command's body appended.
        waitUntil("the command's toast", () -> (app.getString(R.string.receive_the_passthrough) + "刷新").equals(lastToastOrNothing()));
    }

    @Test
    public void aChatEventFromTheSdksThreadShowsTheUnreadDot() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // the me tab was never opened; the SDK calls from its own thread
        FutureTask<Void> sdk = new FutureTask<>(() -> main.onEvent(
                new EMNotifierEvent(EMNotifierEvent.Event.EventConversationListChanged, null)), null);
        // The event is raised from a thread other than the main one, as the comment above
        // describes.
        new Thread(sdk).start();
        // get blocks until onEvent returns and rethrows anything it threw, wrapped in an
        // ExecutionException, so a failure on the other thread fails the test.
        sdk.get();
        // The dot is polled rather than checked at once, since the view change may only run on the
        // main looper after onEvent returns.
        waitUntil("the unread dot", () -> main.findViewById(R.id.iv_unread_count).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads every notification posted so far from Robolectric's shadow of the system
     * NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
