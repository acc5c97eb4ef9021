/*
 * Turns touch events into scroll distances for a ScrollController and runs programmatic scrolls
 * through an Android Scroller driven by Handler messages. A touch down stops any running scroll,
 * and each move reports its offset from the last reported point. An ACTION_UP that the gesture
 * detector does not consume settles the wheel and posts a justify message. The scrolling flag
 * makes onScrollStarted fire once per scroll until notifyScrollEnd clears it.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * WheelScroller.
 */
public final class WheelScroller
{
    /**
     * Scrolling listener.
     */
    ScrollController controller;

    /**
     * The container Context.
     */
    private Context context;

    /** 滚动的距离. */
    int scrollX;

    /** 滚动的距离. */
    int scrollY;

    /** 是否水平. */
    boolean horizontal;

 

    /**
     * Scrolling handler.
     */
    Handler handler = new ScrollHandler(this);

    /**
     * 手势识别器.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

    /**
     * Gesture detector.
     */
    private GestureDetector gestureDetector;

    /**
     * JUST scrolling flag.
     */
    private boolean scrolling;

    /**
     * 滚动对象.
     */
    Scroller scroller;

    final int MSG_SCROLL = 0;
    private final int MSG_JUSTIFY = 1;

    /**
     * WheelScroller构造函数.
     * 
     * @param context the context
     * @param listener the scroll controller
     */
    public WheelScroller(final Context context, final ScrollController listener)
    {
        //手势识别
        gestureDetector = new GestureDetector(context, gestureListener);
        //取消长按
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.controller = listener;
        this.context = context;
    }


    /**
     * 发送定时器消息.
     * @param msgID msg id.
     */
    void postMessage(final int msgID)
    {
        // Cancelling first keeps at most one scroll or justify message pending from this scroller.
        cancelMessages();
        handler.sendEmptyMessage(msgID);
    }

    /**
     * 取消定时器消息.
     */
    private void cancelMessages()
    {
        handler.removeMessages(MSG_SCROLL);
        handler.removeMessages(MSG_JUSTIFY);
    }

    /**
     * 滚动结束后调用.
     */
    void finishScroll()
    {
        // The controller is told the scroll has settled before the justify message is queued.
        controller.onScrollSettled();
        postMessage(MSG_JUSTIFY);
    }

    /**
     * 通知开始滚动.
     */
    private void notifyScrollStart()
    {
        if (!scrolling)
        {
            scrolling = true;
            controller.onScrollStarted();
        }
    }

    /**
     * 停止滑动.
     */
    public void stopScroll()
    {
        scroller.forceFinished(true);
    }

    /**
     * 开始滑动.
     * @param distance 滑动的距离
     * @param time 时间
     * @param isHorizontal 是否是水平的view.
     */
    public void startScroll(final int distance, final int time,
            final boolean isHorizontal)
    {
        // Any running scroll is stopped and the tracked offsets are reset to 0, because the new
        // scroll starts from 0,0.
        scroller.forceFinished(true);
        scrollX = 0;
        scrollY = 0;
        if (isHorizontal)
        {
            // A time of 0 falls back to 400 ms, and the distance goes to x or y depending on
            // orientation.
            scroller.startScroll(0, 0, distance, 0, time != 0 ? time : 400);
        }
        else
        {
            scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        }
        postMessage(MSG_SCROLL);

        notifyScrollStart();
    }

    /** 按下时候的x. */
    private float downX;

    /** 按下时候的y. */
    private float downY;

    /**
     * 处理触屏事件.
     * 
     * @param event
     *            触屏事件
     * @param isHorizontal
     *            是否是水平的view.
     * @return 是否处理成功
     */
    public boolean onTouchEvent(final MotionEvent event,
            final boolean isHorizontal)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // Records the touch time in WheelView's static field, stops any fling and drops
            // pending messages so the finger takes over.
            WheelView.lastTouchTime = System.currentTimeMillis();
            downX = event.getX();
            downY = event.getY();
            scroller.forceFinished(true);
            cancelMessages();
            break;
        case MotionEvent.ACTION_MOVE:
            horizontal = isHorizontal;
            if (isHorizontal)
            {
                int offsetX = (int) (event.getX() - downX);
                // Horizontal moves are reported only beyond 30 px, while vertical moves below are
                // reported on any nonzero pixel change.
                if (Math.abs(offsetX) > 30)
                {
                    notifyScrollStart();
                    // After reporting, the base point moves to the current position, so each
                    // offset is relative to the last report: a down at 100 and a move to 140
                    // report 40, and 140 becomes the new base.
                    controller.onScroll(offsetX);
                    // 保证每次移动，距离都一致.
                    downX = event.getX();
                }
            }
            else
            {
                int offsetY = (int) (event.getY() - downY);
                if (offsetY != 0)
                {
                    notifyScrollStart();
                    controller.onScroll(offsetY);
                    // The same rebasing applies vertically, so a down at y 50 and a move to 47
                    // report -3.
                    downY = event.getY();
                }
                break;
            }

        default:
            break;
        }
        // Every event still goes to the gesture detector, and only an ACTION_UP it does not
        // consume ends the scroll here.
        if (!gestureDetector.onTouchEvent(event)
                && event.getAction() == MotionEvent.ACTION_UP)
        {
            finishScroll();
        }

        // Always returns true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 通知滚动结束.
     */
    void notifyScrollEnd()
    {
        // The flag prevents a second end notification and is cleared after onScrollEnded, so a
        // later scroll can report its start again.
        if (scrolling)
        {
            controller.onScrollEnded();
            scrolling = false;
        }
    }

}
