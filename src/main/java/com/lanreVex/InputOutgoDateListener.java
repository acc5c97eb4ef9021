/*
 * Date picker callbacks for the outgo input page. Showing the popup adds the page placeholder.
 * Each chosen date is written to the outgo record and shown in the two date views. Hiding the
 * popup clears activePicker and removes the placeholder.
 */
package com.lanreVex;

import com.lanrovan.util.CalendarDate;
import com.lanreVex.widget.DatePickerListener;

import java.util.Date;

/**
* 用于输出日期时间的回调
*/
final class InputOutgoDateListener implements DatePickerListener {
    
    /**
     * 支出输入页面  
     */
    private InputOutgo outgo;
    
    /**
     * 构造函数
     * @param outgo 支出输入页面对象
     */
    InputOutgoDateListener(InputOutgo outgo) {
        this.outgo = outgo;
    }

    /**
     * 选择框显示的回调
     */
    @Override
    public final void onPopupShow(){
        InputOutgo.addPlaceholder(this.outgo);
    }

    /**
     * 选择日期成功后的回调  
     * @param date Date 选择的日期
     */
    @Override
    public final void onDateChanged(Date date) {
        // Milliseconds since the epoch; the integer division below truncates, so 1500 ms is stored
        // as 1 second.
        long millis = date.getTime();
        
        // 记录中保存的是秒
        this.outgo.outgoRecord.setOutgoDate(millis / 1000);
        
        // Both views format the same date key, using style 1 for the year-month view and style 2
        // for the day view.
        this.outgo.yearMonthView.setText(AppUtils.formatDateByStyle(this.outgo,
                CalendarDate.toDateKey(millis), 1));
        
        this.outgo.dayView.setText(AppUtils.formatDateByStyle(this.outgo,
                CalendarDate.toDateKey(millis), 2));
    }
    
    /**
     * 选择框隐藏的回调
     */
    @Override
    public final void onPopupHide() {
        this.outgo.activePicker = null;
        InputOutgo.removePlaceholder(this.outgo);
    }
}
