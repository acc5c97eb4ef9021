/*
 * Lets the user pick a date on year, month and day wheels; the day wheel can be hidden. setDate
 * installs a year adapter for 1970 to 2089, a month adapter for 1 to 12 and a DayWheelAdapter
 * sized to that month. Later year or month changes go through updateDayRange, which resizes the
 * day adapter, clamps the day and redraws the wheel. Every change rebuilds selectedDate from the
 * three indexes, so the stored date follows the wheels whether or not a listener is set.
 */
package com.lanreVex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrovan.util.CalendarDate;
import com.lanreVex.R;
import com.lanreVex.ResourceIds;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 年月日日期选择控件
 */
public class PickerYearMonthDay extends LinearLayout implements OnWheelChangedListener {
    private OnDateSelectedListener listener = null;
    /**
     * A private copy; the time of day in it survives every rebuild.
     */
    private Date selectedDate;
    /**
     * Wheel indexes, all 0-based: year 0 is 1970, month 0 is January, day 0 is the 1st.
     */
    private int dayIndex;
    private int monthIndex;
    private int yearIndex;
    private WheelView dayWheel = null;
    private WheelView monthWheel = null;
    private WheelView yearWheel = null;
    private Context context = null;
    private GregorianCalendar gregorianCalendar;
    private Activity activity;

    /**
     * The same adapter setDate hands to dayWheel, kept so onChanged can pass it the selected day.
     */
    private DayWheelAdapter dayAdapter;

    public PickerYearMonthDay(final Context aContext) {
        this(aContext, null);
    }

    public PickerYearMonthDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载选择器布局
        inflator.inflate(R.layout.lanrovan_date_picker, this, true);
        dayWheel = (WheelView)findViewById(R.id.id_day);
        dayWheel.addChangingListener(this);
        monthWheel = (WheelView)findViewById(R.id.id_month);
        monthWheel.addChangingListener(this);
        yearWheel = (WheelView)findViewById(R.id.id_year);
        yearWheel.addChangingListener(this);

        // Attribute 0 of ResourceIds.itemIds controls the day wheel, which is shown by default.
        final TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.itemIds);
        setDayVisible(a.getBoolean(0, true));
        a.recycle();

        // Runs last, once all three wheels have been found.
        setDate(new Date());
    }

    private void updateDayRange() {
        // Null before setDate installs an adapter, when there is nothing to resize.
        final DayWheelAdapter adapter = (DayWheelAdapter)dayWheel.getViewAdapter();
        if (adapter == null) {
            return;
        }
        // The offset matches the year wheel, which starts at 1970.
        final int year = yearIndex + 1970;
        final int days = CalendarDate.daysInMonth(year, monthIndex + 1);
        // Keeps the day inside the new month. If daysInMonth gives 28, index 30 (the 31st) becomes
        // 27 (the 28th).
        dayIndex = Math.min(dayIndex, days - 1);
        adapter.setDaysInMonth(days);

        // The weekday of the month's 1st, given to the adapter as its first-weekday offset.
        final int weekday = CalendarDate.weekdayOf(year, monthIndex + 1, 1);
        adapter.setFirstWeekdayOffset(weekday);
        dayWheel.invalidateWheel(true); // 刷新dayWheel
    }

    public final void reset() {
        this.listener = null;
        if (yearWheel != null) {
            yearWheel.reset();
        }
        if (monthWheel != null) {
            monthWheel.reset();
        }
        if (dayWheel != null) {
            dayWheel.reset();
        }
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // 当检测到循环选择轮盘选择了新的值时，立即更新当前选择值
        if (wheel.equals(yearWheel)) {
            yearIndex = newValue;
            updateDayRange();
        } else if (wheel.equals(monthWheel)) {
            monthIndex = newValue;
            updateDayRange();
        } else if (wheel.equals(dayWheel)) {
            dayIndex = newValue;
            dayAdapter.setSelectedDay(dayIndex);
        }
        // Unlike the other pickers, selectedDate is rebuilt on every change, even without a
        // listener. MONTH is 0-based, so monthIndex is used directly. After a year or month change,
        // dayIndex has already been clamped, so the day does not roll into the next month.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        cal.set(Calendar.YEAR, yearIndex + 1970);
        cal.set(Calendar.MONTH, monthIndex);
        cal.set(Calendar.DAY_OF_MONTH, dayIndex + 1);
        selectedDate = cal.getTime();
        if (listener != null) {
            listener.onDateSelected(selectedDate);
        }
    }

    public final void setChangeListener(final OnDateSelectedListener changedListener) {
        // 注册日期循环轮盘控件更改事件
        listener = changedListener;
    }

    public final void setDate(final Date aDate) {
        selectedDate = (Date)aDate.clone();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(aDate);

        // Calendar.MONTH is 0-based, so the month wheel and the day-count lookups below take month
        // + 1.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        if (gregorianCalendar == null) {
            gregorianCalendar = new GregorianCalendar();
        }
        // 将当前的日期设置到日期轮盘的各个轮上
        final NumericWheelAdapter yearWheelAdapter = new NumericWheelAdapter(context, 1970, 2089, // 显示年份
                year, "%04d", context.getString(R.string.txtYear));
        // 将当前的日期设置到日期轮盘的各个轮上
        final NumericWheelAdapter monthWheelAdapter = new NumericWheelAdapter(context, 1, 12, month + 1, null,
                context.getString(R.string.txtMonth), true);
        // The year wheel opens at the date's year and the month wheel at month + 1, shown as 1 to
        // 12.
        yearWheel.setViewAdapter(yearWheelAdapter);
        monthWheel.setViewAdapter(monthWheelAdapter);
        // 重新计算对应的日期适配器
        dayAdapter = new DayWheelAdapter(context, R.layout.list_item_datewithdesc, -1,
                CalendarDate.daysInMonth(year, month + 1),
                CalendarDate.weekdayOf(year, month + 1, 1),
                day - 1);
        // A new DayWheelAdapter, sized to the date's month and opened at day - 1, replaces the
        // previous one and becomes the one onChanged updates.
        dayWheel.setViewAdapter(dayAdapter);
    }

    public final void setDayVisible(final boolean visibility) {
        if (visibility) {
            dayWheel.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the wheel from layout so the other wheels take its space, unlike
            // INVISIBLE.
            dayWheel.setVisibility(View.GONE);
        }
    }
}
