/*
 * Walks one group through its whole life in the app: created from the forum's first page with two
 * labels, a picked city and a camera-then-crop avatar, then found in my groups, edited on its info
 * screen, and dissolved. After each step it checks both the screen and the server's copy, which
 * myGroup fetches by name from the list of my groups. The steps depend on one another, since the
 * info screen is reached through the created group's row and the later edits act on that same
 * group.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupAddActivity;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;

/** Creating a group with labels, city and avatar; editing its city and labels; dissolving it. */
public class GroupCreateTest extends ForumTestCase {

    @Test
    public void createsEditsAndDissolvesAGroup() {
        loginWithQQ();
        MainActivity main = openForum();
        Fragment my = page(main, 0);
        click(my.getView(), R.id.btn_add_group);
        GroupAddActivity add = next(main, GroupAddActivity.class);
        waitUntil("the labels", () -> labels(add.findViewById(R.id.flowlayout)).size() == 10);
        assertEquals("创建小组", text(add, R.id.tv_title_content));

        // The base-36 time suffix gives each run a new group name, so looking it up by name finds
        // only this run's group.
        String name = "摄影小组" + Long.toString(System.nanoTime(), 36);
        ((EditText) add.findViewById(R.id.edit_group_name)).setText(name);
        label(add.findViewById(R.id.flowlayout), "自驾游");
        label(add.findViewById(R.id.flowlayout), "摄影");
        click(add, R.id.layout_update_address);
        pickCity("宝鸡市");
        assertEquals("宝鸡市", text(add, R.id.tv_address));

        // the avatar: camera, then crop; the cropped picture goes to the picture storage
        click(add, R.id.iv_header);
        click(popup().getContentView(), R.id.tv_image_menu_camera);
        answerPicture(add, "camera photo".getBytes(StandardCharsets.UTF_8));
        // The cropped bytes include the unique name, so the stored picture can be matched to this
        // run.
        byte[] cropped = ("cropped " + name).getBytes(StandardCharsets.UTF_8);
        // Answering the camera picture makes the screen ask for a crop next, which is the intent
        // this second answer returns.
        assertEquals("com.android.camera.action.CROP", answerPicture(add, cropped).getAction());
        // the screen waits for the upload before the group can be sent
        assertEquals("正在上传图片…", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.progress_text));
        // Sending only after the dialog closes means the avatar URL is known when the group is
        // created.
        waitUntil("the upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        click(add, R.id.tv_title_send);
        waitUntil("the group created", add::isFinishing);
        JsonObject group = myGroup(name);
        assertEquals("宝鸡市", group.get("city").getAsString());
        assertEquals("自驾游,摄影", group.get("tags").getAsString());
        assertEquals("user", group.get("type").getAsString());
        assertTrue(group.get("pic").getAsString(), group.get("pic").getAsString().startsWith("http://203.0.113.10:800/caricon/group_"));
        // The server keeps exactly the cropped bytes, not the camera photo.
        assertArrayEquals(cropped, stored(group.get("pic").getAsString()));

        // it shows in my groups; its menu there opens its info screen
        ListView myList = (ListView) my.getView().findViewById(R.id.listView);
        comeBackToForum();
        waitUntil("my new group", () -> titles(myList).contains(name));
        // The row's menu icon opens a menu whose 查看小组 item leads to the info screen.
        click(row(myList, titles(myList).indexOf(name)), R.id.iv_exit_group);
        menu("查看小组");
        GroupInfoActivity info = next(main, GroupInfoActivity.class);
        waitUntil("the group's info", () -> name.equals(text(info, R.id.tv_title_content)));
        assertEquals(Arrays.asList("自驾游", "摄影"), labels(info.findViewById(R.id.flowlayout)));
        assertEquals("宝鸡市", text(info, R.id.tv_address));
        // The creator can dissolve the group but has no leave option.
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_dissolve).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_exit).getVisibility());

        // its city
        click(info, R.id.layout_update_address);
        pickCity("汉中市");
        waitUntil("the city saved", () -> "保存成功".equals(lastToastOrNothing()));
        assertEquals("汉中市", text(info, R.id.tv_address));
        assertEquals("汉中市", myGroup(name).get("city").getAsString());

        // its labels
        click(info, R.id.tv_group_label_update);
        waitUntil("the label panel", () -> popupOrNull() != null && popupOrNull().getContentView().findViewById(R.id.tv_ok) != null);
        ViewGroup panel = (ViewGroup) popup().getContentView().findViewById(R.id.flowlayout);
        assertEquals(Arrays.asList("自驾游", "摄影"), checked(panel));
        // Tapping a label toggles it, so 摄影 is unchecked and 美食 checked, giving 自驾游,美食.
        label(panel, "摄影");
        label(panel, "美食");
        click(popup().getContentView(), R.id.tv_ok);
        // The info screen shows the new labels as soon as the panel is confirmed, while the server
        // copy is polled because saving finishes later.
        assertEquals(Arrays.asList("自驾游", "美食"), labels(info.findViewById(R.id.flowlayout)));
        waitUntil("the labels saved", () -> "自驾游,美食".equals(myGroup(name).get("tags").getAsString()));

        // dissolving it
        click(info, R.id.layout_dissolve);
        // Dissolving asks first: the menu holds the question with the name and the confirming
        // item.
        assertEquals(Arrays.asList("确定解散小组“" + name + "”吗？", "解散小组"), menu());
        menu("解散小组");
        waitUntil("the group dissolved", info::isFinishing);
        assertEquals("小组已解散", lastToast());
        // Once dissolved, the group is gone from my groups.
        assertEquals(null, myGroupOrNull(name));
    }

    /** Turns the city wheel of the address panel to a city of Shaanxi and confirms it. */
    private void pickCity(String city) {
        waitUntil("the address panel", () -> popupOrNull() != null
                && popupOrNull().getContentView().findViewById(R.id.numberpicker_city) != null);
        NumberPicker cities = (NumberPicker) popup().getContentView().findViewById(R.id.numberpicker_city);
        // The wheel's value is the index of the city among its displayed names.
        cities.setValue(Arrays.asList(cities.getDisplayedValues()).indexOf(city));
        click(popup().getContentView(), R.id.tv_finish);
        // Idling lets the panel close and the picked city reach the screen before the caller
        // checks it.
        idleFor(1000);
    }

    /**
     * Searches only the first 100 of my groups by exact name, returning null when none matches.
     */
    private JsonObject myGroupOrNull(String name) {
        for (JsonElement e : api("/api/group/allMyGroup?code=" + code() + "&pageSize=100").getAsJsonArray("list")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Fails the test with the name in the message when the group is absent.
     */
    private JsonObject myGroup(String name) {
        JsonObject group = myGroupOrNull(name);
        assertNotNull(name + " is not among my groups", group);
        return group;
    }

    private static void label(View flow, String label) {
        ViewGroup labels = (ViewGroup) flow;
        // The child is found by the text's position in labels(flow), so both must list labels in
        // the same order; a missing label gives index -1, getChildAt returns null, and the click
        // throws NullPointerException.
        labels.getChildAt(labels(flow).indexOf(label)).performClick();
    }

    /**
     * Collects, in child order, the texts of the checked labels; every child must be a
     * CheckedTextView or the cast throws.
     */
    private static List<String> checked(ViewGroup labels) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            CheckedTextView label = (CheckedTextView) labels.getChildAt(i);
            if (label.isChecked()) {
                texts.add(label.getText().toString());
            }
        }
        return texts;
    }
}
