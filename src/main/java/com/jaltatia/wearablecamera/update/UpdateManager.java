/*
 * Creates and wires the update subsystem. Each component receives this manager and reaches the
 * others through its package fields, so the manager is the shared hub for context, handler,
 * database, device and download controller. getByHwId and save forward to the database.
 */
package com.jaltatia.wearablecamera.update;

import android.content.Context;

import com.jaltatia.wearablecamera.core.DeviceContext;

public final class UpdateManager {
    /**
     * Assigned by UpdateHelper.startTaskOnDevice and read by the type 12 check; it stays null
     * unless something assigns it.
     */
    public DeviceContext device;

    public Context context;
    public RequestDispatcher handler;

    UpdateDao database;

    UpdateStatusChecker settings;

    UpdateChecker dispatcher;

    DownloadServiceController serviceController;
    UpgradeNotifier serviceOps;

    public UpdateManager(Context context) {
        this.context = context;
        this.handler = new RequestDispatcher(this);
        this.database = new UpdateDao(context);
        this.settings = new UpdateStatusChecker(this);
        this.dispatcher = new UpdateChecker(this);
        this.serviceController = new DownloadServiceController(this);
        this.serviceOps = new UpgradeNotifier(this);
    }

    public final UpdateInfo getByHwId(String str) {
        return this.database.getByHwId(str);
    }

    public final void save(UpdateInfo updateInfo) {
        this.database.save(updateInfo);
    }
}
