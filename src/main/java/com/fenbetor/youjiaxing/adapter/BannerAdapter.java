/*
 * Pages through a fixed list of banner views. In loop mode, which is the default, it reports
 * Integer.MAX_VALUE pages and maps each position back to a view index with modulo.
 */
package com.fenbetor.youjiaxing.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.fenbetor.youjiaxing.widget.banner.RecyclingPagerAdapter;

import java.util.List;

public class BannerAdapter extends RecyclingPagerAdapter {
    List<View> viewLists;
    /**
     * Fixed at construction, while non-loop getCount reads the list's current size.
     */
    private int size;   //View的数量
    private boolean isInfiniteLoop;  //是否循环

    public BannerAdapter(List<View> lists) {
        this.viewLists = lists;
        size = lists.size();
        isInfiniteLoop = true;
    }

    public int getViewCount() {
        return size;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : viewLists.size();
    }

    private int getPosition(int position) {
        if (size > 0) {
            // Example: with 3 views, position 7 maps to index 1.
            return isInfiniteLoop ? position % size : position;
        } else {
            return 0;
        }

    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        // The same View object is returned for every position that maps to the same index.
        return viewLists.get(getPosition(position));
    }
    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public BannerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }
}
