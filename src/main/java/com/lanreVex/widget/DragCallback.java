package com.lanreVex.widget;

/**
 * WheelView上未滚动的点击，报告点击的位置.
 */
public interface DragCallback
{
    /**
     * 点击位置.
     * 
     * @param x
     *            x坐标
     * @param y
     *            y坐标
     */
    void onDrag(float x, float y);
}
