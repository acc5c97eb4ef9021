package com.lanreVex.widget;

/**
 * 滚动事件的监听.
 */
public interface TouchListener
{
    /**
     * onScrollStarted.
     */
    void onScrollStarted();

    /**
     * onScroll.
     * 
     * @param x
     *            x
     * @param y
     *            y
     */
    void onScroll(float x, float y);

    /**
     * onScrollFinished.
     */
    void onScrollFinished();
}
