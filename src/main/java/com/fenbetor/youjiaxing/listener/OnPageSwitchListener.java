package com.fenbetor.youjiaxing.listener;

/**
 * 首页切换监听
 */
public interface OnPageSwitchListener {

    /**
     * 首页切换
     *
     * @param type
     */
    void onPageSwitch(int type);
}
