/*
 * Blocks the calling thread until the camera answers a media request for one MediaInfo.
 * requestAndWait registers this object with the device context, schedules the operation tagged
 * with this instance's request id and waits on the MediaInfo's monitor. onEventMainThread, on
 * command 44 carrying that id, calls notifyAll on the same object to wake the waiter, after which
 * requestAndWait unregisters.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.app.WearableCameraApplication;
import com.jaltatia.wearablecamera.core.CommandEvent;
import com.jaltatia.wearablecamera.core.DownloadManager;
import com.jaltatia.wearablecamera.core.beans.MediaInfo;
import com.jaltatia.wearablecamera.core.download.DownloadRequest;
import com.jaltatia.wearablecamera.utils.Logger;

public final class MediaInfoWaiter {
  
  DownloadRequest downloader;
  DownloadManager camera;
  int sessionId;
  MediaInfo mediaInfo;
  boolean finished;

  public MediaInfoWaiter(DownloadManager camera, DownloadRequest downloader) {
    this.camera = camera;
    this.downloader = downloader;
    sessionId = WearableCameraApplication.getInstance().nextRequestId();
    finished = false;
  }
  
  final void requestAndWait(MediaInfo mediaInfo) {
    
    camera.getDeviceContext().registerListener(this);
    
    // request information of media
    this.mediaInfo = mediaInfo;
    // Scheduling inside the synchronized block means the reply's notifyAll, which needs the same
    // monitor, can't run before wait() releases it, so the wake-up isn't lost.
    synchronized (mediaInfo) {
      camera.scheduleMediaOperation(mediaInfo, 5000, sessionId);
      try {
        mediaInfo.wait();
      } catch (InterruptedException e) {
        Logger.error(getClass().getSimpleName(), "InterruptedException", e);
      }
    }
    
    camera.getDeviceContext().unregisterListener(this);
  }
  
  final long getFileSize(MediaInfo mediaInfo) {
    // Full size when the request type is 1, otherwise screenSize.
    return downloader.type == 1 ? mediaInfo.size : mediaInfo.screenSize;
  }
  
  public final void onEventMainThread(CommandEvent event) {
    if (event.requestId == sessionId) {
      switch (event.command) {
        case 44:
          synchronized (mediaInfo) {
            mediaInfo.notifyAll();
          }
          break;
        default:
          break;
      }
    }
  }

}
