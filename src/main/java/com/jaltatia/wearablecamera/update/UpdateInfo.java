package com.jaltatia.wearablecamera.update;

/**
 * One row of the upgrade table: the newest version known for a hardware id ("app" for the app
 * itself) and the state of its downloaded package.
 */
public final class UpdateInfo {
    public String hwId;
    public String updateType;
    public String downloadedFilePath;
    public int errorCode;
    public String size;
    public String lastVersion;
    public String appUrl;
    public String updateDate;
    public String versionLog;
    public int versionCode;
    public String versionName;
    /**
     * Id of the download task in DownloadService; -1 while there is none.
     */
    public long taskId = -1;
    public String downloadVersionName;
    public String downloadMd5;
}
