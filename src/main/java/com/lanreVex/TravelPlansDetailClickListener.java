/*
 * Handles the buttons of a TravelPlansDetail screen: it opens statistics, outgo entry and plan
 * editing screens for the shown plan, finishes on back, asks before deleting, and shows or hides
 * the comment popup with its fgLayout overlay. Each screen is started for a result with its own
 * request code, so the activity's result handling can tell them apart.
 */
package com.lanreVex;

import android.content.Intent;
import android.util.Log;
import android.view.View;

final class TravelPlansDetailClickListener implements View.OnClickListener {
    final TravelPlansDetail detail;

    TravelPlansDetailClickListener(final TravelPlansDetail detail) {
        this.detail = detail;
    }

    @Override
    public final void onClick(final View view) {
        Log.i("DetailTravelPlans", "on click!");
        if (view != null) {
            switch (view.getId()) {
                case R.id.btnOK: {
                    final Intent intent = AppUtils.newEmptyIntent();
                    intent.setClass(this.detail, TravelPlansStat.class);
                    // The statistics screen gets the plan id narrowed to int, while the outgo and
                    // edit screens get getId() unchanged.
                    intent.putExtra("extra_id", (int) this.detail.plan.getId());
                    this.detail.startActivityForResult(intent, 41);
                    break;
                }
                case R.id.btnBack:
                    this.detail.finish();
                    break;
                case R.id.addView: {
                    final Intent intent = AppUtils.newEmptyIntent();
                    intent.setClass(this.detail, InputOutgo.class);
                    intent.putExtra("extra_travelplans_id", this.detail.plan.getId());
                    this.detail.startActivityForResult(intent, 10);
                    break;
                }
                case R.id.deleteView:
                    // Deletion runs only through the confirm dialog, whose listener is given this
                    // click listener.
                    AppUtils.showMessageDialog(this.detail, R.string.travelPlansDeleteCofirm,
                            new DataDeleteConfirmListener(this));
                    break;
                case R.id.editView: {
                    final Intent intent = AppUtils.newEmptyIntent();
                    intent.setClass(this.detail, InputTravelPlans.class);
                    intent.putExtra("extra_id", this.detail.plan.getId());
                    this.detail.startActivityForResult(intent, 40);
                    break;
                }
                // commentView2 and fgLayout are always switched together, so the popup never shows
                // without its overlay.
                case R.id.commentView:
                    this.detail.findViewById(R.id.commentView2).setVisibility(View.VISIBLE);
                    this.detail.findViewById(R.id.fgLayout).setVisibility(View.VISIBLE);
                    break;
                // Tapping the overlay closes both the popup and itself.
                case R.id.fgLayout:
                    this.detail.findViewById(R.id.commentView2).setVisibility(View.GONE);
                    this.detail.findViewById(R.id.fgLayout).setVisibility(View.GONE);
                    break;
            }
        }
    }
}
