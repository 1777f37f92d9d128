/*
 * Callbacks for the user menu: open add-user screen, refresh after changes, clear info.
 */
package com.fenbetor.youjiaxing.listener;

public interface OnUserClickListener {

    /**
     * 转到添加用户界面
     */
    void onClickUserAdd();

    /**
     * 用户添加或删除成功后更新界面
     */
    void onClickUserUpdate();

    /**
     * 清除用户信息
     */
    void onClickUserClear();
}
