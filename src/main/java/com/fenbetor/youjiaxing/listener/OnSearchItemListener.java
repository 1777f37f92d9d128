/*
 * Search callbacks: a key with or without a category ID, or clear history.
 */
package com.fenbetor.youjiaxing.listener;

/**
 * 搜索item点击
 */
public interface OnSearchItemListener {
    int TYPE_CATEGORY_TOPIC = 0;
    int TYPE_CATEGORY_GROUP_NAME = 1;
    int TYPE_CATEGORY_GROUP_TAG = 2;

    void onItemClick(String searchKey, int categoryId);

    void onItemClick(String searchKey);

    void clearHistory();
}
