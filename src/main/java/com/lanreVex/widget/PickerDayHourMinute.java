/*
 * Lets the user pick a day of the year, hour and minute on three wheels, with the year taken from
 * the date passed to setDate. setDate copies the date and installs adapters opened at its values.
 * Each wheel change stores that wheel's index. When a listener is registered, it also rebuilds
 * selectedDate from all three indexes and reports it. Without a listener the indexes still change
 * but selectedDate stays as set.
 */
package com.lanreVex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanreVex.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月日时间选择控件，忽略年。
 */
public class PickerDayHourMinute extends LinearLayout implements OnWheelChangedListener {
    private OnDateSelectedListener listener = null;
    /**
     * A private copy; its year, seconds and milliseconds carry into every reported date.
     */
    private Date selectedDate;
    /**
     * Each index holds the last value its wheel reported through onChanged.
     */
    private int dayIndex;
    private int minuteIndex;
    private int hourIndex;
    private WheelView minuteWheel = null;
    private WheelView hourWheel = null;
    private WheelView dayWheel = null;
    private Context context = null;

    private Activity activity;

    public PickerDayHourMinute(final Context aContext) {
        this(aContext, null);
    }

    public PickerDayHourMinute(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载选择器布局
        inflator.inflate(R.layout.lanrovan_date_time_picker, this, true);
        dayWheel = (WheelView)findViewById(R.id.id_date);
        dayWheel.addChangingListener(this);
        hourWheel = (WheelView)findViewById(R.id.id_hour);
        hourWheel.addChangingListener(this);
        minuteWheel = (WheelView)findViewById(R.id.id_minute);
        minuteWheel.addChangingListener(this);
        // Must follow the findViewById calls, because setDate dereferences all three wheels.
        setDate(new Date());
    }

    public final void reset() {
        // The listener is dropped too, so a caller must register it again after reset.
        this.listener = null;
        if (dayWheel != null) {
            dayWheel.reset();
        }
        if (hourWheel != null) {
            hourWheel.reset();
        }
        if (minuteWheel != null) {
            minuteWheel.reset();
        }
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // 当检测到循环选择轮盘选择了新的值时，立即更新当前选择值
        if (wheel.equals(dayWheel)) {
            dayIndex = newValue;
        } else if (wheel.equals(hourWheel)) {
            hourIndex = newValue;
        } else if (wheel.equals(minuteWheel)) {
            minuteIndex = newValue;
        }
        if (listener != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            // The day wheel is 0-based, so index 0 is January 1 of selectedDate's year.
            cal.set(Calendar.DAY_OF_YEAR, dayIndex + 1);
            // The hour wheel runs 0 to 23 from index 0, so the index is the hour itself; the same
            // holds for minutes.
            cal.set(Calendar.HOUR_OF_DAY, hourIndex);
            cal.set(Calendar.MINUTE, minuteIndex);
            selectedDate = cal.getTime();
            listener.onDateSelected(selectedDate);
        }
    }

    public final void setChangeListener(final OnDateSelectedListener changedListener) {
        // 注册日期循环轮盘控件更改事件
        listener = changedListener;
    }

    public final void setDate(final Date aDate) {
        // Cloned so later changes to the caller's Date do not alter the selection.
        selectedDate = (Date)aDate.clone();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(aDate);
        // The hour wheel runs 0 to 23 and the minute wheel 0 to 59, each opened at the date's own
        // value.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, cal.get(Calendar.HOUR_OF_DAY),
                null, context.getResources().getString(R.string.txtHour));
        hourWheel.setViewAdapter(hourAdapter);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59, cal.get(Calendar.MINUTE), null,
                context.getResources().getString(R.string.txtMinute));
        minuteWheel.setViewAdapter(minuteAdapter);
        // The day wheel covers the date's year and opens at the 0-based day of year, so February 1
        // is 31.
        DayOfYearWheelAdapter dayAdapter = new DayOfYearWheelAdapter(context, R.layout.list_item_datewithdesc, -1,
                cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR) - 1);
        dayWheel.setViewAdapter(dayAdapter);
    }
}
