/*
 * Builds a wheel-based date or time chooser inside a caller-supplied ViewGroup, picking its layout
 * and pickers from a numeric mode and wiring every button to one shared ClickListener. The chosen
 * date lives in package-visible fields (selectedDate, datePart, timePart), which the picker change
 * listeners and the click listener, each constructed with this popup, can read and update.
 * create() must run first: it fills the fields, inflates the layout, configures the pickers and
 * then calls show(), which adds the content to the container. dismiss() empties the container,
 * restores its bottom-aligned layout params and notifies the DatePickerListener.
 */
package com.lanreVex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovan.util.CalendarDate;
import com.lanreVex.MyApp;
import com.lanreVex.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 一个Wheel控件显示弹出层.
 */
public final class DateTimePopup extends PickerBase
{

    // Views background.
    /**
     * 父容器.
     */
    private ViewGroup container = null;

    // Views.
    /**
     * Activity.
     */
    Activity activity = null;

    /**
     * 布局 contentLayout.
     */
    private LinearLayout contentLayout = null;
    /**
     * 日期时间轮盘控件.
     */
    PickerDayHourMinute dateTimePicker = null;
    /** 日期轮盘控件. */
    PickerYearMonthDay datePicker = null;

    /**
     * 时间轮盘控件.
     */
    private PickerHourMinuteSecond timePicker = null;
    /**
     * 选择的日期.
     */
    Date selectedDate = null;
    /**
     * 选择的日期的日期部分.
     */
    Date datePart = null;
    /**
     * 选择的日期的时间part.
     */
    Date timePart = null;

    /**
     * 周几Label.
     */
    TextView weekLabel = null;

    /**
     * 返回按钮.
     */
    Button backButton = null;
    /**
     * 日历按钮.
     */
    private Button calendarButton = null;
    /**
     * 确认按钮.
     */
    Button okButton = null;

    /**
     * 取消按钮.
     */
    Button cancelButton = null;

    /**
     * object tag.
     */
    private Object tag = null;

    /**
     * 回调接口.
     */
    DatePickerListener callback = null;

    /**
     * 动画.
     */
    private boolean animated = true;

    /**
     * 全屏显示.
     */
    boolean fullScreen = false;

    /**
     * 切换日期时间/日期轮盘.
     */
    RadioButton dateTimeRadio = null;

    /**
     * 切换日期时间/日期轮盘.
     */
    RadioButton dateRadio = null;

    /**
     * 容器布局，和下面的单选按钮连用.
     */
    LinearLayout switchContainer = null;

    /**
     * 点击按钮会触发的监听.
     */
    private View.OnClickListener clickListener = new ClickListener(this);

