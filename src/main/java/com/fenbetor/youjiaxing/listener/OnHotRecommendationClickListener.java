package com.fenbetor.youjiaxing.listener;

/**
 * 组添加回调接口
 */
public interface OnHotRecommendationClickListener {

    /**
     * 组添加
     *
     * @param position
     * @param groupId
     */
    void groupAdd(int position, long groupId);
}
