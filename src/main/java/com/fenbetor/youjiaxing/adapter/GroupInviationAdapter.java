/*
 * Two-tab pager for inviting people into a group: one tab for the users the current user follows,
 * one for their fans. Each tab is a WebViewFragment that loads a URL built from a format template
 * filled with a code from BaseParams, the current user's id and the group id. The tab count and
 * titles come from a string array resource.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.renvetra.net.api.BaseParams;
import cn.com.renvetra.net.config.UrlConstant;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.WebViewFragment;

public class GroupInviationAdapter extends FragmentPagerAdapter {

    public static final int FOLLOW_LIST = 0;
    public static final int FAN_LIST = 1;

    private String[] mTitles;

    private long mUserId;
    private long mGroupId;
    /**
     * Kept so that a fresh BaseParams can be built each time a fragment is created.
     */
    private Context mContext;

    public GroupInviationAdapter(FragmentManager fm, Context context, long groupId) {
        super(fm);
        mTitles = context.getResources().getStringArray(R.array.text_group_tab);
        // The user id is read once here, so a later change of user is not reflected in this
        // adapter.
        mUserId = UserManager.getInstance().getUser(context).getId();
        mGroupId = groupId;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case FOLLOW_LIST:
                // The arguments go in the order code, user id, group id, which has to match the
                // placeholders in the URL template.
                fragment = WebViewFragment.newInstance(String.format(UrlConstant.htmlUserFollowsInvite(),
                        new BaseParams(mContext).getCode(), mUserId, mGroupId), null);
                break;
            case FAN_LIST:
                fragment = WebViewFragment.newInstance(String.format(UrlConstant.htmlUserFansInvite(),
                        new BaseParams(mContext).getCode(), mUserId, mGroupId), null);
                break;
        }
        // Positions other than 0 and 1 yield null, so the title array must have at most two
        // entries.
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
