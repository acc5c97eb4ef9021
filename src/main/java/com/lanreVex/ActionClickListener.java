package com.lanreVex;

import android.view.View;

/**
 * All work is delegated to InputTradeTarget.performSave; this listener holds no state.
 */
final class ActionClickListener implements View.OnClickListener {
    
    private InputTradeTarget activity;

    ActionClickListener(InputTradeTarget activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InputTradeTarget.performSave(activity);
    }

}
