/*
 * Refreshes the home screen page counter as "current / total", with a 1-based current position,
 * and then rebinds the adapter to the wheel.
 */
package com.lanreVex.widget;

/**
 * 更新页码显示.
 */
final class PageIndicatorUpdater implements Runnable
{
    /** view. */
	private HomeScreenScrolView view;

    /**
     * PageIndicatorUpdater.
     * 
     * @param view
     *            view
     */
    PageIndicatorUpdater(final HomeScreenScrolView view)
    {
        this.view = view;
    }

    /**
     * 更新单页文本.
     */
    @Override
    public void run()
    {
        view.currentPageNumber.setText(String.valueOf(view.currentPosition + 1));
        // An empty adapter still shows a total of 1, so at position 0 the counter reads "1 / 1".
        if (view.adapter.getItemsCount() == 0)
        {
            view.totalPageNumber.setText(" / "
                    + String.valueOf(1));
        }
        else
        {
            view.totalPageNumber.setText(" / "
                    + String.valueOf(view.adapter.getItemsCount()));
        }
        view.mainScreen.setViewAdapter(view.adapter);
    }
}
