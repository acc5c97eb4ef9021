package com.lanreVex;

/**
* 用于支出页面的选择回调
*/
final class InputOutgoNoteListener implements TaskCallback {
    
    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoNoteListener(InputOutgo outgo) {
        this.outgo = outgo;
    }
    
    /**
     * 开始回调
     */
    @Override
    public final void onBegin(){
        InputOutgo.addPlaceholder(this.outgo);
    }

    /**
     * 处理过程中的回调
     * @param targetId int 选中项的id
     * @param targetName String 选中项的显示文本
     */
    @Override
    public final void onResult(int targetId, String targetName) {
        // Id and text are set together, so the shown target always matches the one that will be
        // saved.
        this.outgo.outgoRecord.setTargetId(targetId);
        this.outgo.targetView.setText(targetName);
    }
    
    /**
     * 处理完毕后的回调
     */
    @Override
    public final void onEnd() {
        // Clear activePicker before removePlaceholder, so no closed picker stays referenced.
        this.outgo.activePicker = null;
        InputOutgo.removePlaceholder(this.outgo);
    }
}
