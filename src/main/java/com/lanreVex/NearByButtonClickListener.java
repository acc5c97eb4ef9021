/*
 * Dispatches the nearby-search screen's buttons by view id. Back finishes the screen and clear
 * empties the search box. Search and update both empty the results and restart at page 1 before
 * loadNearby; search uses the typed text as the keyword, while update uses an empty keyword.
 */
package com.lanreVex;

import android.view.View;

final class NearByButtonClickListener implements View.OnClickListener {
    
    private ChooseTargetNearBy nearby;

    NearByButtonClickListener(ChooseTargetNearBy nearby) {
        this.nearby = nearby;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                nearby.finish();
                break;
            case R.id.btnSearch:
                AppUtils.hideKeyboard(nearby, nearby.searchEdit);
                // These are reset before loadNearby so it starts from page 1 with no earlier
                // results held.
                nearby.results.clear();
                nearby.page = 1;
                nearby.lastKeyword = nearby.searchEdit.getText().toString();
                nearby.loadNearby();
                
                break;
            case R.id.btnClearNearby:
                if (nearby.searchEdit.getText() != null && nearby.searchEdit.getText().length() > 0) {
                    nearby.searchEdit.setText("");
                }
                break;
            case R.id.btnUpdate:
                nearby.results.clear();
                nearby.page = 1;
                nearby.lastKeyword = "";
                nearby.loadNearby();
                
                break;
        }
    }

}
