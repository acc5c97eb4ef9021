package com.lanreVex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.lanrovan.data.Outgo;

/**
* 支出输入页面的对话框按钮回调
*/
final class InputOutgoConfirmListener implements DialogInterface.OnClickListener {

    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoConfirmListener(InputOutgo outgo) {
        this.outgo = outgo;
    }
    
    /**
     * 删除记录
     * @param dialog 操作的对话框
     * @param which 点击了哪个按钮
     */
    @Override
    public final void onClick(DialogInterface dialog, int which){
        // Only the positive button deletes and closes; any other button leaves the record
        // and the page as they are.
        switch(which){
        case Dialog.BUTTON_POSITIVE:
            // Delete first, as the context menus do, so the result sent back and the widget
            // refresh both see the record gone.
            Outgo.deleteById(this.outgo.outgoRecord.getId());
            
            this.outgo.setResult(Activity.RESULT_OK, this.outgo.getIntent());
            
            BusinessWidgetProvider.sendRefreshBroadcast(this.outgo);
            
            this.outgo.finish();
            break;
        default:
            break;
        }
    }
}
