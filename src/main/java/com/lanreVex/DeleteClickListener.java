/*
 * Click handler that shows a delete-confirmation message dialog over InputTradeTarget. It hands
 * this listener, whose activity field is package-visible, to an InputTradeTargetConfirmListener.
 */
package com.lanreVex;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
    
    final InputTradeTarget activity;

    DeleteClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppUtils.showMessageDialog(activity, R.string.txtDeleteConfirm, new InputTradeTargetConfirmListener(this));
    }

}
