/*
 * Drives the me tab of the main screen under Robolectric. Logged out, every view in ENTRIES must
 * lead to the login screen. After a login, the profile fields are read back as one joined string,
 * and counts changed through direct server calls are expected to show after a pull to refresh. A
 * picked and cropped avatar is expected to reach both the picture storage and the server's user
 * record. Both tests use the inherited app and server fields and read the signed-in user through
 * UserManager, so they wait on that state instead of on fixed delays.
 */
package com.fenbetor.youjiaxing.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.AppTestCase;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ChatAllHistoryActivity;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/**
 * Jobs 11 and 12, the me tab: the profile and its counts, pull to refresh, each entry (the login
 * screen when logged out), and a new avatar uploaded to the picture storage.
 */
public class MeTabTest extends AppTestCase {

    /**
     * Views of the me tab that each open another screen; the first test taps all of them while
     * logged out, so an entry added here is also checked to demand a login.
     */
    private static final int[] ENTRIES = {R.id.tv_user_points, R.id.tv_user_gold, R.id.iv_user_avatar,
            R.id.tv_user_info_update, R.id.tv_user_follow, R.id.tv_user_fans, R.id.layout_user_publish_topic,
            R.id.layout_user_reply_topic, R.id.layout_user_collection_topic, R.id.layout_user_notice,
            R.id.layout_user_message, R.id.layout_user_information_card};

    @Test
    public void theProfileItsRefreshAndItsEntries() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        assertEquals("我的", text(main, R.id.tv_title_content));
        // With no user signed in, each tap must start LoginActivity, checked one entry at a time.
        for (int entry : ENTRIES) {
            click(main, entry);
            next(main, LoginActivity.class);
        }

        // The login returns the user's id, which later addresses the queued notice.
        long me = loginWithQQ();
        User user = UserManager.getInstance().getUser(app);
        // The title changes from the tab name to the nickname only once the profile has loaded, so
        // the wait is on that text.
        waitUntil("the profile", () -> user.getNickName().equals(text(main, R.id.tv_title_content)));
        // Values of a fresh login, in the order texts() joins them: the points label, gold,
        // follow, fans, the five list counts and the card's state.
        assertEquals("高级车友 | 金币 10 | 关注 0 | 粉丝 0 | 0 | 0 | 0 | 0 | 0 | 未绑定",
                texts(main, R.id.tv_user_points, R.id.tv_user_gold, R.id.tv_user_follow, R.id.tv_user_fans,
                        R.id.tv_user_publish_topic_count, R.id.tv_user_reply_topic_count, R.id.tv_user_collection_topic_count,
                        R.id.tv_user_notice_count, R.id.tv_user_message_count, R.id.tv_user_information_card));

        // done elsewhere: a follow, a favourite, a notice; a pull brings the counts
        String code = UserManager.getInstance().getAuthCode(app);
        // These calls go straight to the server with the user's code, so the tab learns of them
        // only when it reloads.
        Http.get("/api/groupUsers/follow?userId=10002&code=" + code);
        Http.get("/api/post/collect?pid=5001&code=" + code);
        server.queueNotice(me, "pri", "answer", "回复了你的话题");
        // The notice count changes without a pull and is awaited first; the follow and favourite
        // counts change only after the pull below.
        waitUntil("the notice", () -> "1".equals(text(main, R.id.tv_user_notice_count)));
        // The pull acts on the tab's refresh layout found by meRefresh.
        HomeTabTest.pull(meRefresh(main));
        waitUntil("the refreshed counts", () -> "关注 1".equals(text(main, R.id.tv_user_follow)));
        // Once the follow count shows 1, the favourite count comes from the same reload and can be
        // asserted without another wait.
        assertEquals("1", text(main, R.id.tv_user_collection_topic_count));

        // the entries no other test opens (levels, gold, lists, notices and the card have theirs)
        click(main, R.id.tv_user_info_update);
        next(main, UserInfoActivity.class);
        click(main, R.id.layout_user_message);
        next(main, ChatAllHistoryActivity.class);
    }

    @Test
    public void aNewAvatarFromTheAlbumGoesToThePictureStorageAndTheProfile() throws IOException {
        loginWithQQ();
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        click(main, R.id.iv_user_avatar);
        // The avatar tap shows a popup menu; the application's shadow keeps the latest popup, and
        // the album item is tapped in it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_image_menu_album).performClick();

        // the album gives a picture, the crop screen writes its square
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // The same bytes go into the picked file and the crop output, and they are compared with
        // what the storage returns at the end.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        write(picked, picture);
        // The album's answer is handed back as a file URI; the app then starts the crop screen on
        // that URI.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop screen's output path comes from its EXTRA_OUTPUT extra; writing the picture
        // there before RESULT_OK gives the app a cropped file to upload.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        String upload = "http://203.0.113.10:800/caricon/user_";
        // The upload finishes asynchronously, and the stored user's photo URL gets the upload
        // prefix only after it does.
        waitUntil("the new avatar", () -> UserManager.getInstance().getUser(app).getPhoto().startsWith(upload));
        String photo = UserManager.getInstance().getUser(app).getPhoto();
        // The photo URL names the fixed picture host. Keeping its path from /caricon/ on and
        // putting the local server's port in front reads the same file from the test server; a
        // path ending /caricon/user_7.png is fetched from the local server at that same path.
        String stored = "http://127.0.0.1:" + server.getPort() + photo.substring(photo.indexOf("/caricon/"));
        try (InputStream in = new URL(stored).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        // The server's own user record, fetched with the auth code, must carry the same photo URL
        // that the app stored.
        assertEquals(photo, Http.get("/api/suser?code=" + UserManager.getInstance().getAuthCode(app)).get("photo").getAsString());
    }

    /**
     * The me tab's fragment is registered under the tag TabHost3, and its swipeRefreshLayout is
     * the view a pull acts on.
     */
    private static View meRefresh(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("TabHost3").getView().findViewById(R.id.swipeRefreshLayout);
    }

    private static String texts(Activity activity, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The separator goes before every text but the first, so ids A and B give "a | b".
            sb.append(sb.length() > 0 ? " | " : "").append(text(activity, id));
        }
        return sb.toString();
    }

    private static void write(File file, byte[] data) throws IOException {
        // mkdirs lets the crop output be written even when its folder does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
