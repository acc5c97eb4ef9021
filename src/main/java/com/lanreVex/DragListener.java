/*
 * Passes drag offsets, together with the content view's current size, to the pager's slot
 * selection and then redraws. Both pager and contentView must already be set.
 */
package com.lanreVex;

import com.lanreVex.widget.DragCallback;

/**
 * Drag event handler
 */
final class DragListener implements DragCallback {
	private PageController pageController;
	DragListener(PageController controller){
		pageController = controller;
	}

	@Override public final void onDrag(float dX, float dY) {
		pageController.pager.selectSlot(dX,dY,pageController.contentView.getWidth(),pageController.contentView.getHeight());
		pageController.contentView.invalidate();
	}
}
