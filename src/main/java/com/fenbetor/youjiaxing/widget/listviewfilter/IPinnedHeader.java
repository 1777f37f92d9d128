/*
 * Contract for a pinned list header: report per position whether the header is gone, visible or
 * pushed up, and configure its view.
 */
package com.fenbetor.youjiaxing.widget.listviewfilter;

import android.view.View;

/**
 * Listview之pinned header的实现
 * 这个Widget主要效果是
 * 1.如果第一个Header显示，第二个Header的Top超过第一个底部，第一个Header向上滚动，然后第二个Header显示
 * 2,前后两个Header交换
 *
 */
public interface IPinnedHeader {

    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;

    int getPinnedHeaderState(int position);

    void configurePinnedHeader(View header, int position);

}
