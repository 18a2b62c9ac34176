/*
 * Holds one download's request data, progress and state, and hands the transfer itself to a
 * DownloadWorker. The constructor reads a DownloadRequest. enqueue then needs setManager to have
 * been called, because it asks the queue's manager for a worker, sets QUEUED and submits the
 * worker to the processor. While a worker is attached, percent, result path, child count and
 * display media come from it, and detach drops it so stored values answer again. restoreFrom
 * refills progress fields from a DownloadSnapshot, and kind encodes idle, stop and delete
 * requests.
 */
package com.jaltatia.wearablecamera.core.download;

import android.text.TextUtils;

import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.utils.Logger;

import java.util.ArrayList;

public class DownloadTask
{
  private int priority = 1;
  protected DownloadWorker worker;
  /**
   * Request flag read by isIdle (0), isStopRequested (2) and isDeleted (3).
   */
  protected int kind;
  protected DownloadState state;
  protected int percent = 0;
  protected final Long taskId;
  protected int sourceType;
  protected final String key;
  protected boolean local;
  protected boolean enabled;
  protected boolean resumable;
  protected int completedCount;
  /**
   * Bytes already present when the task was built; it is final, so restoreFrom and the
   * constructor's fallback change offset instead.
   */
  protected final long downloadedBytes;
  protected long totalBytes;
  /**
   * Starts equal to downloadedBytes; the constructor sets it to 0 when media info is missing, and
   * restoreFrom replaces it.
   */
  protected long offset;
  protected String displayName;
  protected MediaInfo sourceMedia;
  protected MediaInfo currentMedia;
  protected DownloadQueue manager;
  /**
   * The constructor swaps a null request list for an empty one, and restoreFrom replaces it with
   * the snapshot's list.
   */
  private ArrayList items;
  private ArrayList children = new ArrayList();
  
  /**
   * Gives the copy its own items list but shares the worker and manager. children starts empty,
   * and kind, sourceMedia and currentMedia are not copied. percent takes the source's current
   * value, read from its worker when it has one.
   */
  private DownloadTask(DownloadTask paramDownloadTask) {
    taskId = paramDownloadTask.taskId;
    completedCount = paramDownloadTask.completedCount;
    local = paramDownloadTask.local;
    enabled = paramDownloadTask.enabled;
    resumable = paramDownloadTask.resumable;
    items = new ArrayList();
    items.addAll(paramDownloadTask.items);
    sourceType = paramDownloadTask.sourceType;
    key = paramDownloadTask.key;
    displayName = paramDownloadTask.displayName;
    downloadedBytes = paramDownloadTask.downloadedBytes;
    offset = downloadedBytes;
    totalBytes = paramDownloadTask.totalBytes;
    state = paramDownloadTask.state;
    percent = paramDownloadTask.getPercent();
    worker = paramDownloadTask.worker;
    priority = paramDownloadTask.priority;
    manager = paramDownloadTask.manager;
  }
  
  public final int getPercent() {
    if (worker != null) {
      return worker.getProgress();
    }
    return percent;
  }
  
  /**
   * Returns the worker's getRemainingTimeText value, or null when no worker is attached.
   */
  public final String getResultPath() {
    if (worker != null) {
      return worker.getRemainingTimeText();
    }
    return null;
  }
  
  public final ArrayList getItems() {
    return items;
  }
  
  public final int getItemCount() {
    return items.size();
  }
  
  public final ArrayList getChildren() {
    return children;
  }
  
  /**
   * With a worker, counts the files it has downloaded; otherwise the size of children.
   */
  public final int getChildCount() {
    if (worker != null) {
      return worker.getDownloadedCount();
    }
    return children.size();
  }
  
  /**
   * Requires manager to be set. Each call creates a fresh worker and replaces any earlier one.
   */
  public final void enqueue() {
    worker = manager.getManager().createDownloadTask(this);
    state = DownloadState.QUEUED;
    manager.getManager().getProcessor().submit(worker);
  }
  
