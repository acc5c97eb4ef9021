/*
 * Records the selected id and reports it to PageController's callback through onProgress.
 */
package com.lanreVex;

final class ValueChangeListener implements IdCallback {
	private PageController pageController;
	ValueChangeListener(PageController controller){
		pageController = controller;
	}
	@Override public final void onIdSelected(long id) {
		// Without a callback, the id is neither stored nor reported.
		if(pageController.callback != null){
			pageController.selectedId = id;
			pageController.callback.onProgress(id);
		}
	}	
}
