/*
 * Day wheel adapter with one item per day of the month. getItem gives no text; configureView
 * writes the day number, the day word and the weekday into R.id.listitem1, which the item layout
 * must contain. The setters change only what the next rebuild shows, and that rebuild comes from
 * the wheel's invalidateWheel or setCurrentItem.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanreVex.R;

/**
 * 一个月中各天的Wheel适配器，每天显示日期和星期.
 */
public final class DayWheelAdapter extends AbstractWheelAdapter
{
    /** 本月天数. */
    private int daysInMonth;

    /** 本月1日是星期几（0为星期一）. */
    private int firstWeekday;

    /** 选中的日（从0开始）. */
    private int selectedDay;

    /**
     * DayWheelAdapter构造函数.
     * 
     * @param context the current context
     * @param itemResource 条目布局
     * @param itemTextResource 条目文字id
     * @param daysInMonth 本月天数
     * @param firstWeekday 本月1日是星期几
     * @param selectedDay 选中的日（从0开始）
     */
    public DayWheelAdapter(final Context context, final int itemResource,
            final int itemTextResource, final int daysInMonth, final int firstWeekday,
            final int selectedDay)
    {
        super(context, itemResource, itemTextResource);
        this.daysInMonth = daysInMonth;
        this.firstWeekday = firstWeekday;
        this.selectedDay = selectedDay;
    }

    public void setDaysInMonth(final int days)
    {
        daysInMonth = days;
    }

    public void setFirstWeekdayOffset(final int weekday)
    {
        firstWeekday = weekday;
    }

    public void setSelectedDay(final int day)
    {
        selectedDay = day;
    }

    @Override
    public int getItemsCount()
    {
        return daysInMonth;
    }

    @Override
    protected CharSequence getItem(final int index)
    {
        // Any text view the base class finds is set to null before configureView writes listitem1.
        return null;
    }

    /**
     * For firstWeekday 2 and index 4, the text is day 5 with the weekday entry at (2 + 4) % 7 = 6.
     */
    @Override
    protected void configureView(final View view, final int index)
    {
        // index 0 is the 1st, whose weekday is firstWeekday.
        ((TextView) view.findViewById(R.id.listitem1)).setText((index + 1)
                + context.getString(R.string.txtDay) + " "
                + context.getString(DayOfYearWheelAdapter.WEEKDAY_RES_IDS[(firstWeekday + index) % 7]));
    }

    @Override
    public int getInitialItem()
    {
        // WheelView.setViewAdapter clamps this into range, so a selectedDay past the month's end
        // shows the last day.
        return selectedDay;
    }
}
