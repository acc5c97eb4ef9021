package com.lanreVex.widget;

/**
 * 当Wheel改变的时候通知Listener.
 */
public interface OnWheelChangedListener
{
    /**
     * Wheel条目改变事件的回调函数.
     * 
     * @param wheel the wheel.
     * @param oldValue the old value of wheel.
     * @param newValue the new value of wheel.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
