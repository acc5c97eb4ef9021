/*
 * One listener for all DateTimePopup buttons, told apart by comparing the clicked view with
 * okButton.
 */
package com.lanreVex.widget;

import android.view.View;

/**
 * DateTimePopup按钮的点击监听：确认时交出选择的日期；每个按钮都关闭弹出框.
 */
final class ClickListener implements View.OnClickListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * ClickListener.
     * 
     * @param popup
     *            popup
     */
    ClickListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onClick(final View v)
    {
        if (v == popup.okButton)
        {
            // Runs before the callback, so the callback reads selectedDate after this step;
            // without a callback the choice is dropped, but the popup still closes.
            popup.mergeDateParts();
            if (popup.callback != null)
            {
                popup.callback.onDateChanged(popup.selectedDate);
            }
        }
        popup.dismiss(true);
    }
}
