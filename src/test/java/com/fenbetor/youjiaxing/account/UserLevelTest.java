/*
 * Opens the level screen, its level table and the gold screen from the "me" tab and compares each
 * with the logged-in user. It also checks that the table reports an error and stays empty when the
 * server can't be reached. The table's rows come from the server, so the test polls until they
 * appear.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import org.junit.Test;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.UserGoldActivity;
import com.fenbetor.youjiaxing.activity.UserLevelActivity;
import com.fenbetor.youjiaxing.activity.UserLevelDescriptionActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Job 9: level and gold, from the "me" tab (a guest's taps there: MeTabTest). */
public class UserLevelTest extends AccountTestCase {

    @Test
    public void theLevelTableAndTheGoldFromTheMeTab() {
        loginWithQQ();
        User user = UserManager.getInstance().getUser(app);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);

        // The points label on the "me" tab leads to the level screen.
        click(main, R.id.tv_user_points);
        UserLevelActivity level = next(main, UserLevelActivity.class);
        assertEquals(user.getLevelName(), text(level, R.id.tv_user_level_name));
        assertEquals(String.valueOf(user.getPoints()), text(level, R.id.tv_user_points));

        click(level, R.id.layout_user_points);
        UserLevelDescriptionActivity table = next(level, UserLevelDescriptionActivity.class);
        assertEquals(user.getLevelName(), text(table, R.id.tv_user_level_name));
        LinearLayout rows = (LinearLayout) table.findViewById(R.id.list_user_level_desc);
        waitUntil("the levels", () -> rows.getChildCount() > 0);
        // Rows and dividers alternate, so 7 levels make 13 children. Child 4 is the third level
        // row: rows sit at 0, 2 and 4, dividers at 1 and 3.
        assertEquals(7 + 6, rows.getChildCount());                     // 7 levels, 6 dividers
        assertEquals("3", text(rows.getChildAt(4), R.id.tv_user_level));
        assertEquals("中级车友", text(rows.getChildAt(4), R.id.tv_user_level_name));
        assertEquals("50", text(rows.getChildAt(4), R.id.tv_user_points));

        // The gold label is tapped on the main screen, which still holds the "me" tab.
        click(main, R.id.tv_user_gold);
        UserGoldActivity gold = next(main, UserGoldActivity.class);
        assertEquals(app.getString(R.string.title_user_gold), text(gold, R.id.tv_title_content));
        assertEquals(String.valueOf(user.getGold()), text(gold, R.id.tv_user_gold));
    }

    @Test
    public void theLevelTableWithTheServerUnreachable() {
        // Nothing normally listens on local port 1, so the request fails to connect; the table
        // shows the no-connection toast and no rows.
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        UserLevelDescriptionActivity table = launch(UserLevelDescriptionActivity.class);
        waitUntil("the error", () -> lastToastOrNothing() != null);
        assertEquals(app.getString(R.string.error_noconnection), lastToast());
        assertEquals(0, ((LinearLayout) table.findViewById(R.id.list_user_level_desc)).getChildCount());
    }
}
