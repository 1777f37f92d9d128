/*
 * Drives the group creation screen through its failure cases and then one success, in one test
 * whose steps share the same screen and logged-in session. An empty or missing city is refused, a
 * name already on the server is refused and keeps the screen open, and an avatar upload that
 * cannot connect is dropped. The group then made with a fresh name is looked up on the server,
 * dissolved through the API, and its info screen is opened to check the dissolved message.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupAddActivity;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;

/** What creating a group checks, a failed avatar upload, and a dissolved group's info screen. */
public class GroupCreateRulesTest extends ForumTestCase {

    @Test
    public void creatingAGroupNeedsACityANewNameAndTakesTheLocatedCity() {
        loginWithQQ();
        GroupAddActivity add = launch(GroupAddActivity.class);
        // The ten labels arriving means the screen has finished loading; sending earlier could
        // race that load.
        waitUntil("the labels", () -> ((android.view.ViewGroup) add.findViewById(R.id.flowlayout)).getChildCount() == 10);
        EditText name = (EditText) add.findViewById(R.id.edit_group_name);

        // no city picked and none located
        name.setText("无城市小组");
        click(add, R.id.tv_title_send);
        assertEquals("请输入小组名称并选择地区", lastToast());

        // the located city stands in; a name is still needed, and it must be new
        SharedPreferencesUtils.setStringPreference(app, "location_city", "西安市");
        name.setText("");
        // Clearing the toasts first means the next assertion proves the empty-name message appears
        // again, not that the earlier one is still latest.
        ShadowToast.reset();
        click(add, R.id.tv_title_send);
        assertEquals("请输入小组名称并选择地区", lastToastOrNothing());
        name.setText("秦岭自驾游");
        click(add, R.id.tv_title_send);
        // 秦岭自驾游 is a group that already exists, so the server refuses it and the screen must stay
        // open.
        waitUntil("the server's answer", () -> "群名称已存在".equals(lastToastOrNothing()));
        assertFalse(add.isFinishing());

        // an avatar that cannot be stored is not sent
        click(add, R.id.iv_header);
        click(popup().getContentView(), R.id.tv_image_menu_camera);
        answerPicture(add, "camera photo".getBytes(StandardCharsets.UTF_8));
        String port = System.getProperty("http.proxyPort");
        // Pointing the proxy port at 1 makes the upload fail to connect; the finally block
        // restores the old port so later requests in this test work.
        System.setProperty("http.proxyPort", "1");
        try {
            answerPicture(add, "cropped".getBytes(StandardCharsets.UTF_8));
            waitUntil("the failed upload", () -> "图片上传失败".equals(lastToastOrNothing()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        // A base-36 nanosecond suffix makes the name new on every run, so it never meets the
        // already-exists refusal.
        String fresh = "定位小组" + Long.toString(System.nanoTime(), 36);
        name.setText(fresh);
        click(add, R.id.tv_title_send);
        waitUntil("the group created", add::isFinishing);
        long gid = -1;
        for (com.google.gson.JsonElement e : api("/api/group/allMyGroup?pageSize=100&code=" + code()).getAsJsonArray("list")) {
            if (fresh.equals(e.getAsJsonObject().get("name").getAsString())) {
                // No city was picked, so the located city set in the preferences is what the
                // server stored.
                assertEquals("西安市", e.getAsJsonObject().get("city").getAsString());
                assertEquals("", e.getAsJsonObject().get("tags").getAsString());
                // The failed upload left no avatar, so the group has no pic field at all.
                assertFalse(e.getAsJsonObject().has("pic"));
                gid = e.getAsJsonObject().get("id").getAsLong();
            }
        }

        // once dissolved, its info screen says so
        api("/api/group/deleteGroup?id=" + gid + "&code=" + code());
        GroupInfoActivity info = launch(GroupInfoActivity.class,
                new android.content.Intent(app, GroupInfoActivity.class).putExtra("groupId", gid));
        waitUntil("the answer", () -> info.findViewById(R.id.tv_loading_failed).getVisibility() == View.VISIBLE);
        assertEquals("该小组已解散", text(info, R.id.tv_loading_failed));
        assertEquals(View.GONE, info.findViewById(R.id.layout_main).getVisibility());
    }
}
