/*
 * Gesture listener of WheelScroller: a fling starts the wheel's Scroller from 0,0 with the
 * finger's velocity along the wheel's axis and posts MSG_SCROLL. When a MSG_SCROLL run finishes,
 * ScrollHandler calls finishScroll.
 */
package com.lanreVex.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * WheelScroller的手势监听：快速滑动时让Wheel惯性滚动.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    /** WheelScroller. */
    private WheelScroller wheel;

    /**
     * GestureListener.
     * 
     * @param wheel
     *            the scroller
     */
    GestureListener(final WheelScroller wheel)
    {
        this.wheel = wheel;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
            final float velocityX, final float velocityY)
    {
        // The fling starts from 0,0 like startScroll, and ScrollHandler reports its steps.
        wheel.scrollX = 0;
        wheel.scrollY = 0;
        if (wheel.horizontal)
        {
            // The range is open on the wheel's axis and pinned to 0 on the other, so only that
            // axis moves.
            wheel.scroller.fling(0, 0, (int) velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        else
        {
            wheel.scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        wheel.postMessage(wheel.MSG_SCROLL);
        return true;
    }
}