  /**
   * Requires the request's info to be non-null, since getDisplayName is called on it. percent is
   * downloaded*100/total, truncated: 250 of 1000 bytes gives 25, and 999 of 1000 gives 99. When
   * the display name is empty or total is 0 or less, it logs a warning and zeroes percent, offset
   * and totalBytes, leaving downloadedBytes as given.
   */
  public DownloadTask(DownloadRequest paramDownloadParams, Long taskId2) {
    taskId = taskId2;
    completedCount = 0;
    enabled = true;
    resumable = true;
    items = paramDownloadParams.list;
    if (items == null) {
      items = new ArrayList();
    }
    // Both start as the request's media; restoreFrom later replaces only currentMedia.
    currentMedia = (this.sourceMedia = paramDownloadParams.info);
    local = paramDownloadParams.batch;
    sourceType = paramDownloadParams.type;
    key = paramDownloadParams.path;
    displayName = paramDownloadParams.path;
    downloadedBytes = paramDownloadParams.downloaded;
    offset = downloadedBytes;
    totalBytes = paramDownloadParams.total;
    priority = paramDownloadParams.priority;
    worker = null;
    state = DownloadState.INITED;
    if (!local) {
      if ((!TextUtils.isEmpty(sourceMedia.getDisplayName())) && (totalBytes > 0L)) {
        percent = ((int)(downloadedBytes * 100L / totalBytes));
      } else {
        Logger.warn(TAG, "Media info missing:" + sourceMedia.uri);
        percent = 0;
        offset = 0L;
        totalBytes = 0L;
      }
    }
    else if ((!TextUtils.isEmpty(sourceMedia.getDisplayName())) && (totalBytes > 0L)) {
      percent = ((int)(downloadedBytes * 100L / totalBytes));
    } else {
      Logger.warn(TAG, "Media info missing:" + sourceMedia.uri);
      percent = 0;
      offset = 0L;
      totalBytes = 0L;
    }
  }
  
  /**
   * Returns this so the call can be chained with setManager.
   */
  public final DownloadTask setKind(int kind) {
    this.kind = kind;
    return this; }
  
  public final DownloadTask setManager(DownloadQueue manager) { this.manager = manager;
    return this;
  }
  
  public final void setState(DownloadState state) {
    this.state = state;
  }
  
  /**
   * Takes the snapshot's lists by reference; its savePath becomes displayName and its errorCode
   * becomes completedCount.
   */
  public final void restoreFrom(DownloadSnapshot paramDownloadSnapshot) {
    currentMedia = paramDownloadSnapshot.currentMedia;
    totalBytes = paramDownloadSnapshot.totalBytes;
    offset = paramDownloadSnapshot.downloadedBytes;
    children = paramDownloadSnapshot.downloadedFiles;
    displayName = paramDownloadSnapshot.savePath;
    percent = paramDownloadSnapshot.progress;
    completedCount = paramDownloadSnapshot.errorCode;
    items = paramDownloadSnapshot.mediaList;
  }
  
  public final DownloadTask copy() {
    return new DownloadTask(this);
  }
  
  public final Long getId() {
    return taskId;
  }
  
  public final int getCompletedCount() {
    return completedCount;
  }
  
  public final boolean isLocal() {
    return local;
  }
  
  public final int getKind() {
    return kind;
  }
  
  public final DownloadState getState() {
    return state;
  }
  
  /**
   * Drops the worker so percent, child count, display media and result path fall back to stored
   * values; returns this.
   */
  public final DownloadTask detach() {
    worker = null;
    return this;
  }
  
  public final boolean hasWorker() {
    return worker != null;
  }
  
  public final DownloadWorker getWorker() {
    return worker;
  }
  
  public final DownloadQueue getManager() {
    return manager;
  }
  
  public final boolean isEnabled() {
    return enabled;
  }
  
  public final boolean isResumable() {
    return resumable;
  }
  
  public final int getPriority() {
    return priority;
  }
  
  public final boolean isStopRequested() {
    return kind == 2;
  }
  
  public final boolean isDeleted() {
    return kind == 3;
  }
  
  public final boolean isIdle() {
    return kind == 0;
  }
  
  public final boolean isCompleted() {
    return state == DownloadState.COMPLETED;
  }
  
  public final boolean isFatal() {
    return state == DownloadState.FATAL;
  }
  
  /**
   * Requires manager to be set; reaches the core through the queue's manager.
   */
  public final DownloadManager getProcessorContext() {
    return manager.getManager().getCore();
  }
  
  public final MediaInfo getSourceMedia() {
    return sourceMedia;
  }
  
  public final MediaInfo getCurrentMedia() {
    return currentMedia;
  }
  
  public final MediaInfo getDisplayMedia() {
    if (worker == null) {
      return currentMedia;
    }
    return worker.getCurrentMedia();
  }
  
  public final int getSourceType() {
    return sourceType;
  }
  
  public final String getKey() {
    return key;
  }
  
  public final String getDisplayName() {
    return displayName;
  }
  
  public final long getDownloadedBytes() {
    return downloadedBytes;
  }
  
  public final long getTotalBytes() {
    return totalBytes;
  }
  
  public static final String TAG = DownloadTask.class.getSimpleName();
  public static boolean logEnabled = true;
  public static int idCounter = 0;
}
