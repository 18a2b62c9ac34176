/*
 * Bridges the downloader's TaskListener events to the client callback stored on DownloadService.
 * An event is forwarded only when a client has registered through setClientCallback; otherwise it
 * is dropped. A RemoteException from a client whose process has died is caught and printed. The
 * failure stays inside the listener and never reaches the downloader.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.RemoteException;

import com.jaltatia.download.TaskListener;
import com.jaltatia.wearablecamera.utils.Logger;

/**
 * The listener of download event.
 */
final class DownloadEventForwarder implements TaskListener
{
	

	/**
	 * The client field is read on every event, so a client registered later receives events from
	 * that point on.
	 */
	final DownloadService service;
	
	DownloadEventForwarder(DownloadService service)
	{
		this.service = service;
	}

	@Override
	public final void onTaskWaiting(long taskid){
		String message = "---taskWait"+service.downloader.getTask(taskid).getProgress();
		Logger.flush();
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskWaiting(taskid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTaskStarted(long taskid, int tasktype) {
		String message = "---taskStart : "+tasktype;
		Logger.flush();
			
			try {
				// Passes the downloader's task type unchanged as the int argument of transaction
				// 1.
				if (service.clientCallback != null) service.clientCallback.onTaskStarted(taskid,tasktype);
				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	@Override
	public final void onTaskCompleted(long taskid) {
		Logger.flush();
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskCompleted(taskid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTaskError(long taskid, int errorType) {
		String message = "---taskError: "+taskid+" "+errorType;
		Logger.flush();
		
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskError(taskid,errorType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTaskCancelled(long taskid) {
		Logger.flush();
		
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskCancelled(taskid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onTaskProgress(long taskid, int progress) {
		String message = "----taskProgress: "+taskid+" "+progress;
		Logger.flush();
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskProgress(taskid,progress);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Done is reported to the client as completed, so both events arrive as code 3 and the client
	 * cannot tell them apart.
	 */
	@Override
	public final void onTaskDone(long taskid) {
		Logger.flush();
		
		try {
			if (service.clientCallback != null) service.clientCallback.onTaskCompleted(taskid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


}
