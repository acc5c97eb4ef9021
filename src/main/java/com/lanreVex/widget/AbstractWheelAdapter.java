/*
 * Implements WheelAdapter's item views, so subclasses only supply texts through getItem and, when
 * needed, extra setup through configureView. getItemView reuses the given view or builds a new
 * one. It then styles and fills the view's text view, if there is one, and always calls
 * configureView last. getEmptyView gives blank views for the wheel slots that lie outside the item
 * range.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Wheel适配器的基类：条目是一个布局（或没有布局时的TextView），文字来自getItem.
 */
public abstract class AbstractWheelAdapter implements WheelAdapter
{
    /** 上下文，同包以外的监听器也要用它启动页面. */
    public Context context;

    /** 条目布局，0表示用一个TextView. */
    private int itemResource;

    /** 条目布局中显示文字的TextView的id，小于等于0表示没有. */
    private int itemTextResource;

    /**
     * AbstractWheelAdapter.
     * 
     * @param context
     *            上下文
     */
    protected AbstractWheelAdapter(final Context context)
    {
        this(context, 0, 0);
    }

    /**
     * AbstractWheelAdapter.
     * 
     * @param context
     *            上下文
     * @param itemResource
     *            条目布局
     * @param itemTextResource
     *            条目布局中的文字id
     */
    protected AbstractWheelAdapter(final Context context, final int itemResource,
            final int itemTextResource)
    {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /**
     * 条目的文字.
     * 
     * @param index
     *            条目索引
     * @return 文字，没有时为null
     */
    protected abstract CharSequence getItem(int index);

    @Override
    public View getItemView(final int index, final View convertView)
    {
        // A recycled view is taken as it is, so it must have the shape this adapter builds: a
        // TextView when there is no layout.
        View view = convertView != null ? convertView
                : itemResource != 0 ? inflate(itemResource) : new TextView(context);
        // Without a layout the view itself is the text view; with a layout but a text id of 0 or
        // less, no text is set and configureView does all the filling.
        TextView text = itemResource == 0 ? (TextView) view
                : itemTextResource > 0 ? (TextView) view.findViewById(itemTextResource) : null;
        if (text != null)
        {
            configureTextView(text);
            // A null item leaves the text empty.
            text.setText(getItem(index));
        }
        configureView(view, index);
        return view;
    }

    @Override
    public View getEmptyView(final View parent)
    {
        // A plain View with no content fills the slots before the first item and after the last.
        return new View(context);
    }

    /**
     * 设置条目文字的样式.
     * 
     * @param view
     *            文字
     */
    protected void configureTextView(final TextView view)
    {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
    }

    /**
     * 填充条目的view，由子类按需重写.
     * 
     * @param view
     *            条目
     * @param index
     *            条目索引
     */
    protected void configureView(final View view, final int index)
    {
    }

    /**
     * 加载布局.
     * 
     * @param resource
     *            布局
     * @return view
     */
    protected View inflate(final int resource)
    {
        // No parent is given, so the root's layout_ attributes are ignored; WheelView measures
        // each child to an exact size anyway.
        return LayoutInflater.from(context).inflate(resource, null);
    }
}
