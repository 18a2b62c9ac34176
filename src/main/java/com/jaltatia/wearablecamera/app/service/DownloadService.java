/*
 * Bound service that owns the Downloader and exposes its task operations through
 * DownloadServiceBinder. onCreate wires the downloader to DownloadEventForwarder, starts it, and
 * listens for connectivity broadcasts that pause all tasks; onDestroy undoes both. Each task query
 * looks the id up on the downloader and falls back to false or 0 when no such task exists.
 */
package com.jaltatia.wearablecamera.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.jaltatia.download.Downloader;
import com.jaltatia.download.TaskListener;
import com.jaltatia.wearablecamera.utils.CommonUtils;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * The Class DownloadService.
 */
public class DownloadService extends Service {
	
	/**
	 * The Constant TAG.
	 */
	protected static final String TAG = DownloadService.class.getSimpleName();

	public long addDownloadTask(String filename,String ftype) {
		String destPath="";
		// ftype must not be null, since equals is called on it. Any value other than "app" takes
		// the per-file path built from filename.
		if (ftype.equals("app")) {
			destPath = CommonUtils.getFirmwareStoragePath(this);
		}else {
			destPath = CommonUtils.getFirmwareFilePath(this, filename);
		}
		
		// The returned id is the key every other method here uses to find the task.
		long id = downloader.addTask(filename,destPath);
		return id ;
	}

	public void resumeTask(long id) {
		downloader.resumeTask(id);
	}

	public void pauseTask(long id) {
		downloader.pauseTask(id);
	}

	public void removeTask(long id) {
		downloader.removeTask(id);
	}

	public boolean isDownloading(long id) {
		// An unknown id yields false, as getProgress and getSpeed return 0.
		return downloader.getTask(id)!=null && downloader.getTask(id).isDownloading();
	}

	public boolean isPaused(long id) {
		return downloader.getTask(id)!=null && downloader.getTask(id).isPaused();
	}

	public boolean isCompleted(long id) {
		return downloader.getTask(id)!=null && downloader.getTask(id).isComplete();
	}

	public int getProgress(long id) {
		boolean hasTask=true;
		// An unknown id yields 0. The caller (ServiceHandler type 21) reads this value as the
		// task's state code and getSpeed as its percentage.
		hasTask = downloader.getTask(id)==null?false : true;
		return hasTask?downloader.getTask(id).getState():0;
	}

	public int getSpeed(long id) {
		boolean hasTask=true;
		hasTask = downloader.getTask(id)==null?false : true;
		// Returns the task's own getProgress value, or 0 for an unknown id, so a missing task
		// looks like one at 0.
		return hasTask?downloader.getTask(id).getProgress():0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Each bind gets a new binder, but every one forwards to this service and its downloader.
		return new DownloadServiceBinder(this);
	}
	
	/**
	 * The clientCallback.
	 */
	DownloadClient clientCallback ;
	
	/**
	 *  The downloader.
	 */
	Downloader downloader;
	
	/**
	 * Listener of download task.
	 */
	TaskListener taskListener = new DownloadEventForwarder(this);
	
	
	
	@Override
	public void onCreate() {
		 	downloader = Downloader.getInstance(this);
		    // The listener is set before start, so the forwarder is in place before the downloader
		    // runs any task.
		    downloader.setListener(taskListener);
		    downloader.start();
		    
		    
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// networkReceiver is created when the service is constructed, so it already exists
			// here; onDestroy unregisters it.
			registerReceiver(networkReceiver,filter);
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * The Network changed receiver.
	 */
	BroadcastReceiver networkReceiver =new NetworkChangeReceiver(this);
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.flush();
		
		unregisterReceiver(networkReceiver);
	    // The receiver is unregistered first, so no broadcast can call pauseAll while the
	    // downloader is released.
	    Downloader.getInstance(this).release();
	}

   
}
