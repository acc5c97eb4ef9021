/*
 * Offers, fetches and streams update or add-on APKs to local storage while keeping a status-bar
 * progress notification alive. startNotificationDownload builds a fresh downloader, fills its
 * shared fields and posts notification 3 using the notification_progress layout. It then hands the
 * downloader to DownloadThread, which can call downloadFile. downloadFile writes the response body
 * to filePath while updating totalBytes, downloadedBytes and success. It posts message 0 for
 * progress and 1 for the end to a DownloadProgressHandler built on the same instance, so the
 * handler reads the fields this thread writes.
 */
package com.lanreVex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.lanrovan.data.VersionItem;
import com.lanrovan.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

/**
 * Utility class for downloading apk files and controlling progress
 */
public final class ApkDownloader {
	/**
	 * Local path of the downloaded location service APK
	 */
	final static String APK_PATH = AppUtils.appDataDir+"/LanrovanLocationService.apk";
	
	/**
	 * Number of bytes total
	 */
	long totalBytes = 0;
	
	/**
	 * Number of bytes downloaded so far
	 */
	long downloadedBytes = 0;
	
	/**
	 * Bytes downloaded since the last progress update
	 */
	private long pendingBytes = 0;
	
	/**
	 * The in-progress notifictions
	 */
	Notification notification = null;
	
	/**
	 * The parent context  
	 */
	Context context = null;
	
	/**
	 * Pending intents
	 */
	private PendingIntent pendingIntent = null;
	
	/**
	 * The URL of the file to download
	 */
	String url = "";
	
	/**
	 * The destination path for the downloading file
	 */
	private String filePath = "";
	
	/**
	 * Flags download status
	 */
	boolean success = false;
	
	/**
	 * Callback run when a download is complete
	 */
	FileCallback callback = null;
	
	/**
	 * Handler for downloading events
	 */
	private Handler handler = new DownloadProgressHandler(this);

