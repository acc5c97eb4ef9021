/*
 * Click handler that empties the name field of its InputTradeTarget activity, whichever view was
 * clicked.
 */
package com.lanreVex;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener {
    
    private InputTradeTarget activity;

    ClearTextClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.nameEdit.setText("");
    }

}
