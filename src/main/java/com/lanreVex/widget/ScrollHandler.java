/*
 * Handler that runs one step of WheelScroller's animation per message. It advances the Scroller,
 * stores the new position in scrollX or scrollY and passes the change to the controller. It then
 * reposts the same message kind, or ends the run according to that kind.
 */
package com.lanreVex.widget;

import android.os.Handler;
import android.os.Message;

/**
 * 驱动WheelScroller的滚动动画：每条消息把Scroller走过的距离报告给控件，直到动画结束.
 */
final class ScrollHandler extends Handler
{
    /** 每一步的间隔. */
    private static final long FRAME_MILLIS = 16;

    /** WheelScroller. */
    private WheelScroller wheel;

    /**
     * ScrollHandler.
     * 
     * @param wheel
     *            the scroller
     */
    ScrollHandler(final WheelScroller wheel)
    {
        this.wheel = wheel;
    }

    @Override
    public void handleMessage(final Message msg)
    {
        boolean more = wheel.scroller.computeScrollOffset();
        int position = wheel.horizontal ? wheel.scroller.getCurrX() : wheel.scroller.getCurrY();
        // The step is the difference from the last stored position; for example, last 120 and now
        // 155 report onScroll(35).
        int last = wheel.horizontal ? wheel.scrollX : wheel.scrollY;
        if (wheel.horizontal)
        {
            wheel.scrollX = position;
        }
        else
        {
            wheel.scrollY = position;
        }
        if (position != last)
        {
            wheel.controller.onScroll(position - last);
        }
        if (more && !wheel.scroller.isFinished())
        {
            // The next step comes a display frame later.
            sendEmptyMessageDelayed(msg.what, FRAME_MILLIS);
        }
        else if (msg.what == wheel.MSG_SCROLL)
        {
            // A scroll or fling that has run out is justified next.
            wheel.finishScroll();
        }
        else
        {
            // Any other message kind ends without further justification and only reports the end.
            wheel.notifyScrollEnd();
        }
    }
}
