package com.lanreVex;

import android.view.MotionEvent;
import android.view.View;

/**
* 用于输出页面的触摸监听
*/
final class InputOutgoTouchListener implements View.OnTouchListener {

    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoTouchListener(InputOutgo outgo) {
        this.outgo = outgo;
    }

    /**
     * Any touch on the page closes an open picker with dismiss(false). Returning false lets the
     * touch reach the view as usual.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.outgo.activePicker != null) {
            this.outgo.activePicker.dismiss(false);
        }
        
        return false;
    }
}
