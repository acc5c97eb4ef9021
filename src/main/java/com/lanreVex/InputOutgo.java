/*
 * Drives the form for entering or editing one travel outgo record. onCreate either loads an
 * existing Outgo by id or builds a new one with defaults, fills the views, and opens the money
 * keypad as the first active picker. onClick then closes the current picker and opens the next one
 * (date, target, type or money), whose listener objects are each built with this activity.
 * onActivityResult applies choices returned from other screens. Saving checks money, sub type and
 * comment length, repairs account, project and plan links, and gives a new record a child item and
 * the current location before it is stored.
 */
package com.lanreVex;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrovan.AppContext;
import com.lanrovan.data.BaseRecord;
import com.lanrovan.data.DataUtil;
import com.lanrovan.data.Outgo;
import com.lanrovan.data.OutgoMainType;
import com.lanrovan.data.OutgoSubType;
import com.lanrovan.data.ReminderItem;
import com.lanrovan.data.TradeTarget;
import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.widget.DatePickerListener;
import com.lanreVex.widget.DateTimePopup;
import com.lanreVex.widget.PickerBase;

import java.util.Date;

public class InputOutgo extends LanrovanActivity implements 
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * The record the form edits; check box changes, returned screen results and the save path all
	 * read or write it.
	 */
	Outgo outgoRecord;
	
	/**
	 * Container passed to every picker's create call.
	 */
	private LinearLayout popFrame;

	/**
	 * Listener objects, each built with this activity, handed to the matching picker when onClick
	 * opens it; the money listener is also set on the keypad opened in onCreate.
	 */
	private DatePickerListener timeListener = new InputOutgoDateListener(this);
	private TaskCallback targetListener = new InputOutgoNoteListener(this);
	private SyncListener typeListener = new InputOutgoCategoryListener(this);
	private ProgressCallback moneyListener = new InputOutgoAmountListener(this);
	
	TextView outgoMoneyView;
	TextView yearMonthView;
	TextView dayView;	
	TextView targetView;
	TextView mainTypeView;
	TextView subTypeView;
	CheckBox planCheckBox;
	View planListLayout;
	private CheckBox invoiceCheckBox;
	private CheckBox reimburseCheckBox;

	LinearLayout baseLayout;
	
	LinearLayout placeholderView;
	
	private EditText commentEdit;
	
	/**
	 * Single slot for the shown picker, overwritten by each new one and set to null when back
	 * closes it; addPlaceholder sizes its spacer from it.
	 */
	PickerBase activePicker;
	
	private ListView planList;
	
	/**
	 * Plan id from the launching intent, -1 when the extra is absent; findDefaultPlanId uses it
	 * only when positive.
	 */
	private long travelPlanId;
	
	/**
	 * Returns the row index to preselect from plans sorted by start key: first a plan whose
	 * start-end range contains today, else the first plan starting after today, else the last row.
	 * With ranges (100,200) and (300,400) and today 250, no range matches and the second loop
	 * returns 1; with today 500 it falls through to the last index, 1.
	 */
	private static int findCurrentPlanIndex(Cursor plans) {
		// A null or empty cursor yields 0; moveToFirst also positions the cursor for the first
		// loop.
		if (plans == null || !plans.moveToFirst() || plans.getCount() == 0) {
			return 0;
		}
		
		// Today as a date key, compared directly with the STARTYMD and ENDYMD column values.
		long date = CalendarDate.toDateKey(System.currentTimeMillis());
		for (int i = 0; i < plans.getCount(); i++) {
			long start = plans.getLong(plans.getColumnIndex("_STARTYMD"));
			long end = plans.getLong(plans.getColumnIndex("_ENDYMD"));
			if (start <= date && end >= date) {
				return i;
			}
			// The cursor is advanced by hand because the loop counts with i, not with the cursor
			// position.
			plans.moveToNext();
		}
		
		//没有包含当前日期的事件，找到一个比当前日期晚的就好了，否则返回最后一个（很老的事件）
		plans.moveToFirst();
		for (int i = 0; i < plans.getCount(); i++) {
			long start = plans.getLong(plans.getColumnIndex("_STARTYMD"));
			if (start > date) {
				return i;
			}
			plans.moveToNext();
		}
		return plans.getCount() - 1;
	}
	
	/**
	 * Picks the plan a new outgo is tied to: the intent's plan when positive, else the row chosen
	 * by findCurrentPlanIndex among plans not reimbursed and not deleted, else 0.
	 */
	private long findDefaultPlanId() {
		// a plan passed in by the caller is used as is
		if (travelPlanId > 0) {
			return travelPlanId;
		}
		
		Cursor plans = null;
		try {
			// Columns are aliased with a leading underscore because findCurrentPlanIndex reads
			// them by those names; the ascending start order lets its second loop stop at the
			// nearest later start.
			StringBuffer sql = new StringBuffer(200)
				.append("SELECT ID AS _ID")
				.append(" , STARTYMD AS _STARTYMD, ENDYMD AS _ENDYMD")
				.append(" FROM TBL_TRAVELPLANS")
				.append(" WHERE ")
				.append(" REIMBURSE <> 1 and isdelete <> 1")
				.append(" GROUP BY _ID")
				.append(" ORDER BY STARTYMD ASC");
			
			plans = AppContext.getInstance().getDatabase().rawQuery(sql.toString(), null);
			if (plans != null && plans.moveToFirst() && plans.getCount() != 0) {
				plans.moveToPosition(findCurrentPlanIndex(plans));
				return plans.getLong(plans.getColumnIndex("_ID"));
			}
		} finally {
			// Runs on every exit, including the return inside the try block.
			if (plans != null) {
				plans.close();
			}
		}
		
		// 0 tells onCreate that no plan exists, so the check box shows the default travel label
		// instead.
		return 0;
	}

	// reserves room below the form for the open picker
	static void addPlaceholder(InputOutgo outgo) {
		// Adds at most one spacer, 1 pixel wide and as tall as the picker's size; calling again
		// while one is present does nothing.
		if (outgo.activePicker != null && outgo.placeholderView == null) {
			outgo.placeholderView = new LinearLayout(outgo);
			int height = outgo.activePicker.getSize();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, height);
			outgo.placeholderView.setLayoutParams(params);
			outgo.baseLayout.addView(outgo.placeholderView);
		}
	}

	static void removePlaceholder(InputOutgo outgo) {
		// Clearing the field lets the next addPlaceholder create a fresh spacer.
		if (outgo.placeholderView != null) {
			outgo.baseLayout.removeView(outgo.placeholderView);
			outgo.placeholderView = null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The invoice flag is stored as a boolean, the reimburse flag as the integer 1 or 0.
		switch (buttonView.getId()) {
		case R.id.isHaveInvoice:
			outgoRecord.setHaveInvoice(isChecked);
			break;
		case R.id.isCanReimburse:
			outgoRecord.setReimburse(isChecked ? 1 : 0);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled child screen leaves the record and the views unchanged.
		if (resultCode != RESULT_OK) {
			return ;
		}
		
		if (commentEdit != null) {
			AppUtils.hideKeyboard(this, commentEdit);
		}
		
		// Stays 0 for any other request code, so the open picker is then given 0.
		long id = 0;
		switch (requestCode) {
		// Code 6 returns a sub type id; the main type id is that id divided by 10000, so 10002
		// gives main type 1.
		case 6:
			id = data.getLongExtra("ret_id", 0);
			outgoRecord.setSubTypeId(id);
			AppUtils.setNameText("TBL_OUTGOMAINTYPEINFO", id / 10000L, mainTypeView);
			AppUtils.setNameText("TBL_OUTGOSUBTYPEINFO", id, subTypeView);
			break;
		// Code 24 returns the id of the chosen trade target.
		case 24:
			id = data.getLongExtra("ret_id", 0);
			outgoRecord.setTargetId(id);
			AppUtils.setNameText("TBL_TRADETARGET", id, targetView);
			break;
		}
		// The returned id is also passed to the open picker through setTime.
		if (activePicker != null) {
			activePicker.setTime(id);
		}
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		// While the keypad holds a negative amount, only the money line and the back button are
		// accepted; any other click shows the message and returns before the picker is closed.
		if (outgoRecord.getMoney() < 0
				&& (activePicker instanceof MoneyKeypadView)) {
			if (id != R.id.rlOutgoMoneyLine && id != R.id.btnBack) {
				AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.canNotSupportMinus);
				return ;
			}
		}
		
		// Every accepted click first closes the current picker with dismiss(false), before a new
		// one can be opened below.
		if (activePicker != null) {
			activePicker.dismiss(false);
		}

		View focus = this.getCurrentFocus();
		// The keyboard is hidden only when an EditText has focus and the comment field exists.
		if (focus != null && focus instanceof EditText) {
			if (commentEdit != null) {
				AppUtils.hideKeyboard(this, commentEdit);
				focus.clearFocus();
			}
		}
		
		switch (id) {
		case R.id.btnOK: {
			BaseRecord record = outgoRecord;
			boolean moneyValid = false;
			if (record != null) {
				// Zero or negative money shows a message and leaves moneyValid false, so nothing
				// is saved.
				if (record.getMoney() <= 0) {
					AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.txtInvalidMoney);
				} else {
					moneyValid = true;
				}
			}
			if (moneyValid) {
				// The sub type must still exist in its table, otherwise saving stops with a
				// message.
				if (!DataUtil.existsInTable("TBL_OUTGOSUBTYPEINFO", outgoRecord.getSubTypeId())) {
					AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.InvalideOutgoST);
					return ;
				}
				// Comments longer than 100 characters stop the save.
				if (commentEdit.getText().length() > 100) {
					AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.txtCommendExceedLimit);
					return ;
				}
				// Missing account or project ids fall back to 1 and 4; new records begin with
				// account 1 and project 5 from onCreate.
				if (!DataUtil.existsInTable("TBL_ACCOUNTINFO", outgoRecord.getAccountId())) {
					outgoRecord.setAccountId(1);
				}
				if (!DataUtil.existsInTable("TBL_PROJECTINFO", outgoRecord.getProjectId())) {
					outgoRecord.setProjectId(4);
				}
				outgoRecord.setComment(commentEdit.getText().toString());
				
				// an outgo without a plan gets a new default plan
				if (outgoRecord.getSourceId() <= 0) {
					TravelPlan plan = new TravelPlan();
					plan.setName(getString(R.string.txtTravel));
					plan.setUploaded(false);
					plan.save();
					outgoRecord.setSourceId(plan.getId());
				}
				// Every save marks the record for upload again.
				outgoRecord.setUploaded(false);
				// Only a new record (id 0 or less) gets one child item carrying its full amount,
				// plus the current coordinates.
				if (outgoRecord.getId() <= 0) {
					ReminderItem item = AppUtils.buildChildItem(outgoRecord, 1);
					item.setValue(outgoRecord.getMoney());
					outgoRecord.getMembers().add(item);
					outgoRecord.setLat(MyApp.latitude);
					outgoRecord.setLng(MyApp.longitude);
					// The target's name is looked up by id and the TradeTarget loaded by that
					// name; if it still has coordinates 0,0 and a location is known, it receives
					// the current location and is saved for upload.
					TradeTarget tradeTarget = TradeTarget.findByName(DataUtil.queryField("TBL_TRADETARGET", "name",
							(int) outgoRecord.getTargetId()));
					if (tradeTarget != null && tradeTarget.getLat() == 0.0 && tradeTarget.getLng() == 0.0
							&& MyApp.hasLocation()) {
						tradeTarget.setLat(MyApp.latitude);
						tradeTarget.setLng(MyApp.longitude);
						tradeTarget.setUploaded(false);
						tradeTarget.setEnabled(true);
						tradeTarget.save();
					}
				}
				// After the save the widget is told to refresh and the caller receives RESULT_OK.
				outgoRecord.save();
				setResult(RESULT_OK);
				BusinessWidgetProvider.sendRefreshBroadcast(this);
				finish();
			}
			break;
		}
			
		case R.id.chooseTimeItem:
			activePicker = DateTimePopup.create(
					popFrame, this, new Date(outgoRecord.getOutgoDate() * 1000L), 5, true);
			((DateTimePopup)activePicker).setCallback(timeListener, null);
			break;
			
		case R.id.outgoTarget:
			activePicker = ChooseTargetView.create(
					popFrame, this, outgoRecord.getTargetId());
			((ChooseTargetView)activePicker).setCallback(targetListener);
			break;
			
		case R.id.chooseTypeItem:
			activePicker = PageController.create(
					popFrame, this, outgoRecord.getSubTypeId());
			((PageController)activePicker).setListener(typeListener);
			break;
			
		case R.id.rlOutgoMoneyLine:
			activePicker = MoneyKeypadView.create(popFrame,
					this, DataUtil.toDouble(outgoRecord.getMoney()), true);
			((MoneyKeypadView)activePicker).setListener(moneyListener);
			break;
			
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnDelete:
			// Deletion happens only after the user confirms, inside InputOutgoConfirmListener.
			AppUtils.showMessageDialog(
					this, 
					R.string.txtDeleteConfirm,
					new InputOutgoConfirmListener(this));
			break;
			
		case R.id.tvPlanTitle:
			long travelPlansId = outgoRecord.getSourceId();
			// The plan list toggles only when the record already has a plan; a second click hides
			// it and unchecks the box.
			if (travelPlansId > 0) {
				planListLayout = findViewById(R.id.planListLayout);
				if (planListLayout.isShown()) {
					planListLayout.setVisibility(View.GONE);
					planCheckBox.setChecked(false);
				} else {
					planListLayout.setVisibility(View.VISIBLE);
					planCheckBox.setChecked(true);
					planList = (ListView) findViewById(R.id.choosePlanList);
					StringBuffer sql = new StringBuffer(200)
						.append(String.format("select id _id, name _name, startymd ,startymd > %d flag, startymd = 0 flag2 ", CalendarDate.toDateKey(System.currentTimeMillis())))
						.append(String.format(" from %s ", "TBL_TRAVELPLANS"))
						.append(" where reimburse <> 1 and isdelete <> 1 order by flag, flag2, startymd, id");
					
					Cursor plans = AppContext.getInstance().getDatabase().rawQuery(sql.toString(), null);
					// The activity manages this cursor's lifecycle, so it is not closed here.
					startManagingCursor(plans);
					
					// An empty result hides the list and unchecks the box again, but the adapter
					// below is still built.
					if (plans == null || !plans.moveToFirst()) {
						planListLayout.setVisibility(View.GONE);
						planCheckBox.setChecked(false);
					} 
					
					OutgoCursorAdapter adapter = new OutgoCursorAdapter(
							this, this, 
							R.layout.list_item_choose_plan, plans, 
							new String[] { "_name", "_id" }, 
							new int[] { R.id.listItem }, travelPlansId);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) ((35 * this.getResources().getDisplayMetrics().density + 0.5f) * adapter.getCount()));
					planList.setLayoutParams(params);
					planList.setAdapter(adapter);
					
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open picker with dismiss(true) and consumes the key; only with no picker
		// does back reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && activePicker != null) {
			activePicker.dismiss(true);
			activePicker = null;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_outgo_tab);

		TextView title = (TextView)this.findViewById(R.id.tvTitle);

		// Bit flags for LoadingHelper: 128 when launched from the widget, 0x100 for a new record;
		// the helper is shown only when at least one is set.
		int loadingFlags = 0;
		
		Intent intent = getIntent();
		boolean byWidget = intent.getBooleanExtra("launchByWidget", false);
		if (byWidget) {
			boolean hasPlan = false;
			// A widget launch only warns when no active plan exists; the form still opens.
			Cursor cursor = AppContext.getInstance().getDatabase().rawQuery("SELECT ID FROM TBL_TRAVELPLANS WHERE REIMBURSE <> 1 AND ISDELETE <> 1", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					hasPlan = true;
				}
				cursor.close();
			}
			if (!hasPlan) {
				AppUtils.showAnimationWithMessage(this, null, 0, null, R.string.widgetPopForNoPlan);
			}
			loadingFlags |= 128;
		}
		
		// Both extras default to -1; only a positive record id means editing.
		long recordId = intent.getLongExtra("Extra_Id", -1);
		travelPlanId = intent.getLongExtra("extra_travelplans_id", -1);
		
		Button deleteButton = (Button) this.findViewById(R.id.btnDelete);
		if (recordId > 0) {
			title.setText(R.string.txtEditOutgo);
			outgoRecord = Outgo.loadById(recordId);
			// An edited record with several child items is reduced to one item carrying the full
			// amount.
			if (outgoRecord.getMembers().size() > 1) {
				outgoRecord.getMembers().clear();
				ReminderItem item = AppUtils.buildChildItem(outgoRecord, 1);
				item.setValue(outgoRecord.getMoney());
				outgoRecord.getMembers().add(item);
			}
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			loadingFlags |= 0x100;
			title.setText(R.string.txtInputOutgo);
			deleteButton.setVisibility(View.GONE);

			outgoRecord = new Outgo();
			outgoRecord.setAccountId(1);
			outgoRecord.setProjectId(5);
		}
		
		if (loadingFlags != 0) {
			LoadingHelper loadingHelper = LoadingHelper.create(this, loadingFlags, null);
			loadingHelper.show();
		}
		
		RelativeLayout outGoItem = (RelativeLayout) this.findViewById(R.id.rlOutgoMoneyLine);
		LinearLayout chooseTypeItem = (LinearLayout) this.findViewById(R.id.chooseTypeItem);
		LinearLayout chooseTimeItem = (LinearLayout) this.findViewById(R.id.chooseTimeItem);
		
		commentEdit = (EditText) this.findViewById(R.id.inputText);
		commentEdit.setOnTouchListener(new InputOutgoTouchListener(this));

		Button backButton = (Button) this.findViewById(R.id.btnBack);
		Button okButton = (Button) this.findViewById(R.id.btnOK);
		popFrame = (LinearLayout) this.findViewById(R.id.popFrame);

		outgoMoneyView = (TextView) this.findViewById(R.id.outgoMoney);
		baseLayout = (LinearLayout) this.findViewById(R.id.baseLayout);
		yearMonthView = (TextView) this.findViewById(R.id.outgoYearAndMonth);
		dayView = (TextView) this.findViewById(R.id.outgoOnlyDay);
		targetView = (TextView) this.findViewById(R.id.outgoTarget);
		planCheckBox = (CheckBox) this.findViewById(R.id.tvPlanTitle);
		mainTypeView = (TextView) this.findViewById(R.id.outgoMainType);
		subTypeView = (TextView) this.findViewById(R.id.outgoSubType);
		reimburseCheckBox = (CheckBox) this.findViewById(R.id.isCanReimburse);
		invoiceCheckBox = (CheckBox) this.findViewById(R.id.isHaveInvoice);

		outGoItem.setOnClickListener(this);
		chooseTypeItem.setOnClickListener(this);
		chooseTimeItem.setOnClickListener(this);
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		okButton.setText(R.string.txtSave);
		deleteButton.setOnClickListener(this);
		planCheckBox.setOnClickListener(this);
		targetView.setOnClickListener(this);
		reimburseCheckBox.setOnCheckedChangeListener(this);
		invoiceCheckBox.setOnCheckedChangeListener(this);
		
		// The date views take outgoDate, in seconds, converted to a date key.
		long dateKey = CalendarDate.toDateKey(outgoRecord.getOutgoDate() * 1000L);
		yearMonthView.setText(AppUtils.formatDateByStyle(this, dateKey, 1));
		dayView.setText(AppUtils.formatDateByStyle(this, dateKey, 2));
		
		// set the initial value.
		double amount = DataUtil.toDouble(outgoRecord.getMoney());
		outgoMoneyView.setText(DataUtil.format(amount, 2));
		activePicker = MoneyKeypadView.create(popFrame, this, amount, false);
		((MoneyKeypadView)activePicker).setListener(moneyListener);

		AppUtils.setNameText("TBL_TRADETARGET", outgoRecord.getTargetId(), targetView);

		if (recordId > 0) {
			// An edited record shows its stored plan; a new record takes findDefaultPlanId's
			// result and stores it as its source id.
			AppUtils.setNameText("TBL_TRAVELPLANS", outgoRecord.getSourceId(), planCheckBox);
		} else {
			long planId = findDefaultPlanId();
			if (planId > 0) {
				AppUtils.setNameText("TBL_TRAVELPLANS", planId, planCheckBox);
				outgoRecord.setSourceId(planId);
			} else {
				planCheckBox.setText(R.string.txtTravel);
			}
		}
		
		if (recordId > 0) {
			// Edited records copy their flags into the check boxes; new records start with
			// reimburse 1 and an invoice.
			reimburseCheckBox.setChecked(outgoRecord.getReimburse() != 0);
			invoiceCheckBox.setChecked(outgoRecord.isHaveInvoice());
		} else {
			outgoRecord.setReimburse(1);
			outgoRecord.setHaveInvoice(true);
		}

		if (recordId > 0) {
			AppUtils.setNameText("TBL_OUTGOMAINTYPEINFO", outgoRecord.getSubTypeId() / 10000L, mainTypeView);
			AppUtils.setNameText("TBL_OUTGOSUBTYPEINFO", outgoRecord.getSubTypeId(), subTypeView);
		} else {
			Date now = new Date(System.currentTimeMillis());
			int hour = now.getHours();
			float minute = now.getMinutes();
			// nowHour is the hour plus the minute fraction: 9:30 gives 9.5, which falls in the 5
			// to 10 range and selects 10001.
			float nowHour = minute / 60;
			nowHour += hour;
			// preselect a sub type by the time of day
			if (OutgoMainType.findById(1).isEnabled()) {
				if (nowHour >= 5 && nowHour < 10) {
					if (OutgoSubType.loadById(10001).isEnabled()) {
						outgoRecord.setSubTypeId(10001);
					}
				} else if (nowHour >= 10 && nowHour < 15) {
					if (OutgoSubType.loadById(10002).isEnabled()) {
						outgoRecord.setSubTypeId(10002);
					}
				} else if (nowHour >= 15 && hour < 21) {
					if (OutgoSubType.loadById(10003).isEnabled()) {
						outgoRecord.setSubTypeId(10003);
					}
				} else {
					if (OutgoSubType.loadById(10004).isEnabled()) {
						outgoRecord.setSubTypeId(10004);
					}
				}
			}

			// Names are resolved only after the preselection, so the views show the chosen type.
			AppUtils.setNameText("TBL_OUTGOMAINTYPEINFO", outgoRecord.getSubTypeId() / 10000L, mainTypeView);
			AppUtils.setNameText("TBL_OUTGOSUBTYPEINFO", outgoRecord.getSubTypeId(), subTypeView);
		}
		commentEdit.setText(outgoRecord.getComment());
	}
}
