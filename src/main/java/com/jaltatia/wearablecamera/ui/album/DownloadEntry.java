/*
 * Pairs a DownloadTask with a public int state that callers read and set.
 */
package com.jaltatia.wearablecamera.ui.album;

import com.jaltatia.wearablecamera.core.download.DownloadTask;

public final class DownloadEntry {

  public DownloadEntry(DownloadTask download) {
    this.download = download;
  }

  public DownloadTask download;
  public int state;

}
