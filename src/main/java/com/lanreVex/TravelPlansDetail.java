/*
 * Shows one travel plan: its name, dates, destination, budgets, comment, a status badge and a list
 * of its outgo records. Two cursors feed the list: reimbursedCursor is built for every plan, and
 * allCursor only for plans not yet reimbursed. updateListAdapter picks between them from
 * reimbursedOnly, which the tab listener presumably toggles. A reimbursed plan hides the tabs and
 * shows income and outgo totals instead. Results 10 and 19 redraw the screen, while 40 and 41
 * reload the plan from the database first.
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
import com.lanrovan.data.DataUtil;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;

public class TravelPlansDetail extends LanrovanActivity {
	private Cursor reimbursedCursor;
	private ListAdapter reimbursedAdapter;

	private Cursor allCursor;
	private ListAdapter allAdapter;

	private Button backButton;
	private Button reimburseButton;
	private ListView listView;
	TravelPlan plan;

	/**
	 * Starts true, so the first list shown uses reimbursedAdapter.
	 */
	boolean reimbursedOnly = true;

	private View.OnClickListener clickListener = new TravelPlansDetailClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new TravelPlansDetailItemClickListener(this);

	/**
	 * Selects the plan's undeleted outgo rows joined to their subtype name, newest outgodate
	 * first. Passing true adds no reimburse filter. Passing false keeps only rows whose reimburse
	 * column is 1.
	 */
	private static Cursor queryOutgoCursor(long planId, boolean reimbursedOnly) {
		String sql = String.format(" select a.id as _id, a.money as _money, a.ymd as _ymd, "
				+ "a.outgodate as _outgodate, c.name as _name, a.comment as _comment from tbl_outgoinfo a , "
				+ "TBL_OUTGOSUBTYPEINFO c   where a.isdelete = 0 and   c.id = a.subtypeid and   a.sourceid = %d ",
				planId);

		if (!reimbursedOnly) {
			sql = sql + " and a.reimburse == 1 ";
		}
		sql = sql + " order by a.outgodate desc";

		return AppContext.getInstance().getDatabase().rawQuery(sql, null);
	}

	private void updateViews() {
		// Each cursor is created once and handed to startManagingCursor, so later calls reuse it
		// and the activity manages its lifecycle.
		if (reimbursedCursor == null) {
			reimbursedCursor = queryOutgoCursor(plan.getId(), true);
			reimbursedAdapter = new TravelDetailAdapter(this, reimbursedCursor, new String[] { "_money", "_name", "_ymd",
					"_comment" });
			startManagingCursor(reimbursedCursor);
		}

		// A reimbursed plan never gets allCursor or allAdapter. updateListAdapter relies on this
		// by always choosing reimbursedAdapter for such plans.
		if (!plan.isReimbursed() && allCursor == null) {
			allCursor = queryOutgoCursor(plan.getId(), false);
			allAdapter = new TravelDetailAdapter(this, allCursor, new String[] { "_money", "_name", "_ymd", "_comment" });
			startManagingCursor(allCursor);
		}

		((TextView) findViewById(R.id.nameView)).setText(plan.getName());
		((TextView) findViewById(R.id.dateView)).setText(plan == null ? "" : (plan.getStartYmd() == 0 || plan.getEndYmd() == 0 ? getString(R.string.txtNoSetting) : CalendarDate
				.format(plan.getStartYmd(), true, true, true, true, "-")
				+ getString(R.string.txtTo)
				+ CalendarDate.format(plan.getEndYmd(), true, true, true, true, "-")));

		// Both ASCII and full-width commas in the destination become spaces. For example, "A,B，C"
		// shows as "A B C". A null or empty destination shows the not-set text.
		TextView destView = (TextView) findViewById(R.id.destinationView);
		destView.setText(plan == null ? "" : (plan.getDestination() != null && plan.getDestination().length() > 0 ? plan.getDestination().replace(",", " ")
				.replace("，", " ") : getString(R.string.txtNoSetting)));

		((TextView) findViewById(R.id.budgetView)).setText(plan == null ? "" : DataUtil.format(DataUtil.toDouble(plan.getBudgetReimburse()),
				2));

		((TextView) findViewById(R.id.budgetOutgoView)).setText(plan == null ? "" : DataUtil.format(DataUtil.toDouble(plan.getBudgetOutgo()),
				2));

		// A non-empty comment is written to both commentView and commentView2. An empty one only
		// hides commentView.
		if (plan.getComment() != null && plan.getComment().length() > 0) {
			findViewById(R.id.commentView).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.commentView)).setText(plan.getComment());
			((TextView) findViewById(R.id.commentView2)).setText(plan.getComment());
		} else {
			findViewById(R.id.commentView).setVisibility(View.GONE);
		}

		updateListAdapter();

		View statusView = findViewById(R.id.statusView);
		TextView statusTextView = (TextView) findViewById(R.id.statusView);
		if (plan != null) {
			// Reimbursed plans lose the tabs, the edit view and the reimburse button, and show
			// totals in statLayout.
			if (plan.isReimbursed()) {
				statusView.setBackgroundResource(R.drawable.status_p);
				statusTextView.setText(R.string.travelPlansReimbursed);
				findViewById(R.id.tabLayout).setVisibility(View.GONE);
				findViewById(R.id.statLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.editView).setVisibility(View.INVISIBLE);
				reimburseButton.setVisibility(View.INVISIBLE);

				long totalOutgo = TravelPlan.sumOutgo(plan.getId(), false, false);
				((TextView) findViewById(R.id.totalOutgoView)).setText(AppUtils.formatMoney(totalOutgo,
						2));

				String sql = String.format("select money from %s where sourceid = %d and isdelete <> 1",
						"TBL_INCOMEINFO", plan.getId());

				Cursor cursor = null;
				long totalIncome = 0;
				try {
					cursor = AppContext.getInstance().getDatabase().rawQuery(sql, null);
					// If the plan has no income row, the cursor finds nothing and totalIncome
					// stays 0. The finally block closes the cursor even if the read throws.
					if (cursor != null && cursor.moveToFirst()) {
						totalIncome = cursor.getLong(cursor.getColumnIndexOrThrow("money"));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				((TextView) findViewById(R.id.totalRembursedView)).setText(AppUtils.formatMoney(totalIncome,
						2));
			} else {
				// A start key of 0 is treated like an ongoing trip. Otherwise today's date key is
				// compared with the plan's range: before the start means not started, up to and
				// including the end means started, and later means reimbursing.
				if (plan.getStartYmd() == 0) {
					statusView.setBackgroundResource(R.drawable.status_n);
					statusTextView.setText(R.string.travelPlansHasStart);
				} else {
					long today = CalendarDate.toDateKey(System.currentTimeMillis());
					if (today < plan.getStartYmd()) {
						statusView.setBackgroundResource(R.drawable.status_d);
						statusTextView.setText(R.string.travelPlansNotStart);
					} else if (today <= plan.getEndYmd()) {
						statusView.setBackgroundResource(R.drawable.status_n);
						statusTextView.setText(R.string.travelPlansHasStart);
					} else {
						statusView.setBackgroundResource(R.drawable.status_i);
						statusTextView.setText(R.string.travelPlansReimbursing);
					}
				}
				findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.statLayout).setVisibility(View.GONE);

				// The reimburse button is shown only while hasReimbursedOutgo reports true for the
				// plan.
				if (TravelPlan.hasReimbursedOutgo(plan.getId())) {
					reimburseButton.setVisibility(View.VISIBLE);
				} else {
					reimburseButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	final void updateListAdapter() {
		// A reimbursed plan has no allAdapter, so it always gets reimbursedAdapter whatever the
		// tab says.
		if (reimbursedOnly || plan.isReimbursed()) {
			listView.setAdapter(reimbursedAdapter);
		} else {
			listView.setAdapter(allAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10:
				case 19:
					updateViews();
					break;
				// Codes 40 and 41 reload the plan before redrawing, so changes to the plan record
				// itself appear. The existing cursors are reused.
				case 40:
				case 41:
					plan = TravelPlan.findById(plan.getId());
					updateViews();
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row's _id column, which the query maps to the outgo id. That lets it go
		// straight to deleteById or Extra_Id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.deleteMenu:
				Outgo.deleteById(info.id);
				if (TravelPlan.hasReimbursedOutgo(plan.getId())) {
					reimburseButton.setVisibility(View.VISIBLE);
				} else {
					reimburseButton.setVisibility(View.INVISIBLE);
				}

				// Both cursors are requeried so the deleted row disappears from either tab. A
				// reimbursed plan has no allCursor.
				reimbursedCursor.requery();
				if (allCursor != null) {
					allCursor.requery();
				}
				break;
			case R.id.editMenu:
				Intent intent = AppUtils.newEmptyIntent();
				intent.setClass(this, InputOutgo.class);
				intent.putExtra("Extra_Id", info.id);
				// Request 19 comes back through onActivityResult and triggers updateViews.
				startActivityForResult(intent, 19);
				break;
		}
		// Returning true marks every context item as handled, including unknown ones.
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.travelplans_detail);

		// A missing extra gives id 0. If findById returns null, the screen closes before any view
		// is bound.
		long id = getIntent().getLongExtra("extra_id", 0);
		plan = TravelPlan.findById(id);
		if (plan == null) {
			finish();
		} else {

			((TextView) findViewById(R.id.tvTitle)).setText(R.string.travelPlansDetail);

			backButton = (Button) findViewById(R.id.btnBack);
			backButton.setOnClickListener(clickListener);

			reimburseButton = (Button) findViewById(R.id.btnOK);
			reimburseButton.setText(R.string.txtReimburse);
			reimburseButton.setOnClickListener(clickListener);

			listView = (ListView) findViewById(R.id.list);
			listView.setOnItemClickListener(itemClickListener);
			listView.setOnCreateContextMenuListener(new TravelPlansDetailContextMenuListener(this));

			findViewById(R.id.addView).setOnClickListener(clickListener);
			findViewById(R.id.deleteView).setOnClickListener(clickListener);
			findViewById(R.id.editView).setOnClickListener(clickListener);
			findViewById(R.id.commentView).setOnClickListener(clickListener);
			findViewById(R.id.fgLayout).setOnTouchListener(new TravelPlansCommentTouchListener(this));

			// The buttons and list must be bound first, because updateViews uses listView and
			// reimburseButton.
			updateViews();

			RadioGroup tab = (RadioGroup) findViewById(R.id.tabView);
			tab.setOnCheckedChangeListener(new TravelPlansDetailTabChangeListener(this));
		}
	}
}