    /**
     * 点击RadioButton会触发监听，切换轮盘.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeListener(
            this);


    /**
     * 创建一个DateTimePopup的实例.
     * 
     * @param viewBackground view的background.
     * @param activity activity对象.
     * @param time 时间对象.
     * @param mode 模式：1 年月；2 年月日；3 时间；4 日期时间/日期切换；5 年月日（按屏幕大小选布局）.
     * @param animated 是否有动画.
     * @return 实例
     */
    public static DateTimePopup create(final ViewGroup viewBackground,
            final Activity activity, final Date time, final int mode,
            final boolean animated)
    {
        // initial popup object.
        DateTimePopup me = new DateTimePopup();
        // The activity must be stored before inflation, because the inflater lookup below and
        // every setup method read it from this field.
        me.activity = activity;
        me.container = viewBackground;
        me.animated = animated;

        // set the date instance.
        me.selectedDate = time;

        LayoutInflater layoutInflater = (LayoutInflater) me.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Modes 1 and 2 share one path: both use PickerYearMonthDay and differ only in the layout
        // and in whether the day wheel shows.
        if (1 == mode || 2 == mode)
        {
            boolean isYearMonth = (1 == mode) ? true : false;
            // 年月轮盘.
            me.contentLayout = (LinearLayout) layoutInflater.inflate(
                    isYearMonth ? R.layout.choose_datetime_view_yearmonth : 
                R.layout.choose_datetime_view_datefordialog, null);

            // 日期轮盘.
            me.datePicker = (PickerYearMonthDay) me.contentLayout
                    .findViewById(R.id.id_datepicker);
            // In year-month mode (1) the day wheel is hidden, so only the year and month can be
            // picked.
            me.datePicker.setDayVisible(!isYearMonth);
            // setupDatePicker needs datePicker already looked up, and time must be non-null
            // because the weekday step passes it to Calendar.setTime.
            me.setupDatePicker(time);

            me.okButton = (Button) me.contentLayout.findViewById(R.id.id_ok);
            me.okButton.setOnClickListener(me.clickListener);
            me.cancelButton = (Button) me.contentLayout
                    .findViewById(R.id.id_cancel);
            me.cancelButton.setOnClickListener(me.clickListener);
        }
        else if (3 == mode)
        {

            // 时间.
            me.contentLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.choose_datetime_view_time, null);

            // Mode 3 shows only the hour-minute-second picker, and its changes go to a
            // TimeChangeListener bound to this popup.
            me.timePicker = (PickerHourMinuteSecond) me.contentLayout
                    .findViewById(R.id.id_timepicker);
            me.timePicker.setActivity(me.activity);
            me.timePicker.setDate(time);
            me.timePicker.setChangeListener(new TimeChangeListener(me));

            // 确认按钮.
            me.okButton = (Button) me.contentLayout.findViewById(R.id.id_ok);
            me.okButton.setOnClickListener(me.clickListener);
            me.cancelButton = (Button) me.contentLayout
                    .findViewById(R.id.id_cancel);
            me.cancelButton.setOnClickListener(me.clickListener);
        }
        else if (4 == mode) // 两个轮盘切换.
        {
            // Mode 4 starts with the day-hour-minute picker in the switchable layout; switchPicker
            // later swaps it with a year-month-day picker inside switchContainer.
            me.contentLayout = (LinearLayout) layoutInflater.inflate(
                    R.layout.choose_datetime_view_switchable, null);

            // 天时分.
            me.dateTimePicker = (PickerDayHourMinute) me.contentLayout
                    .findViewById(R.id.id_datetimepicker);
            me.setupDateTimePicker(time);

            // 两个轮盘切换.
            me.switchContainer = (LinearLayout) me.contentLayout
                    .findViewById(R.id.id_container);
            me.dateTimeRadio = (RadioButton) me.contentLayout
                    .findViewById(R.id.btnDateTime);
            // The radio is checked before its listener is attached, so setting the initial state
            // does not trigger a switch.
            me.dateTimeRadio.setChecked(true);
            me.dateTimeRadio
                    .setOnCheckedChangeListener(me.checkedListener);

            me.dateRadio = (RadioButton) me.contentLayout
                    .findViewById(R.id.btnDate);
            me.dateRadio.setOnCheckedChangeListener(me.checkedListener);

            // 确认按钮.
            me.okButton = (Button) me.contentLayout.findViewById(R.id.id_ok);
            me.okButton.setOnClickListener(me.clickListener);
            me.cancelButton = (Button) me.contentLayout
                    .findViewById(R.id.id_cancel);
            me.cancelButton.setOnClickListener(me.clickListener);
        }
        else if (mode == 5)
        {
            // 年月日轮盘.
            DisplayMetrics displaysMetrics = MyApp.appContext.getResources()
                    .getDisplayMetrics();
            // The layout is chosen by screen size. If both sides are above 320 px it is the popup
            // layout; if both are above 240 but not both above 320 it is the HVGA one; otherwise
            // it is the QVGA one. For example, 480x800 takes the first, 320x480 the second (320 is
            // not above 320) and 240x320 the third.
            if (displaysMetrics.heightPixels > 240
                    && displaysMetrics.widthPixels > 240)
            {
                if (displaysMetrics.heightPixels > 320
                        && displaysMetrics.widthPixels > 320)
                {
                    me.contentLayout = (LinearLayout) layoutInflater.inflate(
                            R.layout.choose_datetime_ymd_for_pop, null);
                }
                else
                {
                    me.contentLayout = (LinearLayout) layoutInflater.inflate(
                            R.layout.choose_datetime_for_hvga, null);
                }
            }
            else
            {
                me.contentLayout = (LinearLayout) layoutInflater.inflate(
                        R.layout.choose_datetime_for_qvga, null);
            }

            // 日期轮盘.
            me.datePicker = (PickerYearMonthDay) me.contentLayout
                    .findViewById(R.id.id_datepicker);

            // The week label is looked up before setupDatePicker so that call can fill in the
            // weekday text; this mode wires no ok or cancel button here.
            me.weekLabel = (TextView) me.contentLayout
                    .findViewById(R.id.weekOfGiveDate);

            me.setupDatePicker(time);
        }

