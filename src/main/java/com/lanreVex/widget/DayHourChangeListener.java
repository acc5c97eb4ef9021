/*
 * Date-selected listener that stores every date it gets straight into the popup's selectedDate,
 * with no full-screen split like TimeChangeListener's.
 */
package com.lanreVex.widget;

import java.util.Date;

/**
 * 日期时间轮盘改变.
 */
final class DayHourChangeListener implements OnDateSelectedListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * DayHourChangeListener.
     * 
     * @param popup
     *            popup
     */
    DayHourChangeListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onDateSelected(final Date date)
    {
        popup.selectedDate = date;
    }
}
