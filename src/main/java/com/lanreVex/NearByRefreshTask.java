/*
 * Background reload of the current nearby page. It works like NearByLoadTask, but hides the list
 * behind the empty hint and disables both update and search while loading. After loadPage returns,
 * it calls showResults, shows the list again and re-enables the two buttons.
 */
package com.lanreVex;

import android.os.AsyncTask;
import android.view.View;

final class NearByRefreshTask extends AsyncTask {
    
    private ChooseTargetNearBy nearby;

    NearByRefreshTask(ChooseTargetNearBy nearby) {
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
        ChooseTargetNearBy.showResults(nearby);
        nearby.listView.setVisibility(View.VISIBLE);
        nearby.emptyHint.setVisibility(View.GONE);

        // The buttons are looked up by id each time, so both must exist in the screen's layout.
        View btnUpdate = nearby.findViewById(R.id.btnUpdate);
        View btnSearch = nearby.findViewById(R.id.btnSearch);
        btnUpdate.setEnabled(true);
        btnSearch.setEnabled(true);
    }

    @Override
    protected final void onPreExecute() {
        ChooseTargetNearBy.checkLocationService(nearby);
        nearby.listView.setVisibility(View.GONE);
        nearby.emptyHint.setVisibility(View.VISIBLE);

        View btnUpdate = nearby.findViewById(R.id.btnUpdate);
        View btnSearch = nearby.findViewById(R.id.btnSearch);
        btnUpdate.setEnabled(false);
        btnSearch.setEnabled(false);
    }

}
