package com.fenbetor.youjiaxing.listener;

import android.view.View;

/**
 * Fragment 点击
 */
public interface FragmentClickListener {

    /**
     * Fragment 点击
     *
     * @param view
     */
    void fragmentClick(View view);
}
