/*
 * A long press on the delete key clears the keypad and reports the new value.
 */
package com.lanreVex;

import android.view.View;

/**
 * 长按删除键清空金额键盘
 */
final class KeypadDeleteLongClickListener implements View.OnLongClickListener {
    private MoneyKeypadView keypad;

    KeypadDeleteLongClickListener(MoneyKeypadView keypad) {
        this.keypad = keypad;
    }

    @Override
    public final boolean onLongClick(View v) {
        keypad.reset();
        // Called after reset so the listener sees the cleared value.
        keypad.notifyListener();
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }
}
