/*
 * Holds the state shared by the bind, the callback and ServiceHandler. service stays null until
 * onServiceConnected assigns it, and bound records the value returned by bindService.
 */
package com.jaltatia.wearablecamera.update;

import android.content.ServiceConnection;

import com.jaltatia.wearablecamera.app.service.IDownloadService;

public final class DownloadServiceController {
    IDownloadService service;
    UpdateManager manager;

    DownloadCallback callback = new DownloadCallback(this);

    boolean bound = false;

    ServiceConnection connection = new DownloadConnection(this);
    int pendingTaskId;

    public DownloadServiceController(UpdateManager updateManager) {
        this.manager = updateManager;
    }
}
