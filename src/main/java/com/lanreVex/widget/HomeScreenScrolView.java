/*
 * Shows unreimbursed travel plans on a wheel with a page indicator and opens the plan under the
 * wheel when tapped. loadData starts a ScrollThread and records its id. queryTravelPlans runs the
 * query and publishes the cursor, position and adapter only on the thread recorded last, so a late
 * earlier load is dropped. It then posts a PageIndicatorUpdater to the UI thread. The wheel
 * listener keeps currentPosition in step, so openTravelPlan and later reloads use the shown item.
 */
package com.lanreVex.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.AppUtils;
import com.lanreVex.InputTravelPlans;
import com.lanreVex.R;
import com.lanreVex.TravelPlansDetail;

public class HomeScreenScrolView extends LinearLayout implements OnWheelChangedListener {
    Cursor cursor;
    TravelPlanAdapter adapter;
    WheelView mainScreen = null;
    Context context = null;
    /**
     * -1 means no position has been chosen yet. queryTravelPlans then picks one with
     * findCurrentPosition, and a reload keeps whatever the wheel last reported.
     */
    int currentPosition = -1;
    long threadId = 0;
    TextView currentPageNumber;
    TextView totalPageNumber;

    public HomeScreenScrolView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_screen_scrol_view, this, true);
        mainScreen = (WheelView)findViewById(R.id.mainScreen);
        currentPageNumber = (TextView)findViewById(R.id.currentPageNumber);
        totalPageNumber = (TextView)findViewById(R.id.totalPageNumber);
        mainScreen.addChangingListener(this);
        mainScreen.setOnClickListener(new HomeScreenClickListener(this));
        mainScreen.setTouchListener(new HomeScreenTouchListener(this));
        loadData();
    }

    /**
     * Relies on rows sorted by start date ascending, as queryTravelPlans orders them. Picks the
     * first plan whose start-to-end range contains today, else the first that starts after today,
     * else the last row. Returns 0 for a null or empty cursor. Moves the cursor as a side effect.
     */
    static int findCurrentPosition(final Cursor theCursor) {
        if (theCursor == null || !theCursor.moveToFirst() || theCursor.getCount() == 0) {
            return 0;
        }
        // Today's date key, compared numerically against the _STARTYMD and _ENDYMD columns.
        final long todayYmd = CalendarDate.toDateKey(System.currentTimeMillis());
        // 优先定位到进行中的计划，其次是最近的未开始计划，否则为最后一个
        for (int i = 0; i < theCursor.getCount(); i++) {
            if (theCursor.getLong(theCursor.getColumnIndex("_STARTYMD")) <= todayYmd
                    && theCursor.getLong(theCursor.getColumnIndex("_ENDYMD")) >= todayYmd) {
                return i;
            }
            theCursor.moveToNext();
        }
        // The second pass starts over from the first row.
        theCursor.moveToFirst();
        for (int i = 0; i < theCursor.getCount(); i++) {
            if (theCursor.getLong(theCursor.getColumnIndex("_STARTYMD")) > todayYmd) {
                return i;
            }
            theCursor.moveToNext();
        }
        return theCursor.getCount() - 1;
    }

    private void loadData() {
        final Thread thread = new ScrollThread(this);
        // Set before start(), so the id is in place before the new thread can compare against it.
        threadId = thread.getId();
        thread.start();
    }

    /**
     * 查询未报销的旅行计划；只有最近启动的加载线程才会把结果交给界面显示
     */
    static void queryTravelPlans(final HomeScreenScrolView view) {
        final StringBuffer sql = new StringBuffer(200)
                .append("SELECT A.ID AS _ID, A.STARTYMD AS _STARTYMD, A.ENDYMD AS _ENDYMD, A.NAME AS _NAME, A.DESTINATION AS _DASTINATION, A.BUDGETREIMBURSE AS _BUDGET, SUM(B.MONEY) AS _MONEY  FROM TBL_TRAVELPLANS A LEFT JOIN TBL_OUTGOINFO B ON A.ID = B.SOURCEID  AND B.ISDELETE <> 1 WHERE A.REIMBURSE <> 1 AND _STARTYMD > 0 AND A.ISDELETE <> 1 GROUP BY A.ID ORDER BY _STARTYMD ASC");
        final Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(sql.toString(), null);
        ((Activity)view.context).startManagingCursor(cursor);
        // Only the thread most recently started by loadData gets past this check.
        if (view.threadId == Thread.currentThread().getId()) {
            view.cursor = cursor;
            if (view.currentPosition < 0) {
                view.currentPosition = findCurrentPosition(view.cursor);
            }
            // The position is clamped to the last row, so a kept position 5 with 3 rows becomes 2.
            view.adapter = new TravelPlanAdapter(view.context, view.cursor,
                    Math.min(view.currentPosition, view.cursor.getCount() - 1));
            ((Activity)view.context).runOnUiThread(new PageIndicatorUpdater(view));
        }
    }

    protected final void openTravelPlan() {
        Intent intent = AppUtils.newIntent(context, TravelPlansDetail.class);
        // With no cursor, or no row at currentPosition, the plan input screen opens instead of the
        // detail view.
        if (cursor != null && cursor.moveToPosition(currentPosition)) {
            intent.putExtra("extra_id", cursor.getLong(cursor.getColumnIndexOrThrow("_ID")));
        } else {
            intent = AppUtils.newIntent(context, InputTravelPlans.class);
        }
        context.startActivity(intent);
    }

    @Override
    public final void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
        currentPosition = newValue;
        // The page number is shown 1-based.
        if (newValue != oldValue) {
            currentPageNumber.setText(String.valueOf(newValue + 1));
        }
    }

    public final void reload() {
        loadData();
    }
}
