/*
 * Supplies the tabs of the forum home pager. Each position maps to a group sub-fragment created
 * with a fixed type key, and the titles come from a string array resource. The tab count is the
 * array's length, so the array and the switch below must stay in step.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.fragment.CarGroupSubFragment;
import com.fenbetor.youjiaxing.fragment.CityGroupSubFragment;
import com.fenbetor.youjiaxing.fragment.MyGroupSubFragment;
import com.fenbetor.youjiaxing.fragment.OtherGroupSubFragment;

public class BBSHomeAdapter extends FragmentPagerAdapter {

    public static final int GROUP_MY = 0;
    public static final int GROUP_CITY = 1;
    public static final int GROUP_CAR = 2;
    public static final int GROUP_OTHER = 3;
    /**
     * GROUP_SEARCH is not a tab position here; GroupsAdapter uses it as a list type for search
     * results.
     */
    public static final int GROUP_SEARCH = 4;

    private String[] mTitles;

    public BBSHomeAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The titles are read once, when the adapter is built.
        mTitles = context.getResources().getStringArray(R.array.text_bbs_tab);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case GROUP_MY:
                fragment = MyGroupSubFragment.newInstance("my");
                break;
            case GROUP_CITY:
                fragment = CityGroupSubFragment.newInstance("city");
                break;
            case GROUP_CAR:
                fragment = CarGroupSubFragment.newInstance("car");
                break;
            case GROUP_OTHER:
                fragment = OtherGroupSubFragment.newInstance("other");
                break;
        }
        // Any position other than 0 to 3 yields null, so the title array must not hold more than
        // four entries.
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
