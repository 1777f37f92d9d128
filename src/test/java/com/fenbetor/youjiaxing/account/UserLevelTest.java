package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import cn.com.renvetra.net.config.UrlConstant;
import cn.com.renvetra.net.model.User;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.MainActivity;
import com.fenbetor.youjiaxing.activity.UserGoldActivity;
import com.fenbetor.youjiaxing.activity.UserLevelActivity;
import com.fenbetor.youjiaxing.activity.UserLevelDescriptionActivity;
import com.fenbetor.youjiaxing.controller.UserManager;

/** Job 9: level and gold, from the "me" tab. */
public class UserLevelTest extends AccountTestCase {

    @Test
    public void theLevelTableAndTheGoldFromTheMeTab() {
        loginWithQQ();
        User user = UserManager.getInstance().getUser(app);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);

        click(main, R.id.tv_user_points);
        UserLevelActivity level = next(main, UserLevelActivity.class);
        assertEquals(user.getLevelName(), text(level, R.id.tv_user_level_name));
        assertEquals(String.valueOf(user.getPoints()), text(level, R.id.tv_user_points));

        click(level, R.id.layout_user_points);
        UserLevelDescriptionActivity table = next(level, UserLevelDescriptionActivity.class);
        assertEquals(user.getLevelName(), text(table, R.id.tv_user_level_name));
        LinearLayout rows = (LinearLayout) table.findViewById(R.id.list_user_level_desc);
        waitUntil("the levels", () -> rows.getChildCount() > 0);
        assertEquals(7 + 6, rows.getChildCount());                     // 7 levels, 6 dividers
        assertEquals("3", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_user_level)).getText().toString());
        assertEquals("中级车友", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_user_level_name)).getText().toString());
        assertEquals("50", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_user_points)).getText().toString());
        assertEquals(1, rows.getChildAt(1).getLayoutParams().height);
        click(level, R.id.layout_user_level_name);
        next(level, UserLevelDescriptionActivity.class);

        click(main, R.id.tv_user_gold);
        UserGoldActivity gold = next(main, UserGoldActivity.class);
        assertEquals(app.getString(R.string.title_user_gold), text(gold, R.id.tv_title_content));
        assertEquals(String.valueOf(user.getGold()), text(gold, R.id.tv_user_gold));
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        UserManager.getInstance().clearUser(app);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rb_tab_me);
        click(main, R.id.tv_user_points);
        next(main, LoginActivity.class);
        click(main, R.id.tv_user_gold);
        next(main, LoginActivity.class);
    }

    @Test
    public void theLevelTableWithTheServerUnreachable() {
        UrlConstant.ROOT_URL = "http://127.0.0.1:1/app";
        UserLevelDescriptionActivity table = launch(UserLevelDescriptionActivity.class);
        waitUntil("the error", () -> lastToastOrNothing() != null);
        assertEquals(app.getString(R.string.error_noconnection), lastToast());
        assertEquals(0, ((LinearLayout) table.findViewById(R.id.list_user_level_desc)).getChildCount());
    }
}
