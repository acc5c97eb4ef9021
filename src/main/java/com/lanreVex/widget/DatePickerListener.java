package com.lanreVex.widget;

import java.util.Date;

/**
 * 事件回调.
 */
public interface DatePickerListener
{
    /**
     * onPopupShow.
     */
    void onPopupShow();

    /**
     * onDateChanged.
     * 
     * @param date
     *            the date that is selected by user.
     */
    void onDateChanged(Date date);

    /**
     * onPopupHide.
     */
    void onPopupHide();
}
