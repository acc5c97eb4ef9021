/*
 * Takes each date the wheel settles on and writes it into the shared DateTimePopup fields:
 * datePart in full-screen mode, selectedDate otherwise. The week label, when there is one, is
 * refreshed from the same date.
 */
package com.lanreVex.widget;

import com.lanrovan.util.CalendarDate;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期轮盘改变：记下日期并刷新星期；没有确认按钮时（模式5）日期随轮盘转动交出.
 */
final class YearMonthDayChangeListener implements OnDateSelectedListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * YearMonthDayChangeListener.
     * 
     * @param popup
     *            popup
     */
    YearMonthDayChangeListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onDateSelected(final Date date)
    {
        if (popup.fullScreen)
        {
            popup.datePart = date;
        }
        else
        {
            popup.selectedDate = date;
        }
        if (popup.weekLabel != null)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) in the default time zone,
            // and calendarDayToWeekday turns it into the index into WEEKDAY_RES_IDS.
            popup.weekLabel.setText(popup.activity.getResources().getText(
                    DayOfYearWheelAdapter.WEEKDAY_RES_IDS[CalendarDate
                            .calendarDayToWeekday(c.get(Calendar.DAY_OF_WEEK))]).toString());
        }
        if (popup.okButton == null && popup.callback != null)
        {
            popup.callback.onDateChanged(date);
        }
    }
}
