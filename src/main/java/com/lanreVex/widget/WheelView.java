/*
 * Wheel that keeps a row of adapter item views around currentItem and moves them by a pixel
 * offset. Its WheelScroller turns touches and flings into ScrollController calls. onScroll adds to
 * offset and moves the current item once more than half an item has passed. onScrollSettled asks
 * for the rest to be scrolled away, and onScrollEnded clears it. Every change of the current item
 * rebuilds all children through invalidateWheel, and the listeners hear each setCurrentItem call.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 滚轮控件：按条目显示适配器的内容，拖动或快速滑动后停在某个条目上.
 * 竖直的滚轮显示5个条目，当前条目在中间；布局中写android:orientation="horizontal"的滚轮每次显示
 * 一个占满宽度的条目（翻页）.
 */
public class WheelView extends ViewGroup implements ScrollController
{
    /** 最近一次按下的时间. */
    public static long lastTouchTime;

    /** 竖直时可见的条目数. */
    private static final int VISIBLE_ITEMS = 5;

    /** 是否水平. */
    private boolean horizontal;

    /** 适配器. */
    private WheelAdapter adapter;

    /** 当前条目. */
    private int currentItem;

    /** 当前条目偏离其位置的像素数. */
    private int offset;

    /** 条目的宽（水平）或高（竖直）. */
    private int itemSize;

    /** 本次触摸是否已开始滚动. */
    private boolean scrolled;

    /** 滚动. */
    private WheelScroller scroller;

    /** 条目改变的监听. */
    private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** 触摸的监听. */
    private TouchListener touchListener;

    /** 点击位置的监听. */
    private DragCallback dragCallback;

