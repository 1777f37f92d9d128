/*
 * Checks joining and leaving a group from each place the app offers it: the button on an
 * other-groups row, the exit button on a my-groups row, the join button on a group's topic screen
 * and the exit entry on its info screen. After each action the server's join flag, read by member,
 * is compared with what the screen shows. The forum's pages are turned between to make them take
 * in the change. The second test starts with two joined groups and checks that leaving the first
 * leaves the list holding the right group.
 */
package com.fenbetor.youjiaxing.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

import java.util.Arrays;

import cn.com.renvetra.net.model.Group;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.GroupInfoActivity;
import com.fenbetor.youjiaxing.activity.GroupListActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.TopicActivity;

/** Joining and leaving groups from the group lists, the group's topic screen and its info screen. */
public class JoinLeaveTest extends ForumTestCase {

    /**
     * Steps share the forum screen and the index of the group's row on the other-groups page, so
     * they depend on running in this order.
     */
    @Test
    public void joinsAndLeavesGroups() {
        loginWithQQ();
        MainActivity main = openForum();
        Fragment my = page(main, 0);
        ListView myList = (ListView) my.getView().findViewById(R.id.listView);
        // A hidden more link is taken as the my-groups page having loaded with no groups.
        waitUntil("my groups: none yet", () -> my.getView().findViewById(R.id.tv_more).getVisibility() == View.GONE);
        assertEquals(0, rows(myList).size());

        // "+" on the other groups' row
        Fragment other = page(main, 3);
        ListView otherList = (ListView) other.getView().findViewById(R.id.listView);
        // More than one row means the other groups have loaded; the index of the named row is then
        // kept for all later steps.
        waitUntil("other groups", () -> otherList.getAdapter().getCount() > 1);
        int qinling = titles(otherList).indexOf("秦岭自驾游");
        // The count text from before joining is kept to show that joining changed it.
        String before = counts(QINLING);
        // On an other-groups row the iv_exit_group button acts as the join button.
        click(row(otherList, qinling), R.id.iv_exit_group);
        waitUntil("the join", () -> "加入小组成功".equals(lastToastOrNothing()));
        assertTrue(member(QINLING));
        // A row reads the group name, " | ", then the same count text the server now reports.
        assertEquals("秦岭自驾游 | " + counts(QINLING), rows(otherList).get(qinling));
        assertFalse(before.equals(counts(QINLING)));

        // my groups now hold it (the other groups' page, turned to again, has taken the change in)
        page(main, 0);
        page(main, 3);
        page(main, 0);
        waitUntil("my groups again", () -> count(myList) == 1);
        assertEquals("秦岭自驾游 | " + counts(QINLING), rows(myList).get(0));
        click(row(myList, 0), R.id.iv_exit_group);
        // Leaving first asks for confirmation in a menu holding the question and the exit action.
        assertEquals(Arrays.asList("确定退出小组“秦岭自驾游”吗？", "退出小组"), menu());
        menu("退出小组");
        waitUntil("the leave", () -> "已退出小组".equals(lastToastOrNothing()));
        assertFalse(member(QINLING));
        waitUntil("my groups emptied", () -> count(myList) == 0);
        // the other groups' page shows it left when the user turns back to it
        page(main, 3);
        // The adapter's item at the kept index is a Group whose isJoin flag must clear once the
        // page reloads.
        waitUntil("the other groups reloaded", () -> !((Group) otherList.getAdapter().getItem(qinling)).isJoin());

        // the group's topic screen: its join button, then leaving from its info screen
        clickItem(otherList, qinling);
        TopicActivity topics = next(main, TopicActivity.class);
        View join = topics.findViewById(R.id.iv_group_add);
        // A visible join button means the group has loaded and the user is not a member.
        waitUntil("the group", () -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitUntil("the join", () -> join.getVisibility() == View.GONE);
        assertEquals("加入小组成功", lastToast());
        assertTrue(member(QINLING));
        click(topics, R.id.ll_group_header);
        GroupInfoActivity info = next(topics, GroupInfoActivity.class);
        waitUntil("the group's info", () -> info.findViewById(R.id.layout_exit).getVisibility() == View.VISIBLE);
        click(info, R.id.layout_exit);
        menu("退出小组");
        // Leaving from the info screen finishes that screen.
        waitUntil("the leave", info::isFinishing);
        assertFalse(member(QINLING));
        returnTo(topics, info);
        // Back on the topic screen, the join button shows again for the user who just left.
        assertEquals(View.VISIBLE, join.getVisibility());
    }

    @Test
    public void leavingFromAllMyGroupsKeepsTheRowsInStep() {
        loginWithQQ();
        api("/api/groupUsers/applyGroup?gid=" + XIAN + "&code=" + code());
        api("/api/groupUsers/applyGroup?gid=" + DAZHONG + "&code=" + code());
        // groupType 0 with that name opens the group list as the user's own groups.
        GroupListActivity mine = launch(GroupListActivity.class, new Intent(app, GroupListActivity.class)
                .putExtra("groupType", 0).putExtra("name", "我的小组"));
        ListView list = (ListView) mine.findViewById(R.id.listView);
        waitUntil("my groups", () -> count(list) == 2);
        click(row(list, 0), R.id.iv_exit_group);
        menu("退出小组");
        waitUntil("the leave", () -> count(list) == 1);
        assertEquals("已退出小组", lastToast());
        clickItem(list, 0);
        // After the first row is removed, row 0 must open the other joined group, whose Group
        // travels in the group extra.
        assertEquals("大众车友群", ((Group) next(mine, TopicActivity.class).getIntent().getSerializableExtra("group")).getName());
    }

    /**
     * Asks the server whether the logged-in user, identified by code, belongs to the group.
     */
    private boolean member(long groupId) {
        return api("/api/groupUsers/groupInfo/" + groupId + "?code=" + code()).get("join").getAsBoolean();
    }
}
