/*
 * Loads the level table from the server and draws it. onCreate shows the level name from the
 * intent and calls getUserLevelDesc, whose successful reply goes to setUserLevelList, which adds
 * one inflated row per level with a divider between rows. Requests carry TAG so onDestroy can
 * cancel them.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.UserLevel;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;

import java.util.List;

public class UserLevelDescriptionActivity extends BaseActivity {
    public static final String TAG = "UserLevelDescriptionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_level_description);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_user_level);
        ((TextView) findViewById(R.id.tv_user_level_name)).setText(getIntent().getStringExtra("levelName"));

        getUserLevelDesc();
    }

    @Override
    protected void onDestroy() {
        // Uses the same TAG that getUserLevelDesc passes with its request.
        super.onDestroy();
        // 取消网络请求
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 设置用户等级表
     *
     * @param userLevels
     */
    private void setUserLevelList(List<UserLevel> userLevels) {
        // A null or empty list leaves the table untouched. Rows are appended without clearing the
        // layout first, so this expects one call per screen.
        if (userLevels != null && userLevels.size() != 0) {
            LinearLayout userLevelLayout = ((LinearLayout) findViewById(R.id.list_user_level_desc));
            LayoutInflater inflater = LayoutInflater.from(this);

            View linearItem;
            for (int i = 0; i < userLevels.size(); i++) {
                // Each row shows the level number, nickname and starting points. Inflating with a
                // null parent drops the layout params of the item's XML root.
                linearItem = inflater.inflate(R.layout.list_user_level_desc_item, null);
                ((TextView) linearItem.findViewById(R.id.tv_user_level)).setText(String.valueOf(userLevels.get(i).getUserLevel()));
                ((TextView) linearItem.findViewById(R.id.tv_user_level_name)).setText(userLevels.get(i).getLevelNickName());
                ((TextView) linearItem.findViewById(R.id.tv_user_points)).setText(String.valueOf(userLevels.get(i).getStartPoint()));
                userLevelLayout.addView(linearItem);
                // Dividers go only between rows: 3 levels give row, divider, row, divider, row,
                // five children in all. The divider gets an explicit full width and 1-pixel
                // height, since its own XML size is lost with the null parent.
                if (i != userLevels.size() - 1) {
                    linearItem = inflater.inflate(R.layout.divider_view_horizontal, null);
                    userLevelLayout.addView(linearItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }
    }

    /**
     * 获取用户等级列表
     */
    private void getUserLevelDesc() {
        // Both callbacks hide this dialog first.
        showLoadingDialog(R.string.loading_info, false);
        ApiUser api = new ApiUser();
        api.getUserLevelDesc(this, TAG,
                new Response.Listener<ApiUser.GetUserLevelResponse>() {
                    @Override
                    public void onResponse(ApiUser.GetUserLevelResponse response) {
                        hideLoadingDialog();
                        if (response.getRetCode() == ResponseCode.STATUS_OK) {
                            // The list is passed on as received; setUserLevelList handles a null
                            // or empty list.
                            setUserLevelList(response.getList());
                        } else {
                            serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        volleyResponseHandle(error);
                    }
                });
    }

}
