/*
 * Reports whether an update file is already downloaded and ready. It reads the saved UpdateInfo
 * record, checks the file on disk, then posts a type 11 message with the result, the record and
 * the caller's task id. Both checks first load the record into the stored field, which
 * hasCachedFile and isFileAvailable then read, so those helpers depend on that load.
 */
package com.jaltatia.wearablecamera.update;

import android.net.Uri;

import com.jaltatia.wearablecamera.core.beans.DevInfo;
import com.jaltatia.wearablecamera.utils.CommonUtils;

import java.io.File;

/**
 * 是否下载的检测器
 */

public final class UpdateStatusChecker {

    private UpdateInfo stored;

    UpdateManager manager;

    public UpdateStatusChecker(UpdateManager manager) {
        this.manager = manager;
    }

    /**
     * 发送 更新状态
     */
    private void sendStatus(boolean downloaded, UpdateInfo info, int id) {
        ServiceMessage newResult = new ServiceMessage();
        newResult.flag = downloaded;
        newResult.taskId = id;
        newResult.info = info;
        newResult.type = 11;
        manager.handler.dispatchResult(newResult);
    }

    /**
     * 是否有缓存文件
     */
    private boolean hasCachedFile() {
        return stored.downloadedFilePath != null;
    }

    /**
     * 缓存文件是否存在
     */
    private boolean isFileAvailable() {
        boolean fileOrFileDirExists = false;
        if (hasCachedFile()) {
            try {
                // Parsing as a Uri accepts both file: URIs and plain paths, because getPath
                // returns the path part of either. Any exception, such as a null path, counts as
                // missing.
                Uri uri = Uri.parse(stored.downloadedFilePath);
                File file = new File(uri.getPath());
                fileOrFileDirExists = file.exists();
            } catch (Exception e) {
                fileOrFileDirExists = false;
            }
        }
        return hasCachedFile() && fileOrFileDirExists;
    }

    /**
     * app 检测
     */
    final void checkApp(int taskId) {
        stored = manager.getByHwId("app");
        // For the app, a present file plus an installed version code below the saved one counts as
        // ready.
        boolean isNewVersion = isFileAvailable() && CommonUtils.getVersionCode(manager.context) < stored.versionCode;
        sendStatus(isNewVersion, stored, taskId);
    }

    /**
     * 设备检测
     */
    final void checkDevice(DevInfo info, int taskId) {
        // 设备信息带有硬件 id 时 加载缓存表的 UpdateInfo
        if (info != null && info.hwId != null) {
            stored = manager.getByHwId(info.hwId);
        } else {
            // Without a hardware id, a blank record is checked and reported.
            stored = new UpdateInfo();
        }
        // 已下载的版本比当前版本新
        // 而且待更新版本和已下载版本相等
        boolean isNewVersion = isFileAvailable() && (info != null) && stored.downloadVersionName != null &&
                stored.hwId.equals(info.hwId) && info.swVersion != null && stored.versionName != null && UpdateChecker.compareVersions(info.swVersion, stored.downloadVersionName) < 0 && stored.versionName.equals(stored.downloadVersionName);
        // Ready means the downloaded version is newer than the device's and is the same version
        // the latest check offered. For example, a device running 1.2 with 1.3 downloaded and 1.3
        // offered is ready; the same download with 1.4 offered is not.
        sendStatus(isNewVersion, stored, taskId);
    }


}
