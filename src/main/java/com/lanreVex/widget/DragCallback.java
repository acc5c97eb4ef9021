package com.lanreVex.widget;

/**
 * WheelView上未滚动的点击，报告点击的位置.
 */
public interface DragCallback
{
    /**
     * 点击位置.
     * 
     * @param dX
     *            x坐标
     * @param dY
     *            y坐标
     */
    void onDrag(float dX, float dY);
}
