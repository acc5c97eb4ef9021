/*
 * Opens the main type input screen when a blank main type cell is checked.
 */
package com.lanreVex;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

/**
 * 选中空白主类型格子时打开主类型输入界面
 */
final class MainTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private ChooseMainTypeAdapter adapter;

    MainTypeCheckListener(ChooseMainTypeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking opens InputMainType to add a main type; unchecking does nothing. The adapter's
        // context must be an Activity because of the cast.
        if (isChecked) {
            // Started with request code 0, so the result arrives in the activity's
            // onActivityResult with that code.
            Intent intent = AppUtils.newIntent(this.adapter.context, InputMainType.class);
            ((Activity) this.adapter.context).startActivityForResult(intent, 0);
        }
    }
}
