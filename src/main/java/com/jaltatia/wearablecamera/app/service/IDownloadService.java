/*
 * Operations of the download service: add a task, control and query it by the returned id, and
 * register a callback for task events.
 */
package com.jaltatia.wearablecamera.app.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDownloadService extends IInterface{
    
    public long addDownloadTask(String filename,String firmwareType) throws RemoteException;
    
    public void resumeTask(long id) throws RemoteException;
    
    public void pauseTask(long id) throws RemoteException;
    
    public boolean isPaused(long id) throws RemoteException;
    
    public boolean isDownloading(long id) throws RemoteException;
    
    public boolean isCompleted(long id) throws RemoteException;
    /**
     * DownloadService implements this by returning the task state, not a percentage.
     */
    public int getProgress(long id) throws RemoteException;
    public int getSpeed(long id) throws RemoteException;
    public void removeTask(long id) throws RemoteException;
    
    public void setClientCallback(DownloadClient client) throws RemoteException;
    
    
}
