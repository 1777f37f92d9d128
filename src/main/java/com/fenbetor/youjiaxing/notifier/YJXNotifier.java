/*
 * Posts a status-bar notification for each incoming JMessage push message and then plays vibration
 * and a ringtone according to the chat settings. onNewJMsg chooses a foreground or background
 * notification ID, calls sendJNotification, and then calls jviberateAndPlayTone. An optional
 * JNotificationInfoProvider can replace the title, ticker, content text, icon and launch intent
 * per message. The class relies on inherited state (appContext, notificationManager, audioManager,
 * vibrator, ringtone, lastNotifiyTime), which must be ready before these methods run.
 */
package com.fenbetor.youjiaxing.notifier;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import cn.com.renvetra.chat.controller.HXSDKHelper;
import cn.com.renvetra.chat.model.HXNotifier;
import cn.com.renvetra.chat.model.HXSDKModel;
import cn.com.renvetra.push.model.JMessage;

import com.easemob.util.EasyUtils;

public class YJXNotifier extends HXNotifier {
    private final static boolean DEBUG = false;

    /**
     * Optional customizer; while it is null, every notification uses the app label as title, the
     * message text as ticker, the inherited summary text and the app icon.
     */
    protected JNotificationInfoProvider jNotificationInfoProvider;
    /**
     * Notification ID for messages that arrive while the app is in the background; it is also the
     * request code of every PendingIntent built here.
     */
    protected static int YJXNotifyID = 342;
    /**
     * Separate ID for messages that arrive in the foreground, so each kind only replaces its own
     * earlier notification.
     */
    protected static int YJXForegroundNotifyID = 366;

    /**
     * Per-message overrides: a null return from any method, or 0 from getSmallIcon, keeps the
     * default value.
     */
    public interface JNotificationInfoProvider {
        /**
         * 提供标题
         *
         * @param jmessage
         * @return
         */
        String getTitle(JMessage jmessage);

        /**
         * 显示的内容
         *
         * @param jmessage
         * @return
         */
        String getDisplayedText(JMessage jmessage);

        /**
         * 显示latest内容
         *
         * @param message
         * @param fromUsersNum 来自多少用户的未读消息
         * @param messageNum   未读消息数
         * @return
         */
        String getLatestText(JMessage message, int fromUsersNum, int messageNum);

        /**
         * small icon
         *
         * @param message
         * @return
         */
        int getSmallIcon(JMessage message);

        /**
         * 点击跳转的intent
         *
         * @param message
         * @return
         */
        Intent getLaunchIntent(JMessage message);
    }

    public void setJNotificationInfoProvider(JNotificationInfoProvider provider) {
        this.jNotificationInfoProvider = provider;
    }

    /**
     * 取消消息栏
     */
    public void cancelYJXNotificaton() {
        // Clears both the background and the foreground notification; does nothing if the
        // inherited manager was never set.
        if (notificationManager != null) {
            notificationManager.cancel(YJXNotifyID);
            notificationManager.cancel(YJXForegroundNotifyID);
        }
    }

    /**
     * Synchronized so concurrent messages post and throttle one at a time. The foreground check
     * only picks the notification ID; sound and vibration follow in both cases.
     */
    public synchronized void onNewJMsg(JMessage message) {

        // 判断app进程是否在后台
        if (!EasyUtils.isAppRunningForeground(appContext)) {
            sendJNotification(message, false);
        } else {
            sendJNotification(message, true);

        }
        jviberateAndPlayTone(message);
    }

    public void sendJNotification(JMessage message, boolean isForeground) {
        sendJNotification(message, isForeground, true);
    }

