package com.lanreVex.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanrovan.util.CalendarDate;
import com.lanreVex.R;

import java.util.GregorianCalendar;

/**
 * The numeric Wheel adapter for days of a year.
 */
public final class DayOfYearWheelAdapter extends AbstractWheelAdapter
{
    /**
     * 星期几文本的res_id.
     */
    public static final int[] WEEKDAY_RES_IDS = new int[] {
            R.string.txtMondaySimple, R.string.txtTuesdaySimple,
            R.string.txtWednesdaySimple, R.string.txtThursdaySimple,
            R.string.txtFridaySimple, R.string.txtSaturdaySimple,
            R.string.txtSundaySimple };

    /** 第一天是星期几. */
    private int firstDayOffset = 0;

    /** 初始选中的条目（从0开始）. */
    private int initialItem;

    /** 是否是闰年. */
    private boolean leapYear;

    /** 年. */
    private int year;

    /** 上下文. */
    private Context context;

    /**
     * DayOfYearWheelAdapter构造函数.
     * 
     * @param itemResource 条目布局
     * @param itemTextResource 条目文字id
     * @param initialItem 初始选中的条目（从0开始）
     * @param year which year.
     * @param context the current context
     */
    public DayOfYearWheelAdapter(final Context context, final int itemResource,
            final int itemTextResource, final int year, final int initialItem)
    {
        super(context, itemResource, itemTextResource);
        this.context = context;
        this.year = year;
        this.initialItem = initialItem;
        GregorianCalendar gc = new GregorianCalendar();
        leapYear = gc.isLeapYear(year);
        // Weekday of January 1, the base for every item's weekday.
        firstDayOffset = CalendarDate.weekdayOf(this.year, 1, 1);
    }

    @Override
    public int getItemsCount()
    {
        // The item count depends only on the leap year.
        return leapYear ? 366 : 365;
    }

    @Override
    protected CharSequence getItem(final int index)
    {
        return null;
    }

    /**
     * 配置item的view.
     * @param view 相关联的view.
     * @param index item的索引.
     */
    @Override
    protected void configureView(final View view, final int index)
    {
        if (view != null)
        {
            // Walks the month lengths, subtracting each from the zero-based index until it fits.
            // If the first month has 31 days, index 40 leaves 9, giving month 2, day 10.
            int[] counts = leapYear ? CalendarDate.DAYS_IN_LEAP_YEAR_MONTH
                    : CalendarDate.DAYS_IN_MONTH;
            int day = index;
            int[] ymd = new int[3];
            for (int m = 0; m < counts.length; m++)
            {
                if (day < counts[m])
                {
                    ymd[0] = m + 1;
                    ymd[1] = day + 1;
                    break;
                }
                day -= counts[m];
            }

            // 计算该天是星期几.
            ymd[2] = (firstDayOffset + index) % 7;

            // Set the content of label.
            StringBuilder sb = new StringBuilder().append(ymd[0]).append('-')
                    .append(ymd[1]);
            ((TextView) view.findViewById(R.id.listitem1)).setText(sb);
        }
    }

    @Override
    public int getInitialItem()
    {
        // Returns the initialItem given, not getItemsCount.
        return initialItem;
    }

}
