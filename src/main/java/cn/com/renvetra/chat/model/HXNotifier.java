package cn.com.renvetra.chat.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;

import cn.com.renvetra.chat.controller.HXSDKHelper;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Status-bar notices, sound and vibration for new chat messages, following the chat settings of
 * the helper's model. A HXNotificationInfoProvider may supply the texts, intent and icon.
 */
public class HXNotifier {

    /** The channel chat notices are posted on (Android 8 and later). */
    protected static final String CHANNEL_ID = "chat";

    /**
     * Separate ids keep a foreground notice and a background notice from replacing each other. A
     * new notice with the same id replaces the last one. notifyID is also the PendingIntent
     * request code.
     */
    protected static int notifyID = 341;
    protected static int foregroundNotifyID = 365;

    protected NotificationManager notificationManager;
    protected Context appContext;
    protected String packageName;
    /** What a sender sent, by message kind; [6] sums up the unread notices (senders, messages). */
    protected String[] msgs = {"发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息",
            "发来一段视频", "发来一个文件", "%1$d个联系人发来%2$d条消息"};
    /**
     * In milliseconds and starting at 0, so the first message always passes the one-second check.
     */
    protected long lastNotifiyTime;
    protected AudioManager audioManager;
    protected Vibrator vibrator;
    /**
     * Created on the first sound and then reused, so isPlaying can keep a second tone from
     * starting over the first.
     */
    protected Ringtone ringtone;
    protected HXNotificationInfoProvider notificationInfoProvider;

    /** Chat ids of the senders and the number of messages notified since the last reset. */
    protected Set<String> fromUsers = new HashSet<String>();
    /**
     * Grows by one per notified message and only reset() sets it back to zero.
     */
    protected int notificationNum = 0;

    public interface HXNotificationInfoProvider {
        /** The ticker text of a notice. */
        String getDisplayedText(EMessage message);

        /** The body of a notice, given how many senders and messages are unread. */
        String getLatestText(EMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMessage message);

        /** The small icon, 0 for the app icon. */
        int getSmallIcon(EMessage message);

        /** What tapping the notice opens. */
        Intent getLaunchIntent(EMessage message);
    }

    public void init(Context context) {
        appContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = context.getApplicationInfo().packageName;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Channels exist only from Android 8; the channel is named after the app label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    /** Forgets the counted senders and messages. */
    public void reset() {
        fromUsers.clear();
        notificationNum = 0;
    }

    /**
     * Notifies a new chat message, unless chat notices are turned off.
     */
    public synchronized void onNewMsg(EMessage message) {
        // Read on every message, so a change of setting applies from the next message. Requires
        // onInit to have run, since nothing here is null-checked.
        if (!HXSDKHelper.getInstance().getModel().getSettingMsgNotification()) {
            return;
        }
        sendNotification(message, EasyUtils.isAppRunningForeground(appContext));
        // Runs only when notices are on, after the notice is posted.
        viberateAndPlayTone();
    }

    protected void sendNotification(EMessage message, boolean isForeground) {
        EMMessage msg = message.getMessage();
        // Shows the user's nickname when known, otherwise the sender's chat id.
        String from = message.getUser() != null ? message.getUser().getNickName() : msg.getFrom();
        // Senders are counted by chat id, so repeats count once. For messages from A, A and B
        // there are 2 senders and 3 messages.
        fromUsers.add(msg.getFrom());
        notificationNum++;

        String notifyText = from + msgs[0];
        String contentTitle = appContext.getPackageManager()
                .getApplicationLabel(appContext.getApplicationInfo()).toString();
        // For 2 senders and 3 messages, %1$d takes 2 and %2$d takes 3.
        String summaryBody = String.format(msgs[6], fromUsers.size(), notificationNum);
        int smallIcon = appContext.getApplicationInfo().icon;
        // Android returns null here when the package has no launcher activity.
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (notificationInfoProvider != null) {
            // A null text or a 0 icon from the provider keeps the default.
            String customText = notificationInfoProvider.getDisplayedText(message);
            if (customText != null) {
                notifyText = customText;
            }
            String customTitle = notificationInfoProvider.getTitle(message);
            if (customTitle != null) {
                contentTitle = customTitle;
            }
            String customSummary = notificationInfoProvider.getLatestText(message, fromUsers.size(), notificationNum);
            if (customSummary != null) {
                summaryBody = customSummary;
            }
            int customIcon = notificationInfoProvider.getSmallIcon(message);
            if (customIcon != 0) {
                smallIcon = customIcon;
            }
            Intent customIntent = notificationInfoProvider.getLaunchIntent(message);
            if (customIntent != null) {
                intent = customIntent;
            }
        }

        Notification notification = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle)
                .setTicker(notifyText)
                .setContentText(summaryBody)
                .setContentIntent(getDefalutIntent(intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build();
        // The same id is reused, so the visible notice is replaced and its summary shows running
        // totals.
        notificationManager.notify(isForeground ? foregroundNotifyID : notifyID, notification);
    }

    /**
     * Every notice uses request code notifyID with FLAG_UPDATE_CURRENT. Matching intents therefore
     * share one PendingIntent, and the latest extras win.
     */
    public PendingIntent getDefalutIntent(Intent intent, int flags) {
        // FLAG_IMMUTABLE exists from API 23, and Android 12 requires a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(appContext, notifyID, intent, flags);
    }

    /**
     * Vibrates and rings as the chat settings say; at most once a second, and not in silent mode.
     */
    protected void viberateAndPlayTone() {
        HXSDKModel model = HXSDKHelper.getInstance().getModel();
        long now = System.currentTimeMillis();
        // The window starts when the check last passed, even if silent mode then stopped the
        // sound. With messages at 0, 600 and 1200 ms, only 0 and 1200 ms ring.
        if (now - lastNotifiyTime < 1000) {
            return;
        }
        lastNotifiyTime = now;
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (model.getSettingMsgVibrate()) {
            // Waits 0 ms, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms; -1 means no repeat.
            vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
        }
        if (model.getSettingMsgSound()) {
            // getRingtone may return null; then the next message tries again.
            if (ringtone == null) {
                ringtone = RingtoneManager.getRingtone(appContext,
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        }
    }
}
