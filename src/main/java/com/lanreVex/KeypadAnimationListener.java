/*
 * Tells the keypad's listener that the keypad is showing once its pop-up animation ends.
 */
package com.lanreVex;

import android.view.animation.Animation;

/**
 * 金额键盘弹出动画结束后通知监听器键盘已显示
 */
final class KeypadAnimationListener implements Animation.AnimationListener {
    private MoneyKeypadView keypad;

    KeypadAnimationListener(MoneyKeypadView keypad) {
        this.keypad = keypad;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // A keypad without a listener opens silently.
        if (keypad.listener != null) {
            keypad.listener.onStart();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
