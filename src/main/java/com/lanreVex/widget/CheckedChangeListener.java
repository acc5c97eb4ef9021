/*
 * Acts only for the button that becomes checked, so in a radio group the button losing its check
 * does not trigger a second switch. The checked button being dateTimeRadio passes true; any other
 * button passes false.
 */
package com.lanreVex.widget;

import android.widget.CompoundButton;

/**
 * 切换日期时间轮盘与日期轮盘.
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * CheckedChangeListener.
     * 
     * @param popup
     *            popup
     */
    CheckedChangeListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        if (isChecked)
        {
            popup.switchPicker(buttonView == popup.dateTimeRadio);
        }
    }
}
