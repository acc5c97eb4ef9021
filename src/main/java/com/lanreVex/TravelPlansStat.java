/*
 * Shows the statistics for one travel plan. The same list switches between all undeleted outgo
 * rows and totals per main category. updateViews creates both cursors on first use and requeries
 * them on later calls. It also refreshes the total, the reimburse button and any missing dates.
 * Deleting a row or returning from edit request 19 calls updateViews again, and an OK result from
 * request 41 closes the screen. Every finish reports RESULT_OK to the caller.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;

public class TravelPlansStat extends LanrovanActivity {
	private Cursor allOutgoCursor;
	private ListAdapter allOutgoAdapter;

	private Cursor categoryCursor;
	private ListAdapter categoryAdapter;

	private Button backButton;
	private Button reimburseButton;
	private ListView listView;
	TravelPlan plan;

	/**
	 * True, the starting value, selects the all-outgo list. False selects the category totals,
	 * unless the plan is already reimbursed.
	 */
	boolean reimbursedOnly = true;

	private View.OnClickListener clickListener = new ReimburseButtonClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new StatOutgoItemClickListener(this);

	private static String formatDate(long ymd) {
		return CalendarDate.format(ymd, true, true, true, true, "-");
	}

	private void updateViews() {
		// The cursors are created only on the first call. Later calls requery them in place, so
		// the adapters keep their cursor.
		if (allOutgoCursor == null) {
			String sql = String.format(" select a.id as _id, a.money as _money, a.ymd as _ymd, "
					+ "a.outgodate as _outgodate, c.name as _name, a.comment as _comment from tbl_outgoinfo a , "
					+ "TBL_OUTGOSUBTYPEINFO c   where a.isdelete = 0 and   c.id = a.subtypeid and   a.sourceid = %d ",
					plan.getId());

			sql = sql + " order by a.outgodate desc";
			allOutgoCursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
			startManagingCursor(allOutgoCursor);
			allOutgoAdapter = new TravelDetailAdapter(this, allOutgoCursor, new String[] { "_money", "_name", "_ymd",
					"_comment" });
		} else {
			allOutgoCursor.requery();
		}

		if (categoryCursor == null) {
			long planId = plan.getId();
			// c.id/10000 uses integer division to map a subtype id to its main type. For example,
			// subtype 30512 belongs to main type 3. The amounts are then summed per main type.
			String sql = String.format("select b.id as _id, sum(a.money) as _money, b.name as _name  from "
					+ "TBL_OUTGOINFO a,  TBL_OUTGOMAINTYPEINFO b, TBL_OUTGOSUBTYPEINFO c "
					+ " where a.isdelete = 0 and a.subtypeid = c.id and c.id/10000 = b.id  and sourceid = %d "
					+ " GROUP BY _id", planId);
			categoryCursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
			categoryAdapter = new NameMoneyCursorAdapter(this, categoryCursor, new String[] { "_name", "_money" });
			startManagingCursor(categoryCursor);
		} else {
			categoryCursor.requery();
		}

		long totalOutgo = TravelPlan.sumOutgo(plan.getId(), false, false);
		((TextView) findViewById(R.id.totalOutgoView)).setText(AppUtils.formatMoney(totalOutgo,
				2));

		updateListAdapter();

		if (TravelPlan.hasReimbursedOutgo(plan.getId())) {
			reimburseButton.setVisibility(View.VISIBLE);
		} else {
			reimburseButton.setVisibility(View.INVISIBLE);
		}

		// Dates are filled in and redrawn only when the plan reports them missing.
		if (plan.isDatesMissing()) {
			TravelPlan.fillDateRange(plan);
			((TextView) findViewById(R.id.startYMDView)).setText(formatDate(plan.getStartYmd()));
			((TextView) findViewById(R.id.endYMDView)).setText(formatDate(plan.getEndYmd()));
		}
	}

	final void updateListAdapter() {
		// A reimbursed plan always shows the full outgo list.
		if (reimbursedOnly || plan.isReimbursed()) {
			listView.setAdapter(allOutgoAdapter);
		} else {
			listView.setAdapter(categoryAdapter);
		}
	}

	/**
	 * Every close goes through here, including the back button and the missing-plan path, so the
	 * caller always receives RESULT_OK.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// An OK result from 41 closes this screen too. Request 19, from the edit menu, only
			// refreshes the lists.
			if (requestCode == 41) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 19) {
				updateViews();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.deleteMenu:
				// updateViews requeries both cursors, so the deleted row leaves the list and the
				// category sums.
				Outgo.deleteById(info.id);
				updateViews();
				break;
			case R.id.editMenu:
				Intent intent = AppUtils.newEmptyIntent();
				intent.setClass(this, InputOutgo.class);
				intent.putExtra("Extra_Id", info.id);
				startActivityForResult(intent, 19);
				break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.travelplans_stat);

		// The plan id is read as an int extra, with 0 as the default. A plan not found for it
		// closes the screen.
		long id = getIntent().getIntExtra("extra_id", 0);
		plan = TravelPlan.findById(id);
		if (plan == null) {
			finish();
		} else {
			if (plan.getStartYmd() == 0) {
				TravelPlan.fillDateRange(plan);
			}

			((TextView) findViewById(R.id.tvTitle)).setText(R.string.travelPlansStat);

			backButton = (Button) findViewById(R.id.btnBack);
			backButton.setOnClickListener(clickListener);

			reimburseButton = (Button) findViewById(R.id.btnOK);
			reimburseButton.setText(R.string.txtReimburse);
			reimburseButton.setOnClickListener(clickListener);

			((TextView) findViewById(R.id.startYMDView)).setText(formatDate(plan.getStartYmd()));
			((TextView) findViewById(R.id.endYMDView)).setText(formatDate(plan.getEndYmd()));
			((TextView) findViewById(R.id.nameView)).setText(plan.getName());
			((TextView) findViewById(R.id.commentView)).setText(plan.getComment());

			listView = (ListView) findViewById(R.id.listView);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnCreateContextMenuListener(new StatContextMenuListener(this));

			RadioGroup tab = (RadioGroup) findViewById(R.id.tabView);
			tab.setOnCheckedChangeListener(new TabCheckChangeListener(this));

			// Runs after listView and reimburseButton are bound, since updateViews uses both.
			updateViews();
		}
	}
}