    /**
     * 发送通知栏提示
     *
     * @param message
     * @param isForeground
     * @param numIncrease
     */
    @SuppressWarnings("deprecation")
    protected void sendJNotification(JMessage message, boolean isForeground, boolean numIncrease) {
        try {
            String notifyText;
            String contentTitle;

            // The message text is used only as the ticker; the visible content text is
            // summaryBody, set below.
            notifyText = message.getMessage();

            // 发送通知栏消息
            PackageManager packageManager = appContext.getPackageManager();
            // The default title is the application's label from the package manager.
            contentTitle = (String) packageManager.getApplicationLabel(appContext.getApplicationInfo());


            if (jNotificationInfoProvider != null) {
                // 需要外部处理
                String customNotifyText = jNotificationInfoProvider.getDisplayedText(message);
                String customCotentTitle = jNotificationInfoProvider.getTitle(message);
                if (customNotifyText != null) {
                    notifyText = customNotifyText;
                }
                if (customCotentTitle != null) {
                    contentTitle = customCotentTitle;
                }
            }

            // 设置点击通知栏跳转事件
            Intent msgIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
            // A null intent from the provider keeps the launch intent.
            if (jNotificationInfoProvider != null) {
                Intent customIntent = jNotificationInfoProvider.getLaunchIntent(message);
                if (customIntent != null) {
                    msgIntent = customIntent;
                }
            }

            // Built after the provider had its chance to replace msgIntent, so a tap opens the
            // custom target when one is given.
            PendingIntent pendingIntent = getDefalutIntent(msgIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The default content text comes from the inherited msgs table. The provider's
            // getLatestText receives -1 for both the user count and the message count.
            String summaryBody = msgs[6];
            int smallIcon = appContext.getApplicationInfo().icon;
            if (jNotificationInfoProvider != null) {
                String customSummaryBody = jNotificationInfoProvider.getLatestText(message, -1, -1);
                if (customSummaryBody != null) {
                    summaryBody = customSummaryBody;
                }
                int customSmallIcon = jNotificationInfoProvider.getSmallIcon(message);
                if (customSmallIcon != 0) {
                    smallIcon = customSmallIcon;
                }
            }

            // 创建一个NotificationCompat.Builder对象
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    appContext).setSmallIcon(smallIcon)
                    // 设置显示在notification中的小图标
                    .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
                    .setContentTitle(contentTitle).setTicker(notifyText)
                    .setContentText(summaryBody).setContentIntent(pendingIntent);
            Notification notification = builder.build();
            // Auto-cancel removes the notification from the bar once it is tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // Posting under a fixed ID replaces the previous notification of the same kind instead
            // of stacking a new one.
            if (isForeground) {
                notificationManager.notify(YJXForegroundNotifyID, notification);
            } else {
                notificationManager.notify(YJXNotifyID, notification);
            }

        } catch (Exception e) {
            // Any exception while building or posting, including one thrown by the provider, is
            // printed and that notification is dropped.
            e.printStackTrace();
        }

    }


    @Override
    public PendingIntent getDefalutIntent(Intent intent, int flags) {
        // The fixed request code plus FLAG_UPDATE_CURRENT lets a later equivalent intent update
        // the existing PendingIntent's extras instead of creating another.
        return PendingIntent.getActivity(appContext, YJXNotifyID,
                intent, flags);
    }

    public void jviberateAndPlayTone(JMessage message) {
        HXSDKModel model = HXSDKHelper.getInstance().getModel();
        // When message notifications are switched off in the chat settings, no sound or vibration
        // is made.
        if (!model.getSettingMsgNotification()) {
            return;
        }
        // Example: a call at 5000 ms sets lastNotifiyTime to 5000. A call at 5600 is skipped (600
        // < 1000) and leaves the time unchanged, so a call at 6100 (1100) plays again.
        if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
            // received new messages within 1 second, skip play ringtone
            return;
        }

        try {
            // The timestamp is updated before the silent-mode check, so calls in silent mode still
            // start a new one-second window.
            lastNotifiyTime = System.currentTimeMillis();

            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            if (model.getSettingMsgVibrate()) {
                // Vibrator pattern: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; -1
                // means the pattern is not repeated.
                long[] pattern = new long[]{0, 180, 80, 120};
                vibrator.vibrate(pattern, -1);
            }

            if (model.getSettingMsgSound()) {
                // The default notification ringtone is looked up once and cached in the inherited
                // field. If the lookup returns null, this call stays silent and the next call
                // tries again.
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
                    if (ringtone == null) {
                        return;
                    }
                }

                // A ringtone that is still playing is not restarted, which avoids overlapping
                // sounds.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;

                    ringtone.play();
                    // on samsung devices, stop the ringtone after 3s if it is still playing
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // The delayed stop runs on its own thread so this call returns at once;
                        // any exception in that thread is ignored.
                        Thread ctlThread = new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };
                        ctlThread.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
