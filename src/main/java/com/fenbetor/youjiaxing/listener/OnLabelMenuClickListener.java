package com.fenbetor.youjiaxing.listener;

import java.util.List;

/**
 * 标签选菜单项点击事件
 */
public interface OnLabelMenuClickListener extends OnMenuClickListener{

    /**
     * 保持选择的标签
     *
     * @param selectedLabels 选择的标签
     */
    void onLabelOk(List<String> selectedLabels);
}
