/*
 * Listener of DateTimePopup's show animation that calls the callback's onPopupShow only once the
 * animation ends, does nothing when no callback is set, and ignores starts and repeats.
 */
package com.lanreVex.widget;

import android.view.animation.Animation;

/**
 * 弹出动画结束后通知回调弹出框已显示.
 */
final class PopupAnimationListener implements Animation.AnimationListener
{
    /** popup. */
    private DateTimePopup popup;

    /**
     * PopupAnimationListener.
     * 
     * @param popup
     *            popup
     */
    PopupAnimationListener(final DateTimePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public void onAnimationEnd(final Animation animation)
    {
        if (popup.callback != null)
        {
            popup.callback.onPopupShow();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation)
    {
    }

    @Override
    public void onAnimationStart(final Animation animation)
    {
    }
}
