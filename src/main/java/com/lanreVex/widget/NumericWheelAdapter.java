/*
 * Supplies labels for a wheel of consecutive integers from minValue to maxValue inclusive, one
 * item per value. Each label is the value formatted by an optional String.format pattern, or taken
 * from a twelve-entry table of Chinese numerals, and then followed by the suffix. Index 0 maps to
 * minValue, so items and the initial selection are translated by adding or subtracting minValue.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lanreVex.MyApp;

/**
 * WheelAdapter的数字实现.
 */
public final class NumericWheelAdapter extends AbstractWheelAdapter
{

    /** 初始选中的值. */
    private int initialValue;

    /** 最小值. */
    private int minValue;

    /** 最大值. */
    private int maxValue;

    /**
     * 是否使用中文.
     */
    private boolean useChinese;

    /**
     * 中文数字.
     */
    private String[] CHINESE_NUMBERS = new String[] { "一", "二", "三", "四", "五", "六",
            "七", "八", "九", "十", "十一", "十二" };

	/** 文本格式. */
    private String format;

    /** 后缀. */
    private String suffix;

    /**
     * NumericWheelAdapter构造函数.
     * 
     * @param minValue 轮询下限
     * @param maxValue 轮询上限
     * @param initialValue 初始选中的值
     * @param format 文字格式
     * @param suffix 后缀
     * @param context
     *            the current context
     */
    public NumericWheelAdapter(final Context context, final int minValue,
            final int maxValue, final int initialValue, final String format,
            final String suffix)
    {
        // Delegates with useChinese false, so labels use the format or plain digits.
        this(context, minValue, maxValue, initialValue, format, suffix, false);
    }

    /**
     * NumericWheelAdapter构造函数.
     * 
     * @param minValue 轮询下限
     * @param maxValue 轮询上限
     * @param initialValue 初始选中的值
     * @param format 文字格式
     * @param suffix 后缀
     * @param context the current context
     * @param useChinese if it's chinese.
     */
    public NumericWheelAdapter(final Context context, final int minValue,
            final int maxValue, final int initialValue, final String format,
            final String suffix, final boolean useChinese)
    {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.suffix = suffix;
        this.initialValue = initialValue;
        this.useChinese = useChinese;
    }

    @Override
    public int getItemsCount()
    {
        // The range is inclusive, so min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItem(final int index)
    {
        CharSequence item = null;
        // Indexes outside 0 to count-1 give null.
        if (index >= 0 && index < getItemsCount())
        {
            int value = minValue + index;
            if (useChinese)
            {
                // The table is indexed from value 1 and holds twelve entries, so Chinese labels
                // cover values 1 to 12. For example, min 1 and index 2 give value 3 and the third
                // entry.
                item = CHINESE_NUMBERS[value - 1] + suffix;
            }
            else
            {
                // Without a format the value is written by Integer.toString, so 7 becomes "7"
                // followed by the suffix.
                item = format != null ? String.format(format, value) + suffix
                        : Integer.toString(value) + suffix;
            }
        }
        return item;
    }

    @Override
    protected void configureTextView(final TextView view)
    {
        if (view != null)
        {
            super.configureTextView(view);
            view.setGravity(Gravity.RIGHT);
            // The right padding is 10 density-independent pixels converted to pixels, for example
            // 20 px at density 2.0.
            view.setPadding(0, 0, (int) (10.0f * MyApp.appContext.getResources()
                    .getDisplayMetrics().density), 0);
        }
    }

    @Override
    public int getInitialItem()
    {
        // Converts the value to an index, so an initial value of 5 with min 1 selects index 4.
        return initialValue - minValue;
    }

}
