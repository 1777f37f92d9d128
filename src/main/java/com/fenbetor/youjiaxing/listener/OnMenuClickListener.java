package com.fenbetor.youjiaxing.listener;

import android.os.Bundle;

/**
 * 菜单项点击事件
 */
public interface OnMenuClickListener {

    /**
     * 菜单项点击回调
     *
     * @param menuType
     * @param bean
     */
    void onMenuClick(int menuType, Bundle bean);

    /**
     * 取消或回退
     */
    void onCancel();
}