    /**
     * WheelView.
     * 
     * @param context
     *            the context
     * @param attrs
     *            布局中的属性
     */
    public WheelView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Read from the android orientation attribute; a wheel made without attributes is
        // vertical.
        horizontal = attrs != null && attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "orientation", LinearLayout.VERTICAL)
                == LinearLayout.HORIZONTAL;
        scroller = new WheelScroller(context, this);
    }

    public void addChangingListener(final OnWheelChangedListener listener)
    {
        changingListeners.add(listener);
    }

    public void setTouchListener(final TouchListener listener)
    {
        touchListener = listener;
    }

    public void setDragCallback(final DragCallback callback)
    {
        dragCallback = callback;
    }

    public WheelAdapter getViewAdapter()
    {
        return adapter;
    }

    /**
     * 设置适配器，并转到适配器的初始条目（getInitialItem）.
     * 
     * @param wheelAdapter
     *            适配器
     */
    public void setViewAdapter(final WheelAdapter wheelAdapter)
    {
        // The adapter is set first because setCurrentItem clamps against its item count; the old
        // offset is dropped.
        adapter = wheelAdapter;
        offset = 0;
        setCurrentItem(adapter.getInitialItem());
    }

    public int getCurrentItem()
    {
        return currentItem;
    }

    public int getItemCount()
    {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * 转到条目，超出范围时取最近的条目；通知条目改变的监听.
     * 
     * @param index
     *            条目
     */
    public void setCurrentItem(final int index)
    {
        int old = currentItem;
        // With 7 items, 9 gives 6 and -2 gives 0; with no items or no adapter the result is 0.
        currentItem = Math.max(0, Math.min(index, getItemCount() - 1));
        // Listeners are told after the rebuild, even when the item did not change.
        invalidateWheel(true);
        for (OnWheelChangedListener listener : changingListeners)
        {
            listener.onChanged(this, old, currentItem);
        }
    }

    /**
     * 按适配器重新生成条目，条目数变少时当前条目随之收回.
     * 
     * @param clearCaches
     *            丢弃已有的条目view；条目view总是重新生成，不会复用
     */
    public void invalidateWheel(final boolean clearCaches)
    {
        // When the count has shrunk below currentItem, setCurrentItem clamps it and calls back
        // here once more, so this call stops to avoid building twice.
        if (currentItem > 0 && currentItem >= getItemCount())
        {
            setCurrentItem(currentItem);
            return;
        }
        removeAllViews();
        // Vertical: half 2 gives 7 children for items current-3 to current+3, with the current one
        // at index 3. Horizontal: half 0 gives 3 children, the previous, current and next items.
        int half = horizontal ? 0 : VISIBLE_ITEMS / 2;
        // One spare item on each side shows while the wheel is dragged. The current item is built
        // last, since the page adapters act on the page they built last.
        if (adapter != null)
        {
            View[] views = new View[2 * half + 3];
            for (int i = 0; i < views.length; i++)
            {
                if (i != half + 1)
                {
                    // Positions outside the item range get the adapter's empty view, so a vertical
                    // wheel at item 0 has three blank children above it.
                    views[i] = itemView(currentItem - half - 1 + i);
                }
            }
            views[half + 1] = itemView(currentItem);
            for (View view : views)
            {
                addView(view);
            }
        }
        // Reapplies the offset, which setCurrentItem keeps, so a partly scrolled wheel stays where
        // it was after the rebuild.
        scrollToOffset();
        requestLayout();
        invalidate();
    }

    private View itemView(final int item)
    {
        return item >= 0 && item < getItemCount() ? adapter.getItemView(item, null) : adapter.getEmptyView(this);
    }

    /**
     * 停止滚动，回到当前条目.
     */
    public void reset()
    {
        scroller.stopScroll();
        offset = 0;
        scrollToOffset();
    }

    private void scrollToOffset()
    {
        // A positive offset scrolls to a negative position, which moves the content down or right.
        scrollTo(horizontal ? -offset : 0, horizontal ? 0 : -offset);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The first pass measures children loosely to learn their natural size; the second pass
        // fixes each child to the item size.
        int childWidth = 0;
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(
                    horizontal ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(width, widthMode == MeasureSpec.UNSPECIFIED
                                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    horizontal ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childWidth = Math.max(childWidth, getChildAt(i).getMeasuredWidth());
            childHeight = Math.max(childHeight, getChildAt(i).getMeasuredHeight());
        }
        if (widthMode != MeasureSpec.EXACTLY)
        {
            width = resolveSize(childWidth, widthMeasureSpec);
        }
        if (horizontal)
        {
            // A horizontal wheel shows one page at a time, so an item is as wide as the wheel.
            itemSize = width;
            if (heightMode != MeasureSpec.EXACTLY)
            {
                height = resolveSize(childHeight, heightMeasureSpec);
            }
        }
        else
        {
            // Vertical: an exact height of 500 gives items of 100; otherwise the tallest child
            // sets the item height and the wheel asks for five of them.
            itemSize = heightMode == MeasureSpec.EXACTLY ? height / VISIBLE_ITEMS : childHeight;
            height = resolveSize(itemSize * VISIBLE_ITEMS, heightMeasureSpec);
        }
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(horizontal ? itemSize : width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(horizontal ? height : itemSize, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        // Child 1 is the first visible item; child 0 and the last child wait outside the edges.
        for (int i = 0; i < getChildCount(); i++)
        {
            // With itemSize 100, vertical child 0 sits at -100, the current child 3 at 200 in the
            // middle of 0 to 500, and child 6 at 500; horizontally, child 1, the current page,
            // sits at 0.
            int position = (i - 1) * itemSize;
            if (horizontal)
            {
                getChildAt(i).layout(position, 0, position + itemSize, b - t);
            }
            else
            {
                getChildAt(i).layout(0, position, r - l, position + itemSize);
            }
        }
    }

    /**
     * 滚轮自己处理所有的触摸，条目中的按钮不会收到触摸.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // scrolled turns true only in onScrollStarted.
            scrolled = false;
            // fall through: the touched point is reported until the wheel starts to scroll
        case MotionEvent.ACTION_MOVE:
            if (!scrolled && touchListener != null)
            {
                touchListener.onScroll(event.getX(), event.getY());
            }
            break;
        case MotionEvent.ACTION_UP:
            // A touch that never scrolled counts as a tap: its point goes to the drag callback and
            // a click is performed.
            if (!scrolled)
            {
                if (dragCallback != null)
                {
                    dragCallback.onDrag(event.getX(), event.getY());
                }
                performClick();
            }
            // fall through
        case MotionEvent.ACTION_CANCEL:
            if (touchListener != null)
            {
                touchListener.onScrollFinished();
            }
            break;
        default:
            break;
        }
        // The switch runs before the scroller sees the event; with no adapter, every event is
        // consumed without scrolling.
        return adapter == null || scroller.onTouchEvent(event, horizontal);
    }

    @Override
    public void onScrollStarted()
    {
        scrolled = true;
        if (touchListener != null)
        {
            touchListener.onScrollStarted();
        }
    }

    @Override
    public void onScroll(final int distance)
    {
        offset += distance;
        // Kept at least 1 so an unmeasured wheel does not divide by zero.
        int size = Math.max(itemSize, 1);
        // Moving content by more than half an item makes the neighbour current.
        int steps = (offset + (offset > 0 ? size / 2 : -size / 2)) / size;
        int item = Math.max(0, Math.min(currentItem - steps, getItemCount() - 1));
        // The remainder keeps the content where it was: offset 160 moving two items back leaves
        // -40, and -60 moving one item on leaves 40.
        offset -= (currentItem - item) * size;
        // At the first item the content cannot be pulled down or right, and at the last item not
        // up or left; for example, item 1 with offset 250 clamps to item 0 with offset 0.
        if ((item == 0 && offset > 0) || (item == getItemCount() - 1 && offset < 0))
        {
            offset = 0;
        }
        if (item != currentItem)
        {
            setCurrentItem(item);
        }
        else
        {
            scrollToOffset();
        }
    }

    @Override
    public void onScrollSettled()
    {
        if (offset != 0)
        {
            // Passes -offset, the move that cancels the remainder, for example 40 for an offset of
            // -40.
            scroller.startScroll(-offset, 0, horizontal);
        }
    }

    @Override
    public void onScrollEnded()
    {
        // Any rounding left at the end is dropped, so the current item sits exactly in its slot.
        offset = 0;
        scrollToOffset();
    }
}
