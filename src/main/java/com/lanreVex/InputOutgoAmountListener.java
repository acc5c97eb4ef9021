package com.lanreVex;

import com.lanrovan.data.DataUtil;

/**
* 用于输出金额
*/
final class InputOutgoAmountListener implements ProgressCallback {
    
    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoAmountListener(InputOutgo outgo) {
        this.outgo = outgo;
        
    }

    /**
     * 开始回调
     */
    @Override
    public final void onStart(){
        InputOutgo.addPlaceholder(this.outgo);
    }

    /**
     * 处理过程中的回调
     * @param amount double 需要输入处理的值
     */
    @Override
    public final void onProgress(double amount) {
        // 格式化
        String text = DataUtil.format(amount, 2);
        
        // The record gets the value converted by DataUtil.toLongMoney, and the view gets the
        // two-decimal text of the same amount.
        this.outgo.outgoRecord.setMoney(DataUtil.toLongMoney(amount));   
        this.outgo.outgoMoneyView.setText(text);
    }
    
    /**
     * 处理完毕后的回调
     */
    @Override
    public final void onComplete() {
        // Clear activePicker before removePlaceholder, as the other picker callbacks do.
        this.outgo.activePicker = null;
        InputOutgo.removePlaceholder(this.outgo);
    }
}
