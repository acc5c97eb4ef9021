/*
 * Feeds a wheel with one view per travel-plan row of a database cursor, or a single placeholder
 * item when the cursor is empty. For each index, getItemView reads the row into a TravelPlan
 * through loadPlan and inflates the plan layout or the empty-plan layout unless a view is
 * recycled. It then fills dates, title, destination, spend, budget and a status button derived
 * from today's date. The add-plan button of the last bound view is remembered, so setPressed can
 * toggle its pressed state while the wheel scrolls.
 */
package com.lanreVex.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrovan.data.DataUtil;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.AppUtils;
import com.lanreVex.R;

/**
 * 出差方案的Wheel适配器.
 */
public final class TravelPlanAdapter extends AbstractWheelAdapter
{
    /**
     * 方案数据库游标.
     */
    private Cursor cursor;

    /**
     * 初始显示的条目.
     */
    private int initialItem;

    /** context. */
    private Context context;

    /** add plan button. */
    private ImageButton addPlanButton;

    /**
     * 将方案数据转换成对象.
     * 
     * @param position
     *            要转换的行的索引
     * @return 方案对象
     */
    private TravelPlan loadPlan(final int position)
    {
        TravelPlan plan = null;
        // Returns null when the cursor is null or the position cannot be reached, for example
        // index 0 on an empty cursor, so the caller leaves the fields unfilled.
        if (cursor != null && cursor.moveToPosition(position))
        {
            plan = new TravelPlan(this);
            // If reading a column fails, the error is only logged and the partly filled plan is
            // still returned.
            try
            {
                plan.startYmd = cursor.getLong(cursor.getColumnIndex("_STARTYMD"));
                plan.endYmd = cursor.getLong(cursor.getColumnIndex("_ENDYMD"));
                plan.budget = cursor.getLong(cursor.getColumnIndex("_BUDGET"));
                plan.money = cursor.getLong(cursor.getColumnIndex("_MONEY"));
                plan.name = cursor.getString(cursor.getColumnIndex("_NAME"));
                plan.destination = cursor.getString(cursor
                        .getColumnIndex("_DASTINATION"));
            }
            catch (Exception e)
            {
                Log.e("HomeScreenWheelAdapter", "cursor is closed!!!");
            }
        }
        return plan;
    }

    /**
     * PlanAdapter.
     * 
     * @param context
     *            context
     * @param cursor
     *            方案数据库游标
     * @param initialItem
     *            初始显示的条目
     */
    public TravelPlanAdapter(final Context context, final Cursor cursor,
            final int initialItem)
    {
        super(context);
        this.context = context;
        // getItemsCount calls cursor.getCount() directly, so the cursor passed here must be
        // non-null.
        this.cursor = cursor;
        // A negative initial item is clamped to 0.
        this.initialItem = Math.max(initialItem, 0);
    }

    @Override
    public int getItemsCount()
    {
        // An empty cursor still yields one item, giving the wheel a slot for the empty-plan view;
        // a cursor with 3 rows yields 3.
        if (cursor.getCount() == 0)
        {
            return cursor.getCount() + 1;
        }
        else
        {
            return cursor.getCount();
        }
    }

