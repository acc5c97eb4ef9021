/*
 * Screen for creating or editing one travel plan, kept in the travelPlan field from onCreate until
 * it is saved. onCreate loads the record named by the "extra_id" extra, or starts a new one, and
 * copies its values into the views. It then attaches the shared click and focus listeners. The
 * date rows are redrawn by updateStartDate and updateEndDate. validateAndSave checks the fields in
 * a fixed order and writes them back into the plan before saving it. addPopupSpacer and
 * removePopupSpacer share the popupSpacer field with the open popupWidget, which the back key
 * closes first.
 */
package com.lanreVex;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrovan.data.TravelPlan;
import com.lanrovan.util.CalendarDate;
import com.lanreVex.widget.DatePickerListener;
import com.lanreVex.widget.PickerBase;

public class InputTravelPlans extends LanrovanActivity {

    /**
     * Package-private fields like this one are read directly by the static helpers below and are
     * open to same-package classes such as the listeners built with this activity.
     */
    TravelPlan travelPlan;
    private TextView startYearMonthView;
    private TextView startDayView;
    private TextView endYearMonthView;
    private TextView endDayView;
    EditText nameEdit;
    EditText destinationEdit;
    TextView budgetView;
    TextView budgetOutgoView;
    TextView commentView;

    LinearLayout popFrame;
    PickerBase popupWidget;
    LinearLayout popupSpacer;
    LinearLayout baseLayout;

    private View.OnClickListener clickListener = new TravelPlansInputClickListener(this);
    private View.OnFocusChangeListener focusListener = new TravelFocusListener(this);

    ProgressCallback popupCallback = new BudgetInputListener(this);

    int pendingRequest;
    DatePickerListener dateListener = new DateSelectListener(this);

    /**
     * 更新起始出行日期显示
     */
    final void updateStartDate() {
        // A start date of zero or less is replaced with today's date key, so the row never shows
        // an empty date; the last two decimal digits of the key are shown as the day number.
        if (travelPlan.getStartYmd() <= 0) {
            travelPlan.setStartYmd(CalendarDate.toDateKey(System.currentTimeMillis()));
        }
        startYearMonthView.setText(AppUtils.formatDate(travelPlan.getStartYmd()));
        startDayView.setText(travelPlan.getStartYmd() % 100 + this.getString(R.string.txtDay));
    }

    /**
     * 更新出行结束日期显示
     */
    final void updateEndDate() {
        // Same defaulting as the start date: a non-positive end date becomes today's date key
        // before it is shown.
        if (travelPlan.getEndYmd() <= 0) {
            travelPlan.setEndYmd(CalendarDate.toDateKey(System.currentTimeMillis()));
        }
        endYearMonthView.setText(AppUtils.formatDate(travelPlan.getEndYmd()));
        endDayView.setText(travelPlan.getEndYmd() % 100 + this.getString(R.string.txtDay));
    }

    static void adjustTextSize(TextView view) { // maybe editText, or TextView
        // A null view is ignored; empty text is drawn at 14sp and any text at 18sp, so the size
        // depends only on whether text is present.
        if (null != view) {
            if (view.getText().length() == 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
        }
    }

    /**
     * 校验输入并保存出行计划，成功返回true
     */
    static boolean validateAndSave(InputTravelPlans plans) {
        // Each check stops at the first failure and shows an animated message anchored to the
        // offending view, so later fields are not examined or written.
        if (null == plans.travelPlan) {
            return false;
        }
        // Equal start and end dates pass; only a start date later than the end date is rejected.
        if (plans.travelPlan.getStartYmd() > plans.travelPlan.getEndYmd()) {
            AppUtils.showAnimationWithMessage(plans, null, 0, plans.findViewById(R.id.endYMDView),
                    R.string.travelPlansInvalidDate);
            return false;
        }

        String name = plans.nameEdit.getText().toString().trim();
        // The trimmed text is written back into the field even when the check below fails, so
        // surrounding spaces disappear from the screen.
        plans.nameEdit.setText(name);
        if (null == name || name.equals("")) {
            AppUtils.showAnimationWithMessage(plans, null, 0, plans.nameEdit,
                    R.string.travelPlansInvalidName);
            return false;
        }
        plans.travelPlan.setName(name);

        String destination = plans.destinationEdit.getText().toString().trim();
        plans.destinationEdit.setText(destination);
        if (null == destination || destination.equals("")) {
            AppUtils.showAnimationWithMessage(plans, null, 0, plans.destinationEdit,
                    R.string.travelPlansInvalidDest);
            return false;
        }
        plans.travelPlan.setDestination(destination);

        // A budget of zero is accepted; only negative amounts are rejected, and the same rule
        // applies to the outgo budget below.
        if (plans.travelPlan.getBudgetReimburse() < 0) {
            AppUtils.showAnimationWithMessage(plans, null, 0, plans.budgetView,
                    R.string.travelPlansInvalidBudget);
            return false;
        }
        if (plans.travelPlan.getBudgetOutgo() < 0) {
            AppUtils.showAnimationWithMessage(plans, null, 0, plans.budgetOutgoView,
                    R.string.travelPlansInvalidBudgetOutgo);
            return false;
        }

        // The comment is stored without validation, and the synced flag is cleared so the saved
        // record is marked as not yet synced.
        plans.travelPlan.setComment(plans.commentView.getText().toString());
        plans.travelPlan.setSynced(false);
        plans.travelPlan.save();
        return true;
    }

    /**
     * 在根布局底部加入与弹出框等高的占位视图
     */
    static void addPopupSpacer(InputTravelPlans plans) {
        // A spacer is added only while a popup is open and none exists yet, so repeated calls add
        // at most one. It is 1 pixel wide and as tall as the popup, extending baseLayout by the
        // popup's height.
        if (null != plans.popupWidget && null == plans.popupSpacer) {
            plans.popupSpacer = new LinearLayout(plans);
            int height = plans.popupWidget.getSize();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, height);
            plans.popupSpacer.setLayoutParams(params);
            plans.baseLayout.addView(plans.popupSpacer);
        }
    }

