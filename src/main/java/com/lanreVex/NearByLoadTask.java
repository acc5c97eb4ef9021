/*
 * Loads the next page of nearby results off the UI thread, reading page and lastKeyword from the
 * screen it wraps. Before the load it checks the location service, hides the header, shows the
 * progress bar and disables search. Afterwards it redraws the list and restores all three.
 */
package com.lanreVex;

import android.os.AsyncTask;
import android.view.View;

final class NearByLoadTask extends AsyncTask {
    
    private ChooseTargetNearBy nearby;

    NearByLoadTask(ChooseTargetNearBy nearby) {
        super();
        this.nearby = nearby;
    }

    @Override
    protected final Object doInBackground(Object[] obj) {
        ChooseTargetNearBy.loadPage(nearby, nearby.page, nearby.lastKeyword);
        return true;
    }

    @Override
    protected final void onPostExecute(Object result) {
        nearby.listView.invalidateViews();
        nearby.headerText.setVisibility(View.VISIBLE);
        nearby.progressBar.setVisibility(View.INVISIBLE);
        nearby.searchButton.setEnabled(true);
    }

    @Override
    protected final void onPreExecute() {
        ChooseTargetNearBy.checkLocationService(nearby);
        nearby.headerText.setVisibility(View.INVISIBLE);
        nearby.progressBar.setVisibility(View.VISIBLE);
        nearby.searchButton.setEnabled(false);
    }

}
