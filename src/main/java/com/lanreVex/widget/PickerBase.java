package com.lanreVex.widget;

/**
 * 弹出选择器的基类.
 */
public abstract class PickerBase
{
    /** 显示. */
    private boolean shown;
    /**
     * 设置时间.
     * @param time 时间
     */
    public void setTime(final long time)
    {
        
    }

    /**
     * 显示.
     */
    public void show()
    {
        // Only tracks state; subclasses call super to keep the flag current.
        shown = true;
    }

    /**
     * 隐藏.
     * @param animation 动画
     */
    public void dismiss(final boolean animation)
    {
        // Cleared whether or not the dismissal is animated.
        shown = false;
    }

    /**
     * getSize.
     * @return size
     */
    public abstract int getSize();

}
