/*
 * Holds a local date and time as year, month 1-12, day, hour, minute and second, plus static
 * helpers built on java.util.Calendar in the default time zone. Dates are also packed into a long
 * date key of year*10000 + month*100 + day. toDateKey builds the key from milliseconds, format
 * renders it with localized suffixes or a custom separator, and fromDateKey turns it back into
 * milliseconds at local midnight through toMillis. Weekdays are renumbered so that Monday is 0 and
 * Sunday is 6.
 */
package com.lanrovan.util;

import android.content.Context;

import com.lanrovan.AppContext;
import com.lanreVex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class CalendarDate {

    /**
     * Indexed by month - 1; the leap table differs only in February.
     */
    public static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    public static final int[] DAYS_IN_LEAP_YEAR_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    /**
     * Leaves every field at zero; a null Date passed to the public constructor keeps that state.
     */
    private CalendarDate() {
    }

    /**
     * 从Unix Timesmap初始化日期实例
     *
     * @param millis Utc timestamp (milliseconds)
     */
    public CalendarDate(long millis) {
        this(new Date(millis));
    }

    public CalendarDate(Date date) {
        this();

        if (null != date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            this.year = c.get(Calendar.YEAR);
            // Calendar months run 0-11; they are stored here as 1-12.
            this.month = c.get(Calendar.MONTH) + 1;
            this.day = c.get(Calendar.DAY_OF_MONTH);
            this.hour = c.get(Calendar.HOUR_OF_DAY);
            this.minute = c.get(Calendar.MINUTE);
            this.second = c.get(Calendar.SECOND);
        }
    }

    /**
     * android Calendar类用1表示星期天，返回值用0表示星期一、6表示星期天
     */
    public static int calendarDayToWeekday(int calendarDay) {
        // An input that matches no case returns 0, the same as Monday.
        int weekday = 0;

        switch (calendarDay) {
            case Calendar.SUNDAY:
                weekday = 6;
                break;
            case Calendar.MONDAY:
                weekday = 0;
                return weekday;
            case Calendar.TUESDAY:
                weekday = 1;
                break;
            case Calendar.WEDNESDAY:
                weekday = 2;
                break;
            case Calendar.THURSDAY:
                weekday = 3;
                break;
            case Calendar.FRIDAY:
                weekday = 4;
                break;
            case Calendar.SATURDAY:
                weekday = 5;
        }

        return weekday;
    }

    /**
     * 得到这个月里面的天数
     *
     * @param month From '1' to '12',
     */
    public static int daysInMonth(int year, int month) {
        // Applies the Gregorian century rule, so a year divisible by 100 but not by 400 is not a
        // leap year.
        boolean isLeap = new GregorianCalendar().isLeapYear(year);
        int[] daysTable = isLeap ? DAYS_IN_LEAP_YEAR_MONTH : DAYS_IN_MONTH;

        // A month above 12 gives -1. Otherwise the table is used: month 2 gives 29 in a leap year
        // and 28 otherwise.
        return (month > daysTable.length) ? -1 : daysTable[month - 1];
    }

    public static int weekdayOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // set() keeps the current time of day, which does not change the day of week read below.
        c.set(year, month - 1, day);

        return calendarDayToWeekday(c.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 日期转换为一个Long类型的值
     *
     * @return Long value Of date. component
     */
    public static long toDateKey(long millis) {
        CalendarDate tmp = new CalendarDate(millis);
        // For month 3, day 7 of year Y the key is Y*10000 + 307, so its last four digits read
        // 0307. Keys of valid dates sort in date order.
        return tmp.year * 10000 + tmp.month * 100 + tmp.day;
    }

    /**
     * @param pad0     为月和日增加前导0
     * @return 将DateKey格式化成日期字符串
     */
    public static String format(long dateKey, boolean wantYear,
                                boolean wantMonth, boolean wantDay, boolean pad0) {
        return format(dateKey, wantYear, wantMonth, wantDay, pad0, null);
    }


    public static String format(long dateKey, boolean wantYear,
                                boolean wantMonth, boolean wantDay, boolean pad0, String fieldDelimiter) {

        // An empty delimiter counts as none, which selects the localized year, month and day
        // suffixes instead.
        boolean hasDelimiter = fieldDelimiter != null && fieldDelimiter.length() > 0;

        StringBuilder date = new StringBuilder();

        // Unpacks the key: for a key ending in 0307, M is 3 and d is 7.
        long Y = dateKey / 10000;
        long M = (dateKey / 100) % 100;
        long d = dateKey % 100;
        Context context = AppContext.getInstance().getContext();

        if (wantYear) {
            date.append(Y);

            if (hasDelimiter) {
                date.append(fieldDelimiter);
            } else {
                date.append(context.getString(R.string.textYear));
            }
        }

        if (wantMonth) {
            if (pad0 && M < 10) {
                date.append("0");
            }

            date.append(M);

            if (hasDelimiter) {
                date.append(fieldDelimiter);
            } else {
                date.append(context.getString(R.string.textMonth));
            }
        }

        if (wantDay) {
            if (pad0 && d < 10) {
                date.append("0");
            }

            date.append(d);

            // A delimiter follows only the year and the month, so with "-" and pad0 a key ending
            // in 0307 renders as Y-03-07; without a delimiter the day gets its own suffix.
            if (!hasDelimiter) {
                date.append(context.getString(R.string.textDay));
            }
        }

        return date.toString();
    }

    public static long fromDateKey(long dateKey) {
        int year = (int) (dateKey / 10000);
        // Yields the same month as (dateKey / 100) % 100 in format.
        int month = (int) ((dateKey % 10000) / 100);
        int day = (int) (dateKey % 100);

        // Built from epoch 0 only to get an instance; every field is then overwritten, with the
        // time set to midnight.
        CalendarDate date = new CalendarDate(0);
        date.year = year;
        date.month = month;
        date.day = day;

        date.hour = date.minute = date.second = 0;

        return date.toMillis();
    }

    /**
     * Only year and month change; day is kept as it is and passed on to toMillis later.
     */
    public final void nextMonth() {
        if (month < 12) {
            month = month + 1;
        } else {
            year = year + 1;
            month = 1;
        }
    }

    public final void previousMonth() {
        if (month > 1) {
            month = month - 1;
        } else {
            year = year - 1;
            month = 12;
        }
    }

    /**
     * 转换日期对象为UTC时间戳(milliseconds)
     *
     * @return Utc timestamp
     */
    public final long toMillis() {
        // getInstance starts at the current time, but every field down to milliseconds is
        // overwritten, so the call time does not matter. Calendar is lenient by default, so an
        // out-of-range day rolls over: day 31 in a 30-day month becomes the 1st of the next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime().getTime();
    }

}
