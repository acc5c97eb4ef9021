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
     * @param view
     *            view
     */
    HomeScreenTouchListener(final HomeScreenScrolView view)
    {
        this.view = view;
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
        // Nothing happens unless both the adapter and the wheel exist.
        if (view.adapter != null && view.mainScreen != null)
        {
            // Pressed while touched, and released when scrolling finishes.
            view.adapter.setPressed(true);
            view.mainScreen.invalidate();
        }
    }

    @Override
    public void onScrollFinished()
    {
        if (view.adapter != null && view.mainScreen != null)
        {
            view.adapter.setPressed(false);
            view.mainScreen.invalidate();
        }
    }
}
