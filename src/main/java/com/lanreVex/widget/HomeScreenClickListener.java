/*
 * Forwards any click on the view it is attached to to the home screen view's openTravelPlan,
 * whichever view was clicked.
 */
package com.lanreVex.widget;

import android.view.View;

/**
 * 首页滚动视图的点击监听.
 */
final class HomeScreenClickListener implements View.OnClickListener
{
    /** view. */
	private HomeScreenScrolView view;

    /**
     * HomeScreenClickListener.
     * 
     * @param view
     *            view
     */
    HomeScreenClickListener(final HomeScreenScrolView view)
    {
        this.view = view;
    }

    @Override
    public void onClick(final View v)
    {
        view.openTravelPlan();
    }
}
