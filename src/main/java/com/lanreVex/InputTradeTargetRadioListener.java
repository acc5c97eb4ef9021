/*
 * When its radio button becomes checked, it removes the text shadow from every button in the
 * ColumnConfig and launches InputTradeTarget for a result. Unchecking does nothing.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;

/**
 * 选中时清除各按钮的阴影，并打开交易对象输入界面
 */
final class InputTradeTargetRadioListener implements CompoundButton.OnCheckedChangeListener {

    private ColumnConfig config;

    InputTradeTargetRadioListener(ColumnConfig config) {
        this.config = config;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (RadioButton button : config.buttons) {
                button.setShadowLayer(0f, 0f, 0f, R.color.list_shadow);
            }

            // The cast requires config.context to be an Activity; the result returns to it under
            // request code 24.
            Intent intent = AppUtils.newIntent(config.context,  InputTradeTarget.class);
            ((Activity) config.context).startActivityForResult(intent, 24);
        }
    }
}
