/*
 * Lets the user pick hour, minute and second on three wheels. setDate copies the date and installs
 * numeric adapters starting at 0, opened at its values. Each wheel change stores that wheel's
 * index. With a listener registered, it writes all three indexes into a copy of selectedDate,
 * keeping the date part, and reports the result.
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
 * 时分秒时间选择控件。
 */
public class PickerHourMinuteSecond extends LinearLayout implements OnWheelChangedListener {
    private OnDateSelectedListener listener = null;
    /**
     * A private copy; its day, month and year pass unchanged into every reported time.
     */
    private Date selectedDate;
    /**
     * The last index each wheel reported; these are set only in onChanged.
     */
    private int secondIndex;
    private int minuteIndex;
    private int hourIndex;
    private WheelView minuteWheel = null;
    private WheelView hourWheel = null;
    private WheelView secondWheel = null;
    private Context context = null;

    private Activity activity;

    public PickerHourMinuteSecond(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载选择器布局
        inflator.inflate(R.layout.lanrovan_time_picker, this, true);
        secondWheel = (WheelView)findViewById(R.id.id_sec);
        secondWheel.addChangingListener(this);
        hourWheel = (WheelView)findViewById(R.id.id_hour);
        hourWheel.addChangingListener(this);
        minuteWheel = (WheelView)findViewById(R.id.id_minute);
        minuteWheel.addChangingListener(this);
        // Comes after the lookups, since setDate uses all three wheels.
        setDate(new Date());
    }

    public final void setActivity(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        // 当检测到循环选择轮盘选择了新的值时，立即更新当前选择值
        if (wheel.equals(hourWheel)) {
            hourIndex = newValue;
        } else if (wheel.equals(minuteWheel)) {
            minuteIndex = newValue;
        } else if (wheel.equals(secondWheel)) {
            secondIndex = newValue;
        }
        // Without a listener the index still moves, but selectedDate is left as it was.
        if (listener != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            // Each wheel index equals its value because every wheel starts at 0.
            cal.set(Calendar.HOUR_OF_DAY, hourIndex);
            cal.set(Calendar.MINUTE, minuteIndex);
            cal.set(Calendar.SECOND, secondIndex);
            selectedDate = cal.getTime();
            listener.onDateSelected(selectedDate);
        }
    }

    public final void setChangeListener(final OnDateSelectedListener changedListener) {
        // 注册日期循环轮盘控件更改事件
        listener = changedListener;
    }

    public final void setDate(final Date aDate) {
        // Cloned so the caller's Date can change without affecting the picker.
        selectedDate = (Date)aDate.clone();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(aDate);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, cal.get(Calendar.HOUR_OF_DAY),
                null, context.getResources().getString(R.string.txtHour));
        hourWheel.setViewAdapter(hourAdapter);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(context, 0, 59, cal.get(Calendar.MINUTE), null,
                context.getResources().getString(R.string.txtMinute));
        minuteWheel.setViewAdapter(minuteAdapter);
        // Seconds share the minute range, 0 to 59, and open at the date's seconds.
        NumericWheelAdapter secondAdapter = new NumericWheelAdapter(context, 0, 59, cal.get(Calendar.SECOND), null,
                context.getResources().getString(R.string.txtSecond));
        secondWheel.setViewAdapter(secondAdapter);
    }
}
