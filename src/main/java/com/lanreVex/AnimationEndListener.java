/*
 * Links an animation's end to the PageController's callback, so onBegin fires only after the
 * animation has finished. Start and repeat events are ignored.
 */
package com.lanreVex;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
	private PageController pageController;
	AnimationEndListener(PageController controller){
		pageController = controller;
	}
	@Override public final void onAnimationEnd(Animation animation) {
		// When no callback is set, the end event is dropped.
		if(pageController.callback != null) pageController.callback.onBegin();
	}
	@Override public final void onAnimationRepeat(Animation animation) {
	}
	@Override public final void onAnimationStart(Animation animation) {
	}
}
