package com.lanreVex.widget;

/**
 * WheelScroller向滚动的控件通知滚动事件.
 */
public interface ScrollController
{
    /**
     * 开始滚动.
     */
    void onScrollStarted();

    /**
     * 滚动了一段距离.
     * 
     * @param distance
     *            本次移动的像素数
     */
    void onScroll(int distance);

    /**
     * 手指离开或惯性滚动结束，需要对齐到条目.
     */
    void onScrollSettled();

    /**
     * 滚动（包括对齐）结束.
     */
    void onScrollEnded();
}
