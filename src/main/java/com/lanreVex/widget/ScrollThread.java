package com.lanreVex.widget;

/**
 * 查询出差计划的加载线程.
 */
final class ScrollThread extends Thread
{
    /** view. */
    private HomeScreenScrolView view;

    /**
     * ScrollThread.
     * @param view view
     */
    ScrollThread(final HomeScreenScrolView view)
    {
        super();
        this.view = view;
    }

    @Override
    public void run()
    {
        // Runs the query on this thread rather than the UI thread.
        HomeScreenScrolView.queryTravelPlans(view);
    }
}
