package com.lanreVex;

/**
* 用于输出页面选择类型
*/ 
final class InputOutgoCategoryListener implements SyncListener {
    
    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoCategoryListener(InputOutgo outgo) {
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
     * @param id long 类型id，除以10000得到父类型id
     */
    @Override
    public final void onProgress(long id) {
        // The full id is stored, and the sub type is looked up with it. The main type uses id /
        // 10000 with integer division, so 120305 gives 12.
        this.outgo.outgoRecord.setSubTypeId(id);
        
        AppUtils.setNameText("TBL_OUTGOMAINTYPEINFO", id / 10000,
                this.outgo.mainTypeView);
        AppUtils.setNameText("TBL_OUTGOSUBTYPEINFO", id,
                this.outgo.subTypeView);
    }
    
    /**
     * 处理完毕后的回调
     */
    @Override
    public final void onEnd() {
        // Clear activePicker before removePlaceholder, as in the other picker callbacks.
        this.outgo.activePicker = null;
        InputOutgo.removePlaceholder(this.outgo);
    }
}
