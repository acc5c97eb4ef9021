/*
 * Click handler that closes the InputTradeTarget activity without setting a result, whichever view
 * was clicked.
 */
package com.lanreVex;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    
    private InputTradeTarget activity;

    FinishClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
