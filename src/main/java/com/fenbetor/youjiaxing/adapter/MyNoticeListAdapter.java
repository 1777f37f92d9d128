/*
 * Supplies the pages of a two-tab notice pager. The titles come from the text_notice_tab string
 * array. The page index picks both the fragment type, through NOTICE_PRIVATE and NOTICE_PUBLIC,
 * and the title handed to that fragment and shown on its tab.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.fragment.PrivateNoticeFragment;
import com.fenbetor.youjiaxing.fragment.PublicNoticeFragment;

/**
 * Notice tabs: private notices at page 0 and public notices at page 1.
 */
public class MyNoticeListAdapter extends FragmentPagerAdapter {

    public static final int NOTICE_PRIVATE = 0;
    public static final int NOTICE_PUBLIC = 1;

    private String[] mTitles;

    public MyNoticeListAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Read once here, so the tab count and titles stay fixed for the adapter's life.
        mTitles = context.getResources().getStringArray(R.array.text_notice_tab);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case NOTICE_PRIVATE:
                // The same title string becomes the fragment's argument and the tab label.
                fragment = PrivateNoticeFragment.newInstance(mTitles[position]);
                break;
            case NOTICE_PUBLIC:
                fragment = PublicNoticeFragment.newInstance(mTitles[position]);
                break;
        }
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
