/*
 * Turns touch scrolling into pressed-slot state on the PageController's pager. A scroll marks the
 * slot under the offset as pressed, while starting or finishing a scroll clears the pressed state.
 * Each change is followed by invalidate so the view redraws.
 */
package com.lanreVex;

import com.lanreVex.widget.TouchListener;

/**
 * This is the touch event handler
 */
final class GestureListener implements TouchListener {
	private PageController pageController;
	GestureListener(PageController controller){
		pageController = controller;
	}

	@Override public final void onScrollFinished() {
		// Events that arrive before pager and contentView exist are ignored and do not fail.
		if(pageController.pager != null && pageController.contentView != null){
			pageController.pager.setPressedAt(false,pageController.contentView.getWidth(),pageController.contentView.getHeight());
			pageController.contentView.invalidate();
		}
	}

	@Override public final void onScroll(float dX, float dY) {
		if(pageController.pager != null && pageController.contentView != null){
			// The current view size is passed with each offset, so a slot is chosen against the
			// size at the moment of the event.
			pageController.pager.setPressedSlot(dX,dY,true,pageController.contentView.getWidth(),pageController.contentView.getHeight());
			pageController.contentView.invalidate();
		}
	}

	@Override public final void onScrollStarted() {
		if(pageController.pager != null && pageController.contentView != null){
			pageController.pager.setPressedAt(false,pageController.contentView.getWidth(),pageController.contentView.getHeight());
			pageController.contentView.invalidate();
		}
	}	
}
