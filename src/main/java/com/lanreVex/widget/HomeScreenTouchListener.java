package com.lanreVex.widget;

/**
 * 首页滚动视图的滚动监听.
 */
final class HomeScreenTouchListener implements TouchListener
{
    /** HomeScreenScrolView. */
    private HomeScreenScrolView view;

    /**
     * HomeScreenTouchListener.
     * 
     * @param view1
     *            view
     */
    HomeScreenTouchListener(final HomeScreenScrolView view1)
    {
        this.view = view1;
    }

    /**
     * 当开始滚动的时候.
     */
    @Override
    public void onScrollStarted()
    {

    }

    @Override
    public void onScroll(final float x, final float y)
    {
        // Nothing happens unless both the picker and the indicator exist.
        if (view.picker != null && view.pageIndicator != null)
        {
            // Dismissed with animation while scrolling, and without it when scrolling finishes.
            view.picker.dismiss(true);
            view.pageIndicator.invalidate();
        }
    }

    @Override
    public void onScrollFinished()
    {
        if (view.picker != null && view.pageIndicator != null)
        {
            view.picker.dismiss(false);
            view.pageIndicator.invalidate();
        }
    }
}
