/*
 * Runs download workers on an executor and keeps DummyService started while any submitted work is
 * counted. submit raises refCount and starts the service when the count goes from 0 to 1. release
 * lowers it and stops the service on reaching 0, while reset forces 0 and stops it. For example,
 * two submits start the service once, and it stops after the second release.
 */
package com.jaltatia.wearablecamera.core.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executor;

public final class DownloadProcessor
{
  protected Executor executor;
  protected Context context;
  protected int refCount;
  
  public DownloadProcessor(Context paramContext, Executor executor)
  {
    context = paramContext;
    this.executor = executor;
  }
  
  // Starts the dummy service when the first task is submitted
  private synchronized void startKeepAlive() {
    refCount += 1;
    if (refCount == 1) {
      Intent localIntent = new Intent(context, DummyService.class);
      context.startService(localIntent);
    }
  }
  
  private void stopKeepAlive() {
    Intent localIntent = new Intent(context, DummyService.class);
    context.stopService(localIntent);
  }
  
  public final synchronized int getRefCount()
  {
    return refCount;
  }
  
  /**
   * The count is raised before the task reaches the executor, so it already covers the task when
   * the task starts running.
   */
  public final void submit(DownloadWorker task2) {
    startKeepAlive();
    executor.execute(task2);
  }
  
  public final synchronized void release() {
    refCount -= 1;
    if (refCount == 0) {
      stopKeepAlive();
    }
  }
  
  public final void reset()
  {
    refCount = 0;
    stopKeepAlive();
  }
  
  /**
   * Returns null from onBind, so it can only be started and stopped, not bound.
   */
  public static final class DummyService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
      return null;
    }
  }
}
