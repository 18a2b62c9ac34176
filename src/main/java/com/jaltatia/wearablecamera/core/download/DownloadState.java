/*
 * Lifecycle states of a download; DownloadTask starts in INITED and enqueue sets QUEUED.
 */
package com.jaltatia.wearablecamera.core.download;

public enum DownloadState
{
  INITED,  QUEUED,  RUNNING,  PAUSED,  STOPPED,  COMPLETED,  FAILED,  FATAL;
}
