package com.lanreVex.widget;

import java.util.Date;

/**
 * 日期选中的回调接口.
 */
public interface OnDateSelectedListener
{

    /**
     * 当在Wheel中选择日期的回调事件.
     * 
     * @param date
     *            被选中的日期.
     */
    public void onDateSelected(Date date);

}
