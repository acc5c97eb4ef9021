package com.lanreVex.widget;

/**
 * 跟随WheelView当前条目的指示器.
 */
public interface WheelScrollObserver
{
    /**
     * 当前条目改变.
     * 
     * @param position
     *            当前条目
     */
    void setCurrentIndex(int position);

    /**
     * 设置所跟随的WheelView.
     * 
     * @param view
     *            the wheel
     */
    void setWheelView(WheelView view);
}
