/*
 * Date-selected listener of the time wheel: in full-screen mode the date goes to timePart,
 * otherwise straight to selectedDate, the value ClickListener passes to the callback.
 */
package com.lanreVex.widget;

import java.util.Date;

/**
 * 时间轮盘改变：全屏时记下时间部分，否则就是选择的日期.
 */
final class TimeChangeListener implements OnDateSelectedListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * TimeChangeListener.
     * 
     * @param popup
     *            popup
     */
    TimeChangeListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onDateSelected(final Date date)
    {
        if (popup.fullScreen)
        {
            popup.timePart = date;
        }
        else
        {
            popup.selectedDate = date;
        }
    }
}