        // Back and calendar buttons are optional, since findViewById returns null when the
        // inflated layout lacks them, so listeners are attached only when they are found.
        me.backButton = (Button) me.contentLayout.findViewById(R.id.id_back);
        if (me.backButton != null)
        {
            me.backButton.setOnClickListener(me.clickListener);
        }

        me.calendarButton = (Button) me.contentLayout
                .findViewById(R.id.id_calendar);
        if (me.calendarButton != null)
        {
            me.calendarButton.setOnClickListener(me.clickListener);
        }

        // The popup is shown before create returns, with fullScreen still false. A callback set
        // afterwards through setCallback therefore hears nothing of this show on the non-animated
        // path.
        me.show();
        return me;
    }

    /**
     * 切换日期时间轮盘和日期轮盘.
     * 
     * @param showDateTime 是否显示日期时间轮盘.
     */
    void switchPicker(final boolean showDateTime)
    {
        // switchContainer is assigned only in mode 4, so in every other mode this method does
        // nothing.
        if (switchContainer != null)
        {
            if (showDateTime)
            {
                // The picker being hidden is reset before it is removed from the container.
                if (datePicker != null)
                {
                    datePicker.reset();
                }
                // The picker is created lazily when the layout did not supply it, sized to full
                // width and wrapped height to fit the container.
                if (dateTimePicker == null)
                {
                    dateTimePicker = new PickerDayHourMinute(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    dateTimePicker.setLayoutParams(lp);
                }
                // Both branches re-run setup with selectedDate, so the incoming picker shows the
                // current selection and gets a fresh change listener.
                setupDateTimePicker(selectedDate);
                // Clearing the container before addView keeps exactly one picker in it.
                switchContainer.removeAllViews();
                switchContainer.addView(dateTimePicker);
            }
            else
            {
                if (dateTimePicker != null)
                {
                    dateTimePicker.reset();
                }
                if (datePicker == null)
                {
                    datePicker = new PickerYearMonthDay(activity);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    datePicker.setLayoutParams(lp);
                    setupDatePicker(selectedDate);
                }
                setupDatePicker(selectedDate);
                switchContainer.removeAllViews();
                switchContainer.addView(datePicker);
            }
        }
    }

    /**
     * Requires dateTimePicker to be non-null and installs a new DayHourChangeListener on each
     * call.
     */
    private void setupDateTimePicker(final Date time)
    {
        dateTimePicker.setActivity(activity);
        dateTimePicker.setDate(time);
        dateTimePicker.setChangeListener(new DayHourChangeListener(this));
    }

    /**
     * init for date picker.
     * 
     * @param time .
     */
    void setupDatePicker(final Date time)
    {
        datePicker.setActivity(activity);
        datePicker.setDate(time);

        // 初始化weekLabel.
        Calendar c = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday.
        // CalendarDate.calendarDayToWeekday turns that into an index into WEEKDAY_RES_IDS, whose
        // entries start with Monday.
        c.setTime(time);
        int weekday = c.get(Calendar.DAY_OF_WEEK);
        // weekLabel is assigned only in mode 5, so in other modes the weekday text is skipped.
        if (weekLabel != null)
        {
            weekLabel
                    .setText(activity.getResources()
                    .getText(
                            DayOfYearWheelAdapter.WEEKDAY_RES_IDS[CalendarDate
                                    .calendarDayToWeekday(weekday)]).toString());
        }
        datePicker.setChangeListener(new YearMonthDayChangeListener(this));
    }

    /**
     * 全屏显示时，把日期部分和时间部分合并到选择的日期中.
     */
    void mergeDateParts()
    {
        // Acts only in full-screen display; otherwise selectedDate is left unchanged.
        if (fullScreen)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(selectedDate);
            // Starting from selectedDate, the time part overwrites hour, minute and second, and
            // the date part overwrites year, month and day. A null part leaves those fields as
            // they were, so a time part of 14:30:05 with no date part keeps the original day and
            // sets the clock to 14:30:05. The date fields of timePart and the time fields of
            // datePart are ignored.
            if (timePart != null)
            {
                Calendar time = Calendar.getInstance();
                time.setTime(timePart);
                c.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
                c.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
                c.set(Calendar.SECOND, time.get(Calendar.SECOND));
            }
            if (datePart != null)
            {
                Calendar date = Calendar.getInstance();
                date.setTime(datePart);
                c.set(Calendar.YEAR, date.get(Calendar.YEAR));
                c.set(Calendar.MONTH, date.get(Calendar.MONTH));
                c.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
            }
            selectedDate = c.getTime();
        }
    }

    @Override
    public void show()
    {
        // Full-screen mode stretches both the container and the content to fill the parent and
        // reports the show at once, without animation.
        if (fullScreen)
        {
            // set the layout params.
            container.setLayoutParams(new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(lp);

            container.addView(contentLayout);
            if (callback != null)
            {
                callback.onPopupShow();
            }
        }
        else
        {
            // set the layout params.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside full screen the content takes full width and only the height it needs.
            contentLayout.setLayoutParams(lp);
            container.addView(contentLayout);

            // When animated, onPopupShow is not called here; the animation gets a
            // PopupAnimationListener bound to this popup, and only the non-animated branch calls
            // the callback directly.
            if (animated)
            {
                Animation anim = AnimationUtils.loadAnimation(activity
                        .getApplicationContext(), R.anim.popup_frame);
                anim.setAnimationListener(new PopupAnimationListener(this));
                contentLayout.setAnimation(anim);
            }
            else
            {
                if (callback != null)
                {
                    callback.onPopupShow();
                }
            }
        }
    }


    /**
     * setCallback.
     * 
     * @param callback
     *            回调
     * @param tag
     *            标志
     */
    public void setCallback(final DatePickerListener callback,
            final Object tag)
    {
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void dismiss(final boolean animate)
    {
        // super.dismiss clears the base class's shown flag; the animate argument is not used
        // otherwise here.
        super.dismiss(animate);
        // Removes every child of the container, not just this popup's content.
        container.removeAllViews();
        // 还原布局layout.（全屏显示会改变布局layout）.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Bottom alignment restores the params that full-screen show replaced.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 
                RelativeLayout.TRUE);
        container.setLayoutParams(params);
        // onPopupHide fires on every dismiss when a callback is set, whatever the animate flag.
        if (callback != null)
        {
            callback.onPopupHide();
        }
    }

    @Override
    public int getSize()
    {
        // Returns 0 until the layout exists, and getHeight also stays 0 until the content has been
        // laid out.
        return contentLayout == null ? 0 : contentLayout.getHeight();
    }

}
