package com.jaltatia.wearablecamera.app.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The clientCallback implements by client side,download service can call the method in This interface to do something.
 */
public interface DownloadClient extends IInterface {

	/**
	 * Called while the task is waiting.
	 *
	 * @param id_download_task  the task ID
	 * @throws RemoteException the remote exception
	 */
	public void onTaskWaiting(long id_download_task) throws RemoteException;
	
	/**
	 * Called while the task is started.
	 *
	 * @param id_download_task  the task ID
	 * @param type the type
	 * @throws RemoteException the remote exception
	 */
	public void onTaskStarted(long id_download_task,int type) throws RemoteException;
	/**
	 * Called while the task is finished.
	 *
	 * @param id_download_task  the task ID 
	 * @throws RemoteException the remote exception
	 */
	public void onTaskCompleted(long id_download_task) throws RemoteException;
	/**
	 * Called while the task is error.
	 *
	 * @param id_download_task  the task ID 
	 * @param errorType the error type
	 * @throws RemoteException the remote exception
	 */
	public void onTaskError(long id_download_task,int errorType) throws RemoteException;
	/**
	 * Called while the task is cancelled.
	 *
	 * @param id_download_task  the task ID 
	 * @throws RemoteException the remote exception
	 */
	public void onTaskCancelled(long id_download_task) throws RemoteException;
	
	/**
	 * Called while the task is not done, but get progress by download.
	 *
	 * @param id_download_task  the task ID 
	 * @param progress the progress
	 * @throws RemoteException the remote exception
	 */
	public void onTaskProgress(long id_download_task,int progress) throws RemoteException;
	
}