    /**
     * 移除占位视图
     */
    static void removePopupSpacer(InputTravelPlans plans) {
        if (null != plans.popupSpacer) {
            // Resetting the field to null lets a later addPopupSpacer call create a new spacer.
            plans.baseLayout.removeView(plans.popupSpacer);
            plans.popupSpacer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_travelplans);
        final long recordId = getIntent().getLongExtra("extra_id", 0);
        // A missing or non-positive id means a new plan; a positive id loads the stored record and
        // switches the title to edit mode.
        if (recordId <= 0) {
            travelPlan = new TravelPlan();
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.travelPlansAdd);
        } else {
            travelPlan = TravelPlan.findById(recordId);
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.travelPlansEdit);
        }
        // If no record exists for the id, the screen closes before any view is bound.
        if (null == travelPlan) {
            finish();
            return;
        }
        if (travelPlan.getStartYmd() == 0) {
            // A plan without a start date gets its date range filled before the date rows are
            // drawn.
            TravelPlan.fillDateRange(travelPlan);
        }

        // 保存按钮
        Button saveButton = (Button) findViewById(R.id.btnOK);
        saveButton.setOnClickListener(clickListener);
        saveButton.setText(R.string.txtSave);

        // 返回按钮
        View backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(clickListener);

        // 出发日期部分
        startYearMonthView = (TextView) findViewById(R.id.startYMView);
        startDayView = (TextView) findViewById(R.id.startDView);

        // 结束日期部分
        endYearMonthView = (TextView) findViewById(R.id.endYMView);
        endDayView = (TextView) findViewById(R.id.endDView);

        // 计划名称
        nameEdit = (EditText) findViewById(R.id.nameView);
        nameEdit.setText(travelPlan.getName());

        // 目的地
        destinationEdit = (EditText) findViewById(R.id.destinationView);
        destinationEdit.setText(travelPlan.getDestination());

        // 预算
        budgetView = (TextView) findViewById(R.id.budgetView);

        // 支出预算
        budgetOutgoView = (TextView) findViewById(R.id.budgetOutgoView);

        // 备注
        commentView = (TextView) findViewById(R.id.commentView);

        // 根布局
        baseLayout = (LinearLayout) findViewById(R.id.baseLayout);
        // 浮层容器
        popFrame = (LinearLayout) findViewById(R.id.popFrame);

        // 焦点监听
        nameEdit.setOnFocusChangeListener(focusListener);
        destinationEdit.setOnFocusChangeListener(focusListener);
        commentView.setOnFocusChangeListener(focusListener);

        findViewById(R.id.budgetLayout).setOnClickListener(clickListener);
        findViewById(R.id.budgetOutgoLayout).setOnClickListener(clickListener);
        findViewById(R.id.startYMDView).setOnClickListener(clickListener);
        findViewById(R.id.endYMDView).setOnClickListener(clickListener);

        // The sizes are set once for the loaded text before the watchers are attached to track
        // later edits.
        adjustTextSize(nameEdit);
        adjustTextSize(destinationEdit);

        nameEdit.addTextChangedListener(new TextSizeWatcher(this, nameEdit));
        destinationEdit.addTextChangedListener(new TextSizeWatcher(this, destinationEdit));
        // These calls must follow the findViewById calls above, because they write into the date
        // views.
        updateStartDate();
        updateEndDate();

        // Both budgets are shown with two decimal places.
        budgetView.setText(AppUtils.formatMoney(travelPlan.getBudgetReimburse(), 2));
        budgetOutgoView.setText(AppUtils.formatMoney(travelPlan.getBudgetOutgo(), 2));
        commentView.setText(travelPlan.getComment());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a popup is open, back closes only the popup and consumes the key; otherwise normal
        // back handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (null != popupWidget)) {
            popupWidget.dismiss(true);
            popupWidget = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
