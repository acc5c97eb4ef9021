/*
 * Lists places near the user, fetched page by page from a separate location content provider, and
 * lets the user search them by keyword. queryNearby packs paging, keyword, position and timeout
 * into a JSON string passed as the query selection; loadPage turns each returned row into a
 * Hashtable appended to results and updates hasMore; showResults then picks between the list and
 * the no-connection layout. onCreate starts NearByRefreshTask through loadNearby only when the
 * location service is installed, and otherwise prompts a download and shows the disconnected
 * layout.
 */
package com.lanreVex;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTargetNearBy extends LanrovanActivity {
    ListView listView;
    TextView headerText;
    LinearLayout connectedLayout;
    LinearLayout disconnectedLayout;
    private Button backButton;
    private TextView titleView;
    EditText searchEdit;
    private ImageButton clearButton;
    ImageView searchButton; 
    private ImageView updateButton;
    TextView emptyHint;
    ProgressBar progressBar;
    String lastKeyword;
    NearbyTargetAdapter adapter;

    /**
     * hasMore turns true only after a page returned at least 20 rows; page starts at 1 and is set
     * to 0 when the location service is missing.
     */
    boolean hasMore = false;
    int page = 1;
    /**
     * Rows gather here across loadPage calls; loadPage only appends and never clears the list.
     */
    ArrayList results = new ArrayList();
    
    static Cursor queryNearby(Context context,int pageSize, int page, String keyword, int responseTimeout)
    {
    	// No projection or selection args are passed; every parameter travels as the JSON text in
    	// the selection, e.g. page 2 with no keyword and no location sends only the page, size and
    	// responsetimeout keys.
    	Uri uri = Uri.parse("content://com.lanrovan365.locationProvider/locations");
    	JSONObject jsonObj = new JSONObject();
    	try{
    		jsonObj.put("page", page);
    		jsonObj.put("size", pageSize);
    		// A null or empty keyword omits the query key, so the provider gets an unfiltered
    		// request.
    		if ( keyword != null && !keyword.equals(""))
    			jsonObj.put("query", keyword);
    		//set location
    		if ( MyApp.hasLocation()){
    			jsonObj.put("lat", MyApp.latitude);
    			jsonObj.put("lon", MyApp.longitude);
    		}
    		jsonObj.put("responsetimeout", responseTimeout); 
    	}
    	catch(JSONException ex){	
    	}
		return context.getContentResolver().query(uri, null, jsonObj.toString(), null, null);
    }
    private View.OnClickListener clickListener = new NearByButtonClickListener(this);
    
    final void loadNearby()
    {
    	new NearByRefreshTask(this).execute(new Integer[0]);
    }
    
    // 未安装定位服务时提示下载
    static void checkLocationService(ChooseTargetNearBy nearby)
    {
    	if ( !ApkDownloader.isLocationServiceInstalled(nearby) ){
    		ApkDownloader.promptDownload(nearby);
    	}
    }
    
    // 查询一页附近的地点，追加到结果列表中
    static void loadPage(ChooseTargetNearBy nearby, int pageIndex, String keyword)
    {
    	// Page 0, which onCreate stores when the location service is missing, is treated as page
    	// 1.
    	if ( pageIndex == 0 ){
    		pageIndex = 1;
    	}
    	Cursor cursor;
    	// The keyword argument only decides whether to filter; the text sent is reread from
    	// searchEdit and trimmed, so " cafe " in the box is sent as "cafe".
    	if ( keyword != null && !keyword.equals("") ){
    		cursor = queryNearby(nearby, 20, pageIndex, nearby.searchEdit.getText().toString().trim(), 15);
    	}
    	else{
    		cursor = queryNearby(nearby, 20, pageIndex, null, 15);
    	}
    	if ( cursor != null && cursor.moveToFirst() ){
    		// Pages hold 20 rows, so a full page of 20 means more may follow, while 13 rows ends
    		// paging.
    		nearby.hasMore = cursor.getCount() >= 20;
    		do{
    			Hashtable item = new Hashtable();
    			item.put("lat", cursor.getString(cursor.getColumnIndexOrThrow("lat")));
    			item.put("lon", cursor.getString(cursor.getColumnIndexOrThrow("lon")));
    			item.put("source", cursor.getString(cursor.getColumnIndexOrThrow("source")));
    			// The provider's uuid column is stored under the key sourceid, and _id below under
    			// itemid.
    			item.put("sourceid", cursor.getString(cursor.getColumnIndexOrThrow("uuid")));
    			item.put("name", cursor.getString(cursor.getColumnIndexOrThrow("name")));
    			item.put("address", cursor.getString(cursor.getColumnIndexOrThrow("address")));
    			item.put("distance", cursor.getString(cursor.getColumnIndexOrThrow("distance")));
    			item.put("itemid", cursor.getString(cursor.getColumnIndexOrThrow("_id")));
    			nearby.results.add(item);
    		} while ( cursor.moveToNext() );
    	}
    	else{
    		// A null cursor or an empty page ends paging.
    		nearby.hasMore = false;
    	}
    	if ( cursor != null ){
    		cursor.close();
    	}
    }
    
    // 根据查询结果切换列表与无连接提示
    static void showResults(ChooseTargetNearBy nearby)
    {
    	// An empty list, whether from no rows or a failed query, shows the no-connection layout
    	// and stops paging.
    	if ( nearby.results.size() <= 0 ){
    		nearby.connectedLayout.setVisibility(View.GONE);
    		nearby.disconnectedLayout.setVisibility(View.VISIBLE);
    		nearby.hasMore = false;
    	}
    	else{
    		nearby.connectedLayout.setVisibility(View.VISIBLE);
    		nearby.disconnectedLayout.setVisibility(View.GONE);
    		// Each call with results builds a new adapter and item click listener and attaches
    		// both to the list.
    		nearby.adapter = new NearbyTargetAdapter(nearby, nearby, R.layout.list_item_line2_nearby);
    		nearby.listView.setOnItemClickListener(new NearByItemClickListener(nearby));
    		nearby.listView.setAdapter(nearby.adapter);
    	}
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
          super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.choose_target_nearby);
    	listView = (ListView)findViewById(R.id.lvNearby);
    	connectedLayout = (LinearLayout)findViewById(R.id.isconnecttion);
    	disconnectedLayout = (LinearLayout)findViewById(R.id.noconnecttion);
    	backButton = (Button)findViewById(R.id.btnBack);
    	titleView = (TextView)findViewById(R.id.tvTitle);
    	searchEdit = (EditText)findViewById(R.id.etSearchNerby);
    	clearButton = (ImageButton)findViewById(R.id.btnClearNearby);
    	searchButton =  (ImageView)findViewById(R.id.btnSearch);
    	updateButton = (ImageView)findViewById(R.id.btnUpdate);
    	emptyHint = (TextView)findViewById(R.id.id_listhint);
    	connectedLayout = (LinearLayout)findViewById(R.id.isconnecttion);
    	disconnectedLayout = (LinearLayout)findViewById(R.id.noconnecttion);
    	
    	
    	titleView.setText(R.string.txtNearByTitle);
    	backButton.setVisibility(View.VISIBLE);
    	backButton.setOnClickListener(clickListener);
    	Button btnOk = (Button)findViewById(R.id.btnOK);
    	btnOk.setVisibility(View.GONE);
    	clearButton.setOnClickListener(clickListener);
    	updateButton.setOnClickListener(clickListener);
    	searchButton.setOnClickListener(clickListener);
    	if ( !ApkDownloader.isLocationServiceInstalled(this) ){
    		ApkDownloader.promptDownload(this);
    		page = 0;
    		connectedLayout.setVisibility(View.GONE);
    		disconnectedLayout.setVisibility(View.VISIBLE);
    	}
    	else{
    		this.loadNearby();
    	}

    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    }

}
