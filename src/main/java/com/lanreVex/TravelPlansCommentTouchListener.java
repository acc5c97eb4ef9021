/*
 * Hides the comment popup commentView2 and the fgLayout overlay when a touch lands outside the
 * popup's rectangle, comparing raw screen coordinates with the popup's on-screen position.
 * Returning false leaves the touch unconsumed.
 */
package com.lanreVex;

import android.view.MotionEvent;
import android.view.View;

final class TravelPlansCommentTouchListener implements View.OnTouchListener {
    private TravelPlansDetail detail;

    TravelPlansCommentTouchListener(TravelPlansDetail detail) {
        this.detail = detail;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        float eventX = event.getRawX();
        float eventY = event.getRawY();
        int[] pos = new int[2];
        View commentView = this.detail.findViewById(R.id.commentView2);
        commentView.getLocationOnScreen(pos);
        // Points exactly on the popup's edges count as inside, so they keep it open.
        if (!(eventX >= pos[0] && eventX <= pos[0] + commentView.getWidth() &&
                eventY >= pos[1] && eventY <= pos[1] + commentView.getHeight())) {
            this.detail.findViewById(R.id.commentView2).setVisibility(View.GONE);
            this.detail.findViewById(R.id.fgLayout).setVisibility(View.GONE);
        }
        return false;
    }
}