    @Override
    public View getItemView(final int index, final View convertView)
    {
        View view = null;
        if (index >= 0 && index <= getItemsCount())
        {
            final TravelPlan plan = loadPlan(index);
            // The layout follows the cursor, not the index: with rows every item uses the plan
            // layout, and with none the empty-plan layout. A recycled convertView is reused
            // whatever layout it came from.
            if (cursor != null && cursor.getCount() > 0)
            {
                view = convertView != null ? convertView : inflate(R.layout.list_item_wheel_screen);
            }
            else
            {
                view = convertView != null ? convertView : inflate(R.layout.list_item_empty_plan);
            }
            
            // Overwritten on each call, so setPressed acts on the button of whichever view was
            // bound last; a layout without the button leaves the field null.
            addPlanButton = (ImageButton) view.findViewById(R.id.ibAddPlan); 

            // 设置满足条件的相关内容.
            if (plan != null)
            {
                // startDate
                // yyyy-MM
                TextView startDateYM = (TextView) view.findViewById(R.id.tripStartYM);
                // Each field is set only if the current layout contains that view.
                if (startDateYM != null)
                {
                    startDateYM.setText(AppUtils.formatDateByStyle(context,plan.startYmd,1));
                }

                // dd
                TextView startDateD = (TextView) view.findViewById(R.id.tripStartDay);
                if (startDateD != null)
                { 
                    startDateD.setText(AppUtils.formatDateByStyle(context,plan.startYmd, 2));
                }

                // endDate
                // yyyy-MM
                TextView endDateYM = (TextView) view.findViewById(R.id.tripEndYM);
                if (endDateYM != null)
                {
                    endDateYM.setText(AppUtils.formatDateByStyle(context,plan.endYmd, 1));
                }

                // dd
                TextView endDateD = (TextView) view.findViewById(R.id.tripEndDay);
                if (endDateD != null)
                {
                    endDateD.setText(AppUtils.formatDateByStyle(context,plan.endYmd, 2));
                }

                // travel title
                TextView travelTitle = (TextView) view.findViewById(R.id.tripTitle);
                if (travelTitle != null)
                {
                    travelTitle.setText(plan.name);
                }

                // travel destination
                String destination = plan.destination;
                String tripDestination = "";
                // Full-width and ASCII commas both become spaces, so "A,B，C" shows as "A B C", and
                // a null destination shows an empty string.
                if (destination != null)
                {
                    for (int i = 0; i < destination.length(); i++)
                    {
                        if (destination.charAt(i) == '，'
                                || destination.charAt(i) == ',')
                        {
                            tripDestination += " ";
                        }
                        else
                        {
                            tripDestination += destination.charAt(i);
                        }
                    }
                }
                TextView tripDestinationView = (TextView) view
                        .findViewById(R.id.tripDestination);
                if (tripDestinationView != null)
                {
                    tripDestinationView.setText(tripDestination);
                }

                // 支出
                TextView spendView = (TextView) view.findViewById(R.id.tripSpend);
                if (spendView != null)
                {
                    // The stored long amounts are passed unchanged to DataUtil.formatMoney.
                    spendView.setText(DataUtil.formatMoney(plan.money));
                }

                // 预算
                TextView budgetView = (TextView) view.findViewById(R.id.tripBudget);
                if (budgetView != null)
                {
                    budgetView.setText(DataUtil.formatMoney(plan.budget));
                }

                // 切换方案的状态（背景图片，title描述）
                Button tripStyleButton = (Button) view.findViewById(R.id.tripStyle);
                if (tripStyleButton != null)
                { // 设置字体与背景
                    // The status comes from comparing the plan's start and end keys with today's
                    // key. An end before today gives the reimbursing status, a range containing
                    // today the started status, and a start after today the not-started status.
                    // The three tests cover every case, so exactly one applies; start 10, end 20
                    // and today 15 choose the started status.
                    long todayTime = CalendarDate.toDateKey(System.currentTimeMillis());
                    if (plan.endYmd < todayTime)
                    {
                        tripStyleButton.setBackgroundResource(R.drawable.status_i);
                        tripStyleButton.setText(R.string.travelPlansReimbursing);
                    }
                    else if (plan.startYmd <= todayTime
                            && plan.endYmd >= todayTime)
                    {
                        tripStyleButton.setBackgroundResource(R.drawable.status_n);
                        tripStyleButton.setText(R.string.travelPlansHasStart);
                    }
                    else if (plan.startYmd > todayTime)
                    {
                        tripStyleButton.setBackgroundResource(R.drawable.status_d);
                        tripStyleButton.setText(R.string.travelPlansNotStart);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public CharSequence getItem(final int index)
    {
        // Items are whole views, so no text item is provided.
        return null;
    }

    @Override
    protected void configureTextView(final TextView view)
    {
        if (view != null)
        {
            view.setGravity(Gravity.CENTER);
        }
    }

    /**
     * setPressed.
     * 
     * @param pressed
     *            被按下
     */
    public void setPressed(final boolean pressed)
    {
        // Does nothing until getItemView has found an add-plan button.
        if (addPlanButton != null)
        {
            addPlanButton.setPressed(pressed);
        }
        
    }

    @Override
    public int getInitialItem()
    {
        // Returns the clamped initialItem, not the row count.
        return initialItem;
    }

}
