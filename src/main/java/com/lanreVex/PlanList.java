/*
 * Screen listing travel plans. loadPlans starts a PlanSyncThread and records its id in
 * loaderThreadId. queryPlans runs the plan query and hands the cursor to the list, but only when
 * the calling thread's id matches the latest recorded one. Adding a plan goes through btnOK, and
 * editing through the context menu; both open InputTravelPlans with request code 40. The context
 * menu also offers delete with confirmation and a detail view.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

public class PlanList extends LanrovanActivity implements View.OnClickListener {

    ListView planListView;
    
    /**
     * 加载计划List
     */
    long loaderThreadId; // 加载线程Id
    
    /**
     * 将出行计划加载至ListView中
     */
    final void loadPlans() {
        // Each call creates a new thread and overwrites the stored id, so results from older
        // threads are dropped in queryPlans.
        Thread loaderThread = new PlanSyncThread(this);
        loaderThreadId = loaderThread.getId();
        loaderThread.start();
    }

    /**
     * 查询出行计划，并在界面线程中刷新列表
     */
    static void queryPlans(PlanList list) {
        // The left join sums non-deleted outgo money per plan; a plan with no outgo still appears,
        // with a null sum. FLAG marks plans starting after today and FLAG2 marks plans with no
        // start date. For example, a plan with start 0 gets FLAG 0 and FLAG2 1, so it sorts after
        // dated plans starting today or earlier but before any future plan.
        StringBuffer sql = new StringBuffer(200)
                .append(String.format("SELECT A.ID AS _id, A.STARTYMD AS _STARTYMD, A.STARTYMD > %d FLAG, A.STARTYMD = 0 FLAG2, A.ENDYMD AS _ENDYMD, A.NAME AS _NAME, A.DESTINATION AS _DASTINATION, A.BUDGETREIMBURSE AS _BUDGET, A.COMMENT AS _COMMENT, A.REIMBURSE AS _REIMBURSE, SUM(B.MONEY) AS _MONEY  FROM TBL_TRAVELPLANS A LEFT JOIN TBL_OUTGOINFO B ON A.ID = B.SOURCEID AND B.ISDELETE <> 1  WHERE A.ISDELETE <> 1 GROUP BY A.ID ORDER BY FLAG, FLAG2, _STARTYMD, _ID",
                Long.valueOf(CalendarDate.toDateKey(System.currentTimeMillis()))));
        Cursor cursor = AppContext.getInstance().getDatabase().rawQuery(sql.toString(), null);
        // The activity takes over the cursor's lifecycle.
        list.startManagingCursor(cursor);
        // 只有最近启动的加载线程才刷新列表
        if (list.loaderThreadId == Thread.currentThread().getId()) {
            // The adapter is set through runOnUiThread, whatever thread calls this method.
            list.runOnUiThread(new PlanListAdapterSetter(list, cursor));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btnBack:
            finish();
            break;

        case R.id.btnOK:
            // Request code 40 is shared with the edit action below.
            startActivityForResult(AppUtils.newIntent(this, InputTravelPlans.class), 40);
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Intent jumpIntent = null;
        switch (item.getItemId()) {
        case R.id.idEdit: { // 编辑
            jumpIntent = AppUtils.newEmptyIntent();
            jumpIntent.setClass(getBaseContext(), InputTravelPlans.class);
            // menuInfo.id is the row's _id, the plan ID from the query, which InputTravelPlans
            // reads as "extra_id".
            jumpIntent.putExtra("extra_id", menuInfo.id);
            startActivityForResult(jumpIntent, 40);
            break;
        }

        case R.id.idDelete: { // 删除
            AppUtils.showMessageDialog(this, R.string.travelPlansDeleteCofirm,
                    new DeletePlanListener(this, menuInfo));
            break;
        }

        case R.id.idDetail: { // 明细
            jumpIntent = AppUtils.newEmptyIntent();
            jumpIntent.setClass(getBaseContext(), TravelPlansDetail.class);
            jumpIntent.putExtra("extra_id", menuInfo.id);
            startActivity(jumpIntent);
            break;
        }

        default:
            break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plan_list);

        // title
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.travelPlans);

        // 返回按钮
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setText(R.string.txtBack);
        btnBack.setOnClickListener(this);

        // 新增按钮
        Button btnAdd = (Button) findViewById(R.id.btnOK);
        // The text is cleared so only the add-trip drawable shows on the button.
        btnAdd.setText("");
        btnAdd.setBackgroundResource(R.drawable.btn_add_trip);
        btnAdd.setOnClickListener(this);

        // 加载列表
        planListView = (ListView) findViewById(R.id.planList);
        planListView.setOnItemClickListener(new PlanItemClickListener(this));
        planListView.setOnCreateContextMenuListener(new PlanContextMenuListener(this));

        loadPlans();
    }
}