	/**
	 * Posts a progress update to the handler
	 * @param what
	 */	
	private void postProgress(int what){
		// A new Message is built for each post, so queued progress messages never share an object.
		// Only the what code is set; the handler must read progress from this downloader's fields.
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	/**
	 * Asks the user whether to download the location service APK
	 * @param activity
	 */
	public final static void promptDownload(Activity activity){
		// The data directory is ensured before the path is used. Any stale APK is removed so a
		// later download starts from no file.
		AppUtils.ensureAppDirectory();
        File file = new File(APK_PATH);
        if(file.exists())file.delete();
    	AppUtils.showAlertDialog(
        		activity, R.string.txtTargetNearbyDownload, 
        		R.string.txtDownload, 
        		R.string.txtCancel, 
        		new BackupConfirmListener(activity));
        
	}
	
	/**
	 * Displays a new version information dialog
	 * @param activity
	 * @param list
	 */
	public final static void showNewVersionDialog(Activity activity,ArrayList list){
		// Only the first entry is shown, so the list must not be empty; ArrayList.get(0) throws on
		// an empty list.
		VersionItem vitem = (VersionItem)list.get(0);
		Resources res = activity.getResources();
       	AppUtils.showTitledChoiceDialog(activity, res.getString(R.string.newVersionTitle), res.getString(R.string.newVersionDes, vitem.version,vitem.description), R.string.txtUpdateNow, R.string.txtCancel, new VersionUpdateDialogListener(activity,vitem));
	}
	
	/**
	 * Starts downloading a file in the background with a progress notification
	 * @param context
	 * @param url
	 * @param file
	 * @param callback
	 */
	public final static void startNotificationDownload(Context context,String url,String file,FileCallback callback){
		ApkDownloader downloader = new ApkDownloader();
		downloader.url = url;
		downloader.filePath = file;
		downloader.context = context;	
		// Every field is assigned before the thread starts, and Thread.start guarantees the new
		// thread sees these values.
		downloader.pendingIntent = PendingIntent.getBroadcast(context,0,new Intent(),0);
		downloader.callback = callback;
		NotificationManager notificationManager=(NotificationManager)downloader.context.getSystemService(Context.NOTIFICATION_SERVICE);  		
		downloader.notification=new Notification(R.drawable.news_notification,downloader.context.getResources().getString(R.string.downloadingFile),System.currentTimeMillis()); 		
		downloader.notification.setLatestEventInfo(downloader.context, "", "", downloader.pendingIntent);		
		downloader.notification.contentView=new RemoteViews(downloader.context.getPackageName(),R.layout.notification_progress);		
		// Cancelling id 3 before notifying replaces any earlier download notification, so at most
		// one is shown.
		notificationManager.cancel(3);
		notificationManager.notify(3,downloader.notification);
		
		new DownloadThread(downloader).start();
	}
    
    /**
     * Checks if user has already installed the location service APK
     */
    public static boolean isLocationServiceInstalled(Activity activity){
    	boolean installed = false;
        try{
        	// getApplicationInfo throws when the package is absent, and the catch below turns that
        	// into false.
        	ApplicationInfo info = activity.getPackageManager().getApplicationInfo("com.lanrovan365.locationService", 0);
        	if(info != null) installed = true;
        } catch(Exception ex) {
        }
        return installed;    	
    }

	/**
	 * Downloads a remote file and saves it to the local disk,
	 * posting progress updates while reading
	 * @param url The target URL
	 * @return The local file, or null on failure
	 */
    protected final File downloadFile(String url){
    	// A null URL returns null at once, with no file created and no message posted.
    	if(url != null){
            InputStream is = null;
            FileOutputStream fos = null;
            File localFile = new File(this.filePath);
            try {
            	/**
            	 * Keep only the path part of the URL
            	 */
            	int schemeEnd = url.indexOf("://");
            	int pathStart = url.indexOf("/",schemeEnd+3);
            	String path;
            	if(schemeEnd > 0 && pathStart > 0) path = url.substring(pathStart);
            	else path = url;
	    		// The request line carries only the path, while the full URI, including the host,
	    		// is passed separately to HttpUtil.execute.
	    		HttpPost post = new HttpPost(path);
	    		HttpResponse response = HttpUtil.execute(URI.create(url), post, 60000);
	    		int status = response.getStatusLine().getStatusCode();
	    		if(status == HttpStatus.SC_OK){
	    			is = response.getEntity().getContent();         	
		        	/**
		        	 * Obtain the file size
		        	 */
		        	Header lengthHeader = response.getFirstHeader("Content-Length");
		        	// Without a Content-Length header, a fixed placeholder total is used. A
		        	// malformed header value makes parseLong throw, which takes the failure path
		        	// below.
		        	this.totalBytes = (lengthHeader != null)?Long.parseLong(lengthHeader.getValue()):99999;
		            fos = new FileOutputStream(localFile);          
		            // The first progress message goes out before any bytes are read, so the
		            // notification can show zero progress.
		            postProgress(0);
		            byte[] buffer = new byte[10240];
		            int read = 0;
		            // The stream is read in 10 KiB chunks until read returns -1 at end of stream.
		            while( (read = is.read(buffer)) > 0){
		                this.downloadedBytes += read;
		                this.pendingBytes += read;
		            	fos.write(buffer, 0, read);
		            	// Progress is posted at most once per 100 KiB. Subtracting instead of
		            	// resetting keeps the remainder: three 40960-byte reads give 122880, which
		            	// posts once and leaves 20480.
		            	if(this.pendingBytes >= 102400L){
		            		this.pendingBytes -= 102400L;
		            		postProgress(0);
		            	}
		            }					
	    			// success is set before the end message, so the handler sees the final status
	    			// when it handles message 1.
	    			this.success = true;
		            postProgress(1);    			
	    		} else {
	    			// Any non-200 status is turned into an exception, so it goes through the same
	    			// cleanup as I/O errors.
	    			throw new HttpException("getResponseCode="+status);
	    		}
	        } catch (Exception e) {
	        	// On any failure the partial file is deleted and message 1 is still posted, so the
	        	// handler always gets one end message. The method then returns null.
	        	this.success = false;
	        	e.printStackTrace();
	        	localFile.delete();
	            postProgress(1);
	            localFile = null;
	        } finally {
	        	// Both streams are closed on every path, and errors while closing are ignored so
	        	// they cannot replace the result.
	        	if(fos != null) { try { fos.close(); } catch (Exception e2){}}
	        	if(is != null){ 
	        		try { is.close(); } catch (Exception e2){}
	        	}	            	
	        }
	        return localFile; 
    	}
        return null;
    }
}
