package com.fenbetor.youjiaxing.listener;

/**
 * 通知项点击事件
 */
public interface OnNoticeClickListener {

    /**
     * 同意后页面更新
     *
     * @param position
     */
    void onAgreeClick(int position);

    /**
     * 拒绝后页面更新
     *
     * @param position
     */
    void onRefuseClick(int position);
}
