package com.lanreVex.widget;

import android.view.View;

/**
 * Wheel adapter.
 */
public interface WheelAdapter
{

    /**
     * 获取元素个数.
     * 
     * @return 元素个数
     */
    int getItemsCount();

    /**
     * 获取元素.
     * 
     * @param index
     *            元素索引
     * @param convertView
     *            空view
     * @return View of specified position
     */
    View getItemView(int index, View convertView);

    /**
     * 得到一个空的View item.
     * @param parent parent view.
     * @return an empty View.
     */
    View getEmptyView(View parent);

    /**
     * 获取初始显示的条目.
     * @return 初始显示的条目的索引
     */
    int getInitialItem();
}
