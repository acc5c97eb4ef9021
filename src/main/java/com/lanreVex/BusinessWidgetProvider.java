/*
 * Keeps a home-screen widget showing how many of today's rows exist in TBL_OUTGOINFO and makes a
 * tap on it open InputOutgo. onReceive reacts to the app's own refresh action, a widget update or
 * the widget being enabled, and sendRefreshBroadcast is how other code raises that refresh action.
 * Each refresh first attaches the click intent and pushes the views, then counts today's rows and
 * pushes the views again with the matching text.
 */
package com.lanreVex;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanrovan.AppContext;
import com.lanrovan.util.CalendarDate;

public class BusinessWidgetProvider extends AppWidgetProvider {
	private RemoteViews widgetViews;
	
	public static void sendRefreshBroadcast(Context context){
		Intent intent = AppUtils.newIntentWithAction("com.lanreVex.action.widget.refresh");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The RemoteViews are built once per provider instance and reused by later broadcasts on
		// it.
		if ( widgetViews == null ){
			widgetViews = new RemoteViews(context.getPackageName(), R.layout.widgetmain);
		}
		super.onReceive(context, intent);
		
		String action = intent.getAction();
		Log.i("WidgetProvider", "OnReceive action = " + action );
		if ( "com.lanreVex.action.widget.refresh".equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action) ){
			//refresh event
			if ( widgetViews != null){
				Intent launchIntent = AppUtils.newIntent(context, InputOutgo.class);
				launchIntent.putExtra("launchByWidget", true);
				// NEW_TASK is set because the activity is started from a widget, outside any
				// existing activity task.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, 0);
				widgetViews.setOnClickPendingIntent(R.id.widgetMain, pi);
				//updateWidget
				AppWidgetManager manager = AppWidgetManager.getInstance(context);				
				// Updating by ComponentName applies the views to every placed instance of this
				// widget.
				ComponentName name = new ComponentName(context, getClass());
				manager.updateAppWidget(name, widgetViews);
			}
			//query and update
			if ( widgetViews != null && context != null){
				// Counts rows with ISDELETE 0 and paybackid 0 whose YMD equals the CalendarDate
				// key for the current time.
				final String sqlStat = String.format(
						"select count(id) as _count from TBL_OUTGOINFO WHERE ISDELETE = 0 AND YMD = %d AND paybackid = 0",
						CalendarDate.toDateKey(System.currentTimeMillis()));
				Cursor cursor = null;
				// Remembers whether the database was already open, so the finally block only
				// closes a database that this refresh opened itself.
				boolean hasOpen = AppContext.getDbHelper().peekDatabase() != null;
				try{
						//取得今天的支出记录数
						if ( !hasOpen ){
							AppContext.getDbHelper().init(context.getApplicationContext());
						}
						cursor = AppContext.getDbHelper().getDatabase().rawQuery(
								sqlStat,
								null);
						if ( cursor != null && cursor.moveToFirst() ){
							int recordCount = cursor.getInt( cursor.getColumnIndexOrThrow("_count") );
							Resources res = context.getResources();
							// A zero count shows widgetDescNoRecord; otherwise the count fills the
							// placeholder of widgetDescHaveRecord, e.g. 3 rows give that text
							// formatted with 3.
							if ( recordCount == 0 ){
								//没有记录
								widgetViews.setTextViewText(R.id.desc, res.getString(R.string.widgetDescNoRecord));
							}
							else{
								//有记录
								widgetViews.setTextViewText(R.id.desc, String.format(res.getString(R.string.widgetDescHaveRecord), recordCount));
							}
							//updateWidget
							AppWidgetManager manager = AppWidgetManager.getInstance(context);				
							ComponentName name = new ComponentName(context, getClass());
							manager.updateAppWidget(name, widgetViews);
						}
				}
				catch(Exception ex){
					Log.e("WidgetProvider", "OnReceive query DB expection " + ex.getMessage() );
				}
				finally{
					if ( cursor != null){
						cursor.close();
					}
					if ( !hasOpen){
						AppContext.closeDb();
					}	
				}
			}
		}
	}

}
