/*
 * Plain holder for one download's url, title, path, byte counts and times; the constructor zeroes
 * the counts and times.
 */
package com.jaltatia.wearablecamera.core.download;

public final class DownloadRecord
{
  public String title;
  public String path;
  public boolean finished = false;
  public long startTime;
  public long endTime;
  public String url;
  public long totalBytes;
  public long downloadedBytes;
  
  public DownloadRecord(String paramString) {
    url = paramString;
    endTime = 0L;startTime = endTime;
    downloadedBytes = (this.totalBytes = endTime);
  }
}
