/*
 * Turns asynchronous device requests into blocking calls. Each request method takes the shared
 * lock, registers a listener and sends a request whose id it keeps in requestId. It then waits on
 * the lock until a listener with a matching id sets responded and calls notify. The public methods
 * are also synchronized on the instance, so only one caller at a time uses the single responded,
 * response and requestId slots. The listeners need only the lock, so they can still get in while a
 * caller waits.
 */
package com.jaltatia.wearablecamera.core.download;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DeviceContext;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.UploadEvent;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.beans.TaskInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class BaseDownloader {
    protected static final String TAG = BaseDownloader.class.getSimpleName();

    protected Object fileEventListener;
    protected DownloadManager wearableCore;
    private Object mediaListener;
    private Object disconnectListener;
    protected Object lock;
    /**
     * Each method clears this before waiting; false after the wait, for example after a swallowed
     * interrupt, is treated as failure.
     */
    protected volatile boolean responded;
    protected int requestId;

    protected UploadEvent operationResult;
    protected CommandEvent response;
    protected DeviceContext cameraContext;
    protected TaskInfo pendingResult;

    public BaseDownloader(DeviceContext cameraContext) {
        this.responded = false;
        this.response = null;
        this.lock = new Object();
        this.operationResult = null;
        this.fileEventListener = new FileResultListener(this);
        this.mediaListener = new MediaListListener(this);
        this.disconnectListener = new DisconnectListener(this);
        this.cameraContext = cameraContext;
        this.wearableCore = cameraContext.getStorageModule();
        this.requestId = WearableCameraApplication.getInstance().nextRequestId();
    }

    /**
     * Fetches one page of MediaInfo starting at uri. Returns null when no matching CommandEvent
     * arrived or its errorCode is nonzero.
     */
    private ArrayList fetchPage(String uri) {
        synchronized (this.lock) {
            this.cameraContext.registerListener(this);
            this.responded = false;
            this.response = null;
            // The request is sent while the lock is held, so onEvent cannot take a reply until
            // wait releases the lock; a reply handled before the wait would find nobody waiting
            // and its notify would be lost.
            this.requestId = this.wearableCore.scheduleMediaPage(uri);
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
            }
            ArrayList<MediaInfo> list = null;
            if (this.responded) {
                CommandEvent commandEvent = this.response;
                if (commandEvent.errorCode == 0) {
                    list = (ArrayList) commandEvent.data;
                }
            }
            this.cameraContext.unregisterListener(this);
            return list;
        }
    }

    /**
     * Sends the local file through startDownload and blocks until FileResultListener ends the
     * wait. Returns -1 for a null path, a missing, non-regular or empty file, or a start id of -1.
     */
    public final synchronized int downloadFile(String path, String directory) {
        int i = -1;
        synchronized (this.lock) {
            this.responded = false;
            this.operationResult = null;
            if (path != null) {
                this.cameraContext.registerListener(this.fileEventListener);
                File file = new File(path);
                DownloadRecord record = null;
                if (file.isFile() && file.exists() && file.length() > 0) {
                    record = new DownloadRecord(path);
                    record.startTime = 0;
                    record.totalBytes = file.length();
                    record.path = this.wearableCore.resolvePath(file, directory);
                    this.requestId = this.wearableCore.startDownload(record);
                    if (this.requestId == -1) {
                        this.cameraContext.unregisterListener(this.fileEventListener);
                        return -1;
                    }
                } else {
                    this.cameraContext.unregisterListener(this.fileEventListener);
                    return -1;
                }
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
                // Only final event code 24581 counts as success; FileResultListener never ends the
                // wait on 24579, and any other code gives -1.
                if (this.responded && this.operationResult.event == 24581) {
                    i = 0;
                }
                this.cameraContext.unregisterListener(this.fileEventListener);
            }
        }
        return i;
    }

    /**
     * Pages through parent's items. A page of 30 or more means more may follow, so the next
     * request starts at that page's last uri; a shorter page ends the loop. For pages of 30, 30
     * and 5 the result holds 65 entries. Any failed page returns null and drops what was already
     * collected.
     */
    public final synchronized ArrayList fetchAllMedia(MediaInfo parent) {
        ArrayList<MediaInfo> total = new ArrayList();
        String startUri = parent.uri;
        ArrayList mediaList;
        while (true) {
            mediaList = fetchPage(startUri);
            if (mediaList == null) {
                Logger.error(TAG, "Failed to get media list");
                return null;
            } else if (mediaList.size() < 30) {
                break;
            } else {
                total.addAll(mediaList);
                startUri = ((MediaInfo) mediaList.get(mediaList.size() - 1)).uri;
            }
        }
        total.addAll(mediaList);
        return total;
    }

    /**
     * Waits up to 180000 ms (three minutes). Returns true when either a finished update TaskInfo
     * or a DISCONNECTED state arrived, and false on timeout; pendingResult is cleared first and
     * then holds the last TaskInfo seen.
     */
    public synchronized boolean waitForConnection() {
        boolean z;
        synchronized (this.lock) {
            this.pendingResult = null;
            this.cameraContext.getDeviceMonitor().subscribeIfAbsent(this.mediaListener);
            this.cameraContext.subscribe(this.disconnectListener);
            this.responded = false;
            try {
                this.lock.wait(180000);
            } catch (InterruptedException e) {
            }
            this.cameraContext.getDeviceMonitor().unsubscribeIfPresent(this.mediaListener);
            this.cameraContext.unsubscribe(this.disconnectListener);
            z = this.responded;
        }
        return z;
    }

    /**
     * Like downloadFile, but sends the resolved path to the system module's loadPage. Returns the
     * Integer from a CommandEvent with errorCode 0, otherwise -1.
     */
    public final synchronized int downloadWithProcessor(String path, String directory) {
        int i;
        synchronized (this.lock) {
            this.cameraContext.registerListener(this);
            this.responded = false;
            i = -1;
            File file = new File(path);
            DownloadRecord record = null;
            if (file.isFile() && file.exists() && file.length() > 0) {
                record = new DownloadRecord(path);
                record.startTime = 0;
                record.totalBytes = file.length();
                record.path = this.cameraContext.getStorageModule().resolvePath(file, directory);
            } else {
                this.cameraContext.unregisterListener(this);
                return -1;
            }
            // The id stored is the one loadPage returns, not the one passed in, and onEvent
            // matches replies against the stored id.
            this.requestId = this.cameraContext.getSystemModule().loadPage(DeviceContext.nextRequestId(), record.path);
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
            }
            if (this.responded) {
                CommandEvent commandEvent = this.response;
                if (commandEvent.errorCode == 0) {
                    i = ((Integer) commandEvent.data).intValue();
                }
            }
            this.cameraContext.unregisterListener(this);
        }
        return i;
    }

    public final synchronized boolean downloadMedia(MediaInfo target) {
        boolean ret = false;
        synchronized (this.lock) {
            this.cameraContext.registerListener(this);
            this.responded = false;
            this.response = null;
            this.requestId = this.wearableCore.scheduleMediaOperation(target, 15000);
            try {
                this.lock.wait();
            } catch (InterruptedException e) {
            }
            if (this.responded) {
                if (this.response.errorCode == 0) {
                    ret = true;
                }
            }
            this.cameraContext.unregisterListener(this);
        }
        return ret;
    }

    /**
     * Drops events for any other request id; notify wakes the one thread waiting on this
     * instance's lock.
     */
    public void onEvent(CommandEvent event) {
        synchronized (this.lock) {
            if (this.requestId == event.requestId) {
                this.responded = true;
                this.response = event;
                this.lock.notify();
            }
        }
    }
}
